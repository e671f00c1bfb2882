/*
 * Two-way volume converter activity with two value fields, each with a unit spinner over the same
 * 21 unit names; editing either field rewrites the other. onCreate picks the locale for the
 * NumberFormatter and the input fields, sets the theme, loads a banner into the ad frame, restores
 * the spinner positions saved in the "convPref" preferences and attaches the text watchers.
 * convert(1) recomputes the first field from the second, and convert(2) recomputes the second from
 * the first, through a table of unit sizes in cubic meters. Each write detaches the target field's
 * own watcher so that the change does not set off a conversion back. The menu toggles a
 * newline-separated favorites list, and onResume hides the ad frame while a stored no-ads deadline
 * is still ahead.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;


public class Volume extends AppCompatActivity {

    ThemeColors theme;
    String[] unitNames;
    Spinner firstUnitSpinner;
    Spinner secondUnitSpinner;
    NumberFormatter formatter;
    EditText firstValueField;
    EditText secondValueField;
    /**
     * Holds the latest parse result for convert; null marks input that could not be parsed.
     */
    Double parsedValue;
    /**
     * The "convPref" store, separate from the default preferences read into prefs0; it keeps the
     * two spinner positions.
     */
    SharedPreferences prefs;
    TextWatcher firstWatcher;
    TextWatcher secondWatcher;
    /**
     * Combined with "u1" and "u2", this prefix gives the keys volume_i_u1 and volume_i_u2.
     */
    String prefKeyPrefix = "volume_i_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs0 = PreferenceManager.getDefaultSharedPreferences(this);
        Locale locale = Locale.getDefault();
        // "1" gives en-IN, "2" US, and "0" or any other value the device default. The same locale
        // drives the formatter that parses and writes values and the decimal setup of both input
        // fields.
        switch (prefs0.getString("format", "0")) {
            case "0": default:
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
        switch (prefs0.getString("theme", "0")) {
            case "0": default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicTheme);
                break;
            // "1" and "3" select the dark colors and style; "0", "2" and any other value select
            // the classic ones. setTheme comes before setContentView so that the layout is
            // inflated with that style.
            case "1": case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkTheme);
                break;
        }

        prefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(R.layout.volume_converter);

        // Ads
        FrameLayout bannerContainer = findViewById(R.id.adFrame);
        // The banner is loaded on every creation; onResume only toggles the frame's visibility.
        new AdBannerLoader(this, bannerContainer).load();

        // SelectBox
        unitNames = new String[]{getString(R.string.volume_unit_acre_foot),
                getString(R.string.liter),
                getString(R.string.volume_unit_cubic_centimeter),
                getString(R.string.conv1_cubic_inch),
                getString(R.string.conv1_cubic_meter),
                getString(R.string.volume_unit_cubic_yard),
                getString(R.string.volume_unit_cup_uk),
                getString(R.string.volume_unit_cup_metric_us_legal),
                getString(R.string.conv1_gallon_uk),
                getString(R.string.volume_unit_gallon_liquid_us),
                getString(R.string.conv1_milliliter),
                getString(R.string.conv1_fl_oz_uk),
                getString(R.string.conv1_fl_oz_us),
                getString(R.string.conv1_pint_uk),
                getString(R.string.conv1_pint_us),
                getString(R.string.conv1_quart_uk),
                getString(R.string.conv1_quart_us),
                getString(R.string.conv1_tbsp_uk),
                getString(R.string.conv1_tbsp_us),
                getString(R.string.conv1_tsp_uk),
                getString(R.string.conv1_tsp_us)
        };
        // Reused for both spinners: it holds the stored or default position before each
        // setSelection.
        int savedUnit;

        firstUnitSpinner = (Spinner) findViewById(R.id.convert_unit1);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstUnitSpinner.setAdapter(adapter1);
        // Changing the first unit recomputes the first value from the second, so the second field
        // is the one held fixed, and then commits the new position.
        firstUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                convert(1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u1", i);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // With nothing saved, the default is the position of the cubic centimeter name. A saved
        // index at or past the list length falls back to 0.
        savedUnit = prefs.getInt(prefKeyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(R.string.volume_unit_cubic_centimeter)));
        firstUnitSpinner.setSelection(savedUnit >= unitNames.length ? 0 : savedUnit);

        secondUnitSpinner = (Spinner) findViewById(R.id.convert_unit2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondUnitSpinner.setAdapter(adapter2);
        // Changing the second unit recomputes the second value from the first, and then commits
        // the position under the u2 key.
        secondUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                convert(2);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u2", i);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // With nothing saved, the second spinner starts on acre foot, and an out-of-range saved
        // index falls back to 0.
        savedUnit = prefs.getInt(prefKeyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(R.string.volume_unit_acre_foot)));
        secondUnitSpinner.setSelection(savedUnit < unitNames.length ? savedUnit : 0);

        // Typing in the first field converts into the second, and typing in the second converts
        // into the first; only afterTextChanged acts.
        firstWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                convert(2);
            }
        };
        secondWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                convert(1);
            }
        };
        firstValueField = (EditText) findViewById(R.id.convert_value1);
        // Only digits, '.' and ',' can be typed, and DecimalInputHelper is then given the chosen
        // locale for the field.
        firstValueField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(firstValueField, locale);
        // The watcher is attached after the field is set up, so the setup itself does not start a
        // conversion.
        firstValueField.addTextChangedListener(firstWatcher);
        secondValueField = (EditText) findViewById(R.id.convert_value2);
        secondValueField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(secondValueField, locale);
        secondValueField.addTextChangedListener(secondWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act, menu);

        // Favorites are activity simple class names separated by newlines; with no stored list,
        // the icon is left unchanged.
        String favData = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);
        String appName = this.getClass().getSimpleName();
        if (favData != null) {
            if (Arrays.asList(favData.split("\n")).contains(appName)) {
                menu.getItem(0).setIcon(R.drawable.ic_rating_fav_sel);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_rating_fav_uns);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_favorites:
                SharedPreferences.Editor editor;
                SharedPreferences favs = getSharedPreferences("favorites", MODE_PRIVATE);
                // The toggle removes an existing entry or appends this class name; with no stored
                // list, the name becomes the whole list.
                String favoritesData = favs.getString("fav_list_debug", null);
                String appName = this.getClass().getSimpleName();
                if (favoritesData != null) {
                    String[] favoritesArray = favoritesData.split("\n");
                    if (Arrays.asList(favoritesArray).contains(appName)) {
                        String remaining = "";
                        for (int i = 0; i < favoritesArray.length; i++) {
                            if (!favoritesArray[i].equals(appName)) {
                                // Kept entries get a trailing newline that trim removes below, so
                                // "A\nVolume\nB" ends as "A\nB".
                                remaining += favoritesArray[i] + "\n";
                            }
                        }
                        favoritesData = remaining;
                        Toast.makeText(getApplicationContext(), getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_rating_fav_uns);
                    } else {
                        favoritesData += "\n" + appName;
                        Toast.makeText(getApplicationContext(), getString(R.string.complete_add_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_rating_fav_sel);
                    }
                } else {
                    favoritesData = appName;
                    Toast.makeText(getApplicationContext(), getString(R.string.complete_add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_rating_fav_sel);
                }
                // An empty list is stored as null, which makes SharedPreferences remove the key,
                // so the next toggle starts a new list.
                if (favoritesData != null && !favoritesData.equals("")) {
                    favoritesData = favoritesData.trim();
                } else {
                    favoritesData = null;
                }
                editor = favs.edit();
                editor.putString("fav_list_debug", favoritesData);
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // noad_until is in epoch milliseconds, and 0 means no deadline is stored.
        long nda = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        // The division by an hour keeps the sign, so the frame is hidden from now until the
        // deadline: 0.5 hours left hides it, and -3 hours shows it.
        if (nda != 0 && !((nda - (System.currentTimeMillis())) / (1000.0 * 60 * 60) < 0)) {
            findViewById(R.id.adFrame).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adFrame).setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * watcherNum selects the direction: 1 writes the first field from the second, and 2 writes the
     * second from the first; any other value does nothing.
     */
    public void convert(int watcherNum) {

        // size of each unit, in the order of unitNames
        double ratios[] = {
                1233.48183754752,
                0.001,
                0.000001,
                0.0000163870640000000,
                1.0,
                0.764554857984,
                0.000284130625,
                0.00024,
                0.00454609,
                0.003785411784,
                0.000001,
                0.00002841306250,
                0.0000295735295625,
                0.00056826125,
                0.000473176473,
                0.0011365225,
                0.000946352946,
                0.0000177581640625,
                0.0000147867647825,
                0.00000591938802,
                0.000004928921595
        };
        // Take input and convert to standard units
        if (watcherNum == 1) {
            try {
                // Only NumberFormatException is caught; when it is thrown, parsedValue becomes
                // null and the target field is cleared.
                parsedValue = formatter.parse(secondValueField.getText().toString()).doubleValue();
            } catch (NumberFormatException ignored) {
                parsedValue = null;
            }
            if (parsedValue != null) {
                // Sizes are in cubic meters, with cubic meter at 1.0, so a value moves from the
                // source unit to the target unit as value × size[source] / size[target]. For
                // example, 2 liters to milliliters is 2 × 0.001 / 0.000001 = 2000. The ratios
                // array must stay in the same order as unitNames.
                double result = (parsedValue * ratios[secondUnitSpinner.getSelectedItemPosition()] / ratios[firstUnitSpinner.getSelectedItemPosition()]);
                // The target's own watcher is removed around setText, so writing the result does
                // not start the reverse conversion and loop between the two fields.
                firstValueField.removeTextChangedListener(firstWatcher);
                // The rounded result is formatted by HtmlHelper, and then its '.' is replaced with
                // the formatter's decimal separator, so the shown value uses the locale's
                // separator.
                firstValueField.setText(HtmlHelper.format(HtmlHelper.round(result)).replace('.', formatter.decimalSeparator));
                firstValueField.addTextChangedListener(firstWatcher);
            } else {
                // Clearing uses the same detach, so an unparsable source empties the target
                // without starting a conversion back.
                firstValueField.removeTextChangedListener(firstWatcher);
                firstValueField.setText("");
                firstValueField.addTextChangedListener(firstWatcher);
            }
        } else if (watcherNum == 2) {
            // Mirror of the branch above, with the fields, spinners and watchers swapped.
            try {
                parsedValue = formatter.parse(firstValueField.getText().toString()).doubleValue();
            } catch (NumberFormatException ignored) {
                parsedValue = null;
            }
            if (parsedValue != null) {
                // Here the first field is the source: 1 acre foot to cubic meters is 1 ×
                // 1233.48183754752 / 1.0 = 1233.48183754752 before rounding.
                double result = (parsedValue * ratios[firstUnitSpinner.getSelectedItemPosition()] / ratios[secondUnitSpinner.getSelectedItemPosition()]);
                secondValueField.removeTextChangedListener(secondWatcher);
                secondValueField.setText(HtmlHelper.format(HtmlHelper.round(result)).replace('.', formatter.decimalSeparator));
                secondValueField.addTextChangedListener(secondWatcher);
            } else {
                secondValueField.removeTextChangedListener(secondWatcher);
                secondValueField.setText("");
                secondValueField.addTextChangedListener(secondWatcher);
            }
        }

    }

}
