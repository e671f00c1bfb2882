/*
 * Converts a speed typed into either of two fields into the other field, with two spinners
 * choosing the source and target units. Each spinner's position is saved in a private preferences
 * file and restored in onCreate. Editing one field calls convert with the number of the field to
 * rewrite, and convert removes that field's watcher while writing so the update does not trigger a
 * conversion back. A star menu item adds or removes this activity's simple class name in a
 * newline-separated favorites list. onResume hides the ad container while a stored no-ad time has
 * not yet passed.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class Speed extends androidx.appcompat.app.AppCompatActivity {

    EditText inputFrom, inputTo;
    Spinner unitFromSpinner, unitToSpinner;
    /**
     * Last number parsed by convert, or null when the source text could not be parsed; both
     * branches of convert overwrite it before use.
     */
    Double value;
    TextWatcher fromWatcher, toWatcher;
    String[] unitNames;
    NumberFormatter formatter;
    SharedPreferences preferences;
    /**
     * Joined with "u1" and "u2" to form the preference keys that hold the from and to spinner
     * positions.
     */
    String prefix = "speed_i_";
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Locale locale = Locale.getDefault();
        // The locale starts as the default, so "0" and any unknown value both keep it; the chosen
        // locale feeds the formatter and both input fields.
        switch (sharedPreferences.getString("format", "0")) {
            case "0":
                locale = Locale.getDefault();
                break;
            case "1":
                locale = new Locale("en", "in");
                break;
            case "2":
                locale = Locale.US;
                break;
        }
        formatter = new NumberFormatter(locale);

        // "1" and "3" pick the dark colors, and "0" and anything else pick classic; setTheme runs
        // before setContentView so the layout is inflated with that style.
        switch (sharedPreferences.getString("theme", "0")) {
            case "0":
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.LightSL);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.SLActivityBlue);
                break;
            case "3": {
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.SLActivityBlue);
                break;
            }
            default: {
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.LightSL);
            }
        }
        // The spinner listeners write through this field, so it is assigned before they are
        // attached.
        preferences = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(R.layout.convtoolfinal);
        AdBannerLoader adLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.an_ad_container));
        adLoader.load();

        // The order of this array must match the factor table in convert, because spinner
        // positions index both.
        unitNames = new String[] {
                getString(R.string.conv_wm_mps),
                getString(R.string.conv_wm_fps),
                getString(R.string.conv_wm_kmph),
                getString(R.string.conv_wm_mph),
                getString(R.string.conv_wm_knots)
        };

        unitFromSpinner = findViewById(R.id.unitFromSpinner);

        ArrayAdapter<CharSequence> adapterUnitFrom = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, unitNames);
        // Specify the layout to use when the list of choices appears
        adapterUnitFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        unitFromSpinner.setAdapter(adapterUnitFrom);
        // Changing the from unit keeps the to field's number and recomputes the from field
        // (convert(1)), then stores the position; commit writes synchronously.
        unitFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                convert(1);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(prefix + "u1", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The default is the position of the kmph string; a stored position past the end of the
        // array falls back to 0.
        int posUnitFrom = preferences.getInt(prefix + "u1", Arrays.asList(unitNames).indexOf(getString(R.string.conv_wm_kmph)));
        if (posUnitFrom >= unitNames.length) {posUnitFrom = 0;}
        unitFromSpinner.setSelection(posUnitFrom);

        unitToSpinner = findViewById(R.id.unitToSpinner);

        ArrayAdapter<CharSequence> adapterUnitTo = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, unitNames);
        // Specify the layout to use when the list of choices appears
        adapterUnitTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        unitToSpinner.setAdapter(adapterUnitTo);
        // Changing the to unit keeps the from field's number and recomputes the to field
        // (convert(2)).
        unitToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                convert(2);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(prefix + "u2", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int posUnitTo = preferences.getInt(prefix + "u2", Arrays.asList(unitNames).indexOf(getString(R.string.conv_wm_mph)));
        if (posUnitTo >= unitNames.length) {posUnitTo = 0;}
        unitToSpinner.setSelection(posUnitTo);

        // Edits in the from field rewrite the to field.
        fromWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {convert(2);}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };

        // Edits in the to field rewrite the from field.
        toWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {convert(1);}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };


        inputFrom = findViewById(R.id.inputFrom);
        // Only digits, '.' and ',' can be typed, so a minus sign cannot be entered.
        inputFrom.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        DecimalInputHelper.applyLocale(inputFrom, locale);
        inputFrom.addTextChangedListener(fromWatcher);

        inputTo = findViewById(R.id.inputTo);
        inputTo.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        DecimalInputHelper.applyLocale(inputTo, locale);
        inputTo.addTextChangedListener(toWatcher);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item 0 is the star; when no favorites list is stored, it keeps the icon from the menu
        // resource.
        getMenuInflater().inflate(R.menu.main_menu4, menu);

        SharedPreferences pref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String currentList = pref.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();
        if (currentList != null) {
            // Membership is an exact match of one newline-separated entry against the simple class
            // name.
            if (Arrays.asList(currentList.split("\n")).contains(className)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_gold_24dp);

            } else {
                menu.getItem(0).setIcon(R.drawable.ic_star_border_gold_24dp);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle example: stored "Speed\nTime" becomes "Time\n" after removal, which trim turns
        // into "Time"; adding to "Time" gives "Time\nSpeed".
        if (item.getItemId() == R.id.action_add_favorite_2) {
            SharedPreferences pref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String currentList = pref.getString("fav_list_debug", null);
            String className = getClass().getSimpleName();
            if (currentList != null) {
                String list[] = currentList.split("\n");
                if (Arrays.asList(list).contains(className)) {
                    String newList = "";
                    for (int i = 0; i < list.length; i++) {
                        if (!list[i].equals(className)) {
                            newList = newList + list[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.download_text_deleted), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_border_gold_24dp);
                    currentList = newList;
                } else {
                    currentList = currentList + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.download_text_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_gold_24dp);
                }
            } else {
                currentList = className;
                Toast.makeText(getApplicationContext(), getString(R.string.download_text_added), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_gold_24dp);
            }
            // An empty list is stored as null, which the editor treats as removing the key.
            if (currentList.equals("")) {
                currentList = null;
            } else {
                currentList = currentList.trim();
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("fav_list_debug", currentList);
            editor.commit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPrefAds = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // A stored value of 0 means no no-ad period was ever saved.
        long noadTimestamp = sharedPrefAds.getLong("noad_until", 0);
        boolean ad_removed = false;
        if (noadTimestamp != 0) {
            // This is the remaining time in hours; for a timestamp two hours ahead it is 2.0, so
            // ads stay hidden until it drops below zero.
            double hours_no_ad_remaining = ((double) (noadTimestamp - System.currentTimeMillis()) / (1000 * 60 * 60));
            if (!(hours_no_ad_remaining < 0.0)) {
                ad_removed = true;
            }
        }
        if (!ad_removed) {
            findViewById(R.id.an_ad_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.an_ad_container).setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * changedTo names the field to write: 1 fills inputFrom from inputTo, and 2 fills inputTo from
     * inputFrom. Each factor converts one unit of its position into the unit at index 0, so the
     * result is value times the source factor divided by the target factor. For example, 36 at
     * index 2 converted to index 0 gives 36 × (5/18) / 1.0 = 10.
     */
    public void convert(int changedTo) {

        double[] array = {1.0, 0.3048, 5.0/18.0, 0.44704, 0.514444444};

        if (changedTo == 1) {
            try {
                // Only NumberFormatException is caught here; text that fails that way clears the
                // other field.
                value = formatter.parse(inputTo.getText().toString()).doubleValue();
            } catch (NumberFormatException mle) {
                value = null;
            }
            if (value != null) {
                // Here the typed number came from the to field, so the to factor multiplies and
                // the from factor divides.
                double convertedUnit = value * array[unitToSpinner.getSelectedItemPosition()]
                        / array[unitFromSpinner.getSelectedItemPosition()];
                convertedUnit = HtmlHelper.round(convertedUnit);
                // Without removing the watcher, setText would fire convert(2) and rewrite the
                // field the user is typing in.
                inputFrom.removeTextChangedListener(fromWatcher);
                // After rounding and formatting, '.' is replaced with the formatter's decimal
                // separator so the text matches the active locale.
                inputFrom.setText(HtmlHelper.format(convertedUnit).replace('.', formatter.decimalSeparator));
                inputFrom.addTextChangedListener(fromWatcher);
            } else {
                // When the source cannot be parsed, for example an emptied field, the target is
                // cleared under the same watcher guard.
                inputFrom.removeTextChangedListener(fromWatcher);
                inputFrom.setText("");
                inputFrom.addTextChangedListener(fromWatcher);
            }
        } else if (changedTo == 2) {
            try {
                value = formatter.parse(inputFrom.getText().toString()).doubleValue();
            } catch (NumberFormatException mle) {
                value = null;
            }
            if (value != null) {
                // The mirror case: the from field is the source, so its factor multiplies.
                double convertedUnit = value * array[unitFromSpinner.getSelectedItemPosition()]
                        / array[unitToSpinner.getSelectedItemPosition()];
                convertedUnit = HtmlHelper.round(convertedUnit);
                inputTo.removeTextChangedListener(toWatcher);
                // The to field is written with its own watcher removed, so convert(1) does not run
                // in response.
                inputTo.setText(HtmlHelper.format(convertedUnit).replace('.', formatter.decimalSeparator));
                inputTo.addTextChangedListener(toWatcher);
            } else {
                inputTo.removeTextChangedListener(toWatcher);
                inputTo.setText("");
                inputTo.addTextChangedListener(toWatcher);
            }
        }
    }
}
