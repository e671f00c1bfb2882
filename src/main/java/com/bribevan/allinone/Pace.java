/*
 * Converts between the pace and speed entries of one nine-item unit list using two linked fields,
 * each with its own spinner. Editing the first field recomputes the second, and editing the second
 * recomputes the first. Changing a spinner recomputes that spinner's own field from the other
 * field. Every programmatic write happens with the written field's watcher detached, so it never
 * sets off a conversion back. Spinner positions persist in the convPref file under pace_i_ keys,
 * numbers follow the locale chosen by the format preference, and onResume hides the banner
 * container while a stored no-ad deadline lies in the future.
 */
package com.bribevan.allinone;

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
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class Pace extends AppCompatActivity {

    /**
     * Prefixes this screen's keys in convPref, a file NumberConverter also writes with its own
     * key.
     */
    String prefKeyPrefix = "pace_i_";

    Spinner firstSpinner, secondSpinner;

    EditText firstField, secondField;

    SharedPreferences prefs;

    NumberFormatter formatter;

    /**
     * Labels in position order; positions index ratio_arr, so the order and length of both must
     * match.
     */
    String[] units;

    /**
     * Last parsed source number. It is null when parsing threw NumberFormatException, and
     * updateConversion then clears the target field.
     */
    Double value;

    ThemeColors theme;

    /**
     * Kept as fields so that updateConversion can detach and reattach them around its own setText
     * calls.
     */
    TextWatcher firstWatcher, secondWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // An unrecognised format value keeps the device default locale. The chosen locale drives
        // both the formatter and the decimal input of both fields.
        Locale uLocale = Locale.getDefault();
        String currentFormat = sharedPref.getString("format","0");
        switch (currentFormat){
            case "0":
                uLocale = Locale.getDefault();
                break;
            case "1":
                uLocale =  new Locale("en","in");
                break;
            case "2":
                uLocale = Locale.US;
                break;
        }
        formatter = new NumberFormatter(uLocale);

        // 3 behaves like 1 and selects the dark style; any unrecognised value falls back to
        // classic. setTheme precedes setContentView so that the layout inflates with it.
        String currentTheme = sharedPref.getString("theme","0");
        switch (currentTheme) {
            case "0":
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme_ClassicTheme);
                break;
            case "1":
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme_DarkTheme);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme_ClassicTheme);
                break;
        }

        prefs = getSharedPreferences("convPref", MODE_PRIVATE);
        setContentView(R.layout.activity_pace);

        // BANER
        AdBannerLoader adBanner = new AdBannerLoader(this,(FrameLayout) findViewById(R.id.adView_container));
        // AdBannerLoader fills adView_container, and onResume toggles that container's visibility.
        adBanner.load();

        //********* first unit spinner
        units = new String[]{ getString(R.string.km_sec), getString(R.string.m_sec),
                getString(R.string.mile_sec), getString(R.string.km_min),
                getString(R.string.mile_min), getString(R.string.km_day),
                getString(R.string.mile_day), getString(R.string.km_hr),
                getString(R.string.mile_hr) };
        firstSpinner = findViewById(R.id.pace_first_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, units);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner.setAdapter(spinnerArrayAdapter);
        // A first-unit change recomputes the first field from the second's text, then commits the
        // new position.
        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateConversion(1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u1", pos);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Defaults to the km_hr entry, index 7. A stored position at or beyond the list length is
        // replaced by 0.
        int firstSpinnerPos = prefs.getInt(prefKeyPrefix + "u1",
                Arrays.asList(units).indexOf(getString(R.string.km_hr)));
        if(firstSpinnerPos >= units.length) firstSpinnerPos = 0;
        firstSpinner.setSelection(firstSpinnerPos);

        //********* second unit spinner
        secondSpinner = findViewById(R.id.pace_second_spinner);
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, units);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner.setAdapter(spinnerArrayAdapter2);
        // A second-unit change recomputes the second field from the first's text, then commits the
        // position.
        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateConversion(2);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u2", pos);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Defaults to the mile_hr entry, index 8, with the same bound check as the first spinner.
        int secondSpinnerPos = prefs.getInt(prefKeyPrefix + "u2",
                Arrays.asList(units).indexOf(getString(R.string.mile_hr)));
        if(secondSpinnerPos < units.length) secondSpinner.setSelection(secondSpinnerPos);
        else secondSpinner.setSelection(0);

        // Typing in the first field rewrites the second, and secondWatcher does the reverse. The
        // argument names the field that gets written, not the one that was edited.
        firstWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateConversion(2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

        secondWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateConversion(1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

        firstField = findViewById(R.id.pace_first);
        // Only digits, a point and a comma can be typed; DecimalInputHelper then adapts the field
        // to uLocale. The watcher is attached only after this setup.
        firstField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(firstField,uLocale);
        firstField.addTextChangedListener(firstWatcher);

        secondField = findViewById(R.id.pace_second);
        secondField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(secondField,uLocale);
        secondField.addTextChangedListener(secondWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
        // The icon reflects whether this class's simple name is in the newline-separated favorites
        // list; with no list stored, the inflated icon stays.
        String favCalcs = favPrefs.getString("fav_list_debug", null);
        String currentCalc = this.getClass().getSimpleName();
        if(favCalcs != null) {
            String[] favCalcsArray = favCalcs.split("\n");
            List<String> listFav = Arrays.asList(favCalcsArray);
            if (listFav.contains(currentCalc)) {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_white_24dp);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_favorite:
                SharedPreferences savePref = this.getSharedPreferences(
                        "favorites", MODE_PRIVATE);
                String favCalcs = savePref.getString("fav_list_debug", null);
                String currentCalc = this.getClass().getSimpleName();
                if(favCalcs != null) {
                    String[] favCalcsArray = favCalcs.split("\n");
                    List<String> listFav = Arrays.asList(favCalcsArray);
                    // When present, the name is removed and the rest rejoined with trailing
                    // newlines; when absent, it is appended after a newline. With no list stored,
                    // the name alone becomes the list.
                    if (listFav.contains(currentCalc)) {
                        String buffer = "";
                        for (int i = 0; i < favCalcsArray.length; i++) {
                            if (!favCalcsArray[i].equals(currentCalc)) {
                                buffer += favCalcsArray[i] + "\n";
                            }
                        }
                        favCalcs = buffer;
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.removed_from_favorites),
                                Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                    } else {
                        favCalcs += "\n" + currentCalc;
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.added_to_favorites),
                                Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_white_24dp);
                    }
                } else {
                    favCalcs = currentCalc;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.added_to_favorites),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_white_24dp);
                }
                // The trim drops a trailing newline, and an empty list is stored as null, which
                // removes the key.
                if(!favCalcs.equals("")) favCalcs = favCalcs.trim();
                else {
                    favCalcs = null;
                }
                SharedPreferences.Editor editor = savePref.edit();
                editor.putString("fav_list_debug",favCalcs);
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // noad_until is a millisecond timestamp, and 0 means none is stored. The container stays
        // hidden while the remaining hours are zero or more and shows again once that moment has
        // passed.
        SharedPreferences savedPref = this.getSharedPreferences("saved_data",MODE_PRIVATE);
        long noAdUntil = savedPref.getLong("noad_until",0L);
        if(noAdUntil != 0L) {
            double diff = (noAdUntil - System.currentTimeMillis()) / (1000.0 * 60 * 60);
            if(diff >= 0.0) {
                findViewById(R.id.adView_container).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.adView_container).setVisibility(View.VISIBLE);
            }
        }
        else {
            findViewById(R.id.adView_container).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * unitChosen names the field to rewrite: 1 reads secondField and writes firstField, 2 reads
     * firstField and writes secondField, and any other number does nothing.
     */
    public void updateConversion(int unitChosen) {
        // positions below 6 are paces (time per distance), the rest are speeds
        double[] ratio_arr = { 0.037282271534240040, 1, 1.0936132983377078,
                0.01, 0.01093613298337707864, 0.06, 1, 3.5999999999999996, 2.23693629205440206897 };

        if(unitChosen == 1) {
            try {
                // Only NumberFormatException is caught here; it leaves value null, and firstField
                // is then cleared.
                value = formatter.parse(secondField.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                value = null;
            }
            if(value != null) {
                Double d = 0.0;
                int firstPos = firstSpinner.getSelectedItemPosition();
                int secondPos = secondSpinner.getSelectedItemPosition();
                // In this branch secondPos is the source and firstPos the target. A value of 0
                // makes a pace-speed divisor zero, so d becomes Infinity in double arithmetic
                // before rounding.
                if(secondPos < 6) {
                    if(firstPos < 6)
                        // pace to pace
                        d = value * ratio_arr[secondPos] / ratio_arr[firstPos];
                    else
                        // pace to speed
                        d = ratio_arr[firstPos] / (value * ratio_arr[secondPos]);
                } else {
                    if(firstPos < 6)
                        // speed to pace
                        d = ratio_arr[secondPos] / (value * ratio_arr[firstPos]);
                    else
                        // speed to speed
                        d = value / ratio_arr[secondPos] * ratio_arr[firstPos];
                }
                // The number is rounded via HtmlHelper, and its point is swapped for the
                // formatter's decimal separator so the text matches the locale input. Detaching
                // firstWatcher stops this write from calling updateConversion(2) and bouncing
                // back.
                d = HtmlHelper.round(d);
                firstField.removeTextChangedListener(firstWatcher);
                String temp = HtmlHelper.format(d).replace('.',formatter.decimalSeparator);
                firstField.setText(temp);
                firstField.addTextChangedListener(firstWatcher);
            } else {
                // Parsing failed, so the target is emptied, again with its watcher detached.
                firstField.removeTextChangedListener(firstWatcher);
                firstField.setText("");
                firstField.addTextChangedListener(firstWatcher);
            }
        } else if (unitChosen == 2) {
            try {
                // Same parse as above but reading the first field; a NumberFormatException leaves
                // value null, and secondField is cleared.
                value = formatter.parse(firstField.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                value = null;
            }
            if(value != null) {
                Double d = 0.0;
                int firstPos = firstSpinner.getSelectedItemPosition();
                int secondPos = secondSpinner.getSelectedItemPosition();
                // Mirror of the first branch with firstPos as the source and secondPos as the
                // target; a zero value in a pace-speed pair again yields Infinity.
                if(firstPos < 6) {
                    if(secondPos < 6)
                        // pace to pace
                        d = value * ratio_arr[firstPos] / ratio_arr[secondPos];
                    else
                        // pace to speed
                        d = ratio_arr[secondPos] / (value * ratio_arr[firstPos]);
                } else {
                    if(secondPos < 6)
                        // speed to pace
                        d = ratio_arr[firstPos] / (value * ratio_arr[secondPos]);
                    else
                        // speed to speed
                        d = value / ratio_arr[firstPos] * ratio_arr[secondPos];
                }
                // Same rounding and separator swap for secondField. Without removing
                // secondWatcher, this write would trigger updateConversion(1) and rewrite the
                // first field.
                d = HtmlHelper.round(d);
                secondField.removeTextChangedListener(secondWatcher);
                String temp = HtmlHelper.format(d).replace('.',formatter.decimalSeparator);
                secondField.setText(temp);
                secondField.addTextChangedListener(secondWatcher);
            } else {
                // The second field is emptied with its watcher detached, so the first field keeps
                // its text.
                secondField.removeTextChangedListener(secondWatcher);
                secondField.setText("");
                secondField.addTextChangedListener(secondWatcher);
            }
        }

    }

}
