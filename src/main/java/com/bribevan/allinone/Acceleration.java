/*
 * Converts an acceleration value between two chosen units on a two-field converter screen. It also
 * applies the stored theme and number format, loads a banner ad and toggles this screen in a
 * favorites list. Each edit field and each spinner feeds updateConversion, which reads one field,
 * scales the value by the ratio of the two units' factors and writes the other field. Before
 * writing a field, updateConversion detaches that field's own watcher so the write does not set
 * off a conversion back the other way. Spinner positions are saved in the "convPref" preferences
 * and restored at startup.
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

import util.DecimalInputHelper;

public class Acceleration extends AppCompatActivity {
    /**
     * Both spinners list unitNames, so a spinner position is also an index into the factors array
     * in updateConversion.
     */
    Spinner unitSpinner1, unitSpinner2;
    EditText valueField1, valueField2;
    String[] unitNames;
    /**
     * watcher1 watches valueField1 and refreshes field 2, and watcher2 watches valueField2 and
     * refreshes field 1. They are kept in fields so updateConversion can remove and re-add them
     * around its own setText calls.
     */
    TextWatcher watcher1, watcher2;
    /**
     * Holds the last number read by updateConversion, or null when the source text failed to
     * parse.
     */
    Double parsedValue;
    SharedPreferences preferences;
    /**
     * Prefix for this screen's keys in "convPref", giving "accel_i_u1" and "accel_i_u2" for the
     * two spinner positions.
     */
    String keyPrefix = "accel_i_";
    NumberFormatter numberFormatter;
    ThemeColors themeHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Acceleration.this);
        Locale currentFormat = Locale.getDefault();
        // The "format" preference picks the locale for parsing and display: "0" is the device
        // default, "1" is English for India and "2" is US. Any other value keeps the device
        // default set just above.
        switch (sharedPref.getString("format", "0")) {
            case "0": currentFormat = Locale.getDefault(); break;
            case "1": currentFormat = new Locale("en", "in"); break;
            case "2": currentFormat = Locale.US;
        }
        numberFormatter = new NumberFormatter(currentFormat);
        // setTheme has to run before setContentView so the inflated views take the chosen theme.
        // "1" and "3" pick the dark style, while "0", "2" and any other value pick the classic
        // one.
        switch (sharedPref.getString("theme", "0")) {
            case "0": themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); setTheme(R.style.AppTheme);break;
            case "1": themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK); setTheme(R.style.AppThemeDark); break;
            case "3": themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK); setTheme(R.style.AppThemeDark); break;
            default: themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); setTheme(R.style.AppTheme);
        }
        // The private preference file "convPref" holds the saved spinner positions under keyPrefix
        // keys.
        preferences = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_temp);
        FrameLayout adContainerView = findViewById(R.id.adView);
        // The banner is loaded here, and onResume decides whether its container is shown.
        util.AdBannerLoader adLoader = new util.AdBannerLoader(this, adContainerView);
        adLoader.load();
        unitNames = new String[]{getString(R.string.m_per_sec_per_sec), getString(R.string.conv1_in_per_sec_per_min), getString(R.string.conv1_in_per_sec_per_sec), getString(R.string.conv1_ft_per_min_per_min), getString(R.string.conv1_ft_per_sec_per_min), getString(R.string.ft_per_sec_per_sec), getString(R.string.km_perh_per_sec), getString(R.string.conv1_km_per_min_per_sec), getString(R.string.conv1_km_per_sec_per_sec), getString(R.string.mile_perh_per_sec), getString(R.string.mile_per_min_per_sec), getString(R.string.mile_per_sec_per_sec), getString(R.string.knot_per_sec), getString(R.string.g)};
        unitSpinner1 = findViewById(R.id.u1);
        // Each spinner gets its own adapter over the same unitNames array, so positions match
        // between the two.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner1.setAdapter(adapter);
        unitSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A new first unit recomputes field 1 from field 2, so the number in field 2 stays
                // as it is. The position is then saved with commit, which writes synchronously.
                updateConversion(1);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(keyPrefix + "u1", position);
                editor.commit();
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });
        // The first unit defaults to the position of the g string, which is 13. A saved position
        // past the end of the list resets to 0.
        int i = preferences.getInt(keyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(R.string.g)));
        if (i >= unitNames.length) i = 0;
        unitSpinner1.setSelection(i);
        unitSpinner2 = findViewById(R.id.u2);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner2.setAdapter(adapter);
        unitSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A new second unit recomputes field 2 from field 1, so field 1 stays as it is.
                updateConversion(2);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(keyPrefix + "u2", position);
                editor.commit();
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });
        // The second unit defaults to the position of mile_perh_per_sec, which is 9.
        i = preferences.getInt(keyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(R.string.mile_perh_per_sec)));
        if (i >= unitNames.length) i = 0;
        unitSpinner2.setSelection(i);
        watcher1 = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { updateConversion(2); }
        };
        watcher2 = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { updateConversion(1); }
        };
        valueField1 = findViewById(R.id.main_field_1);
        // Only digits, '.' and ',' can be typed, so either decimal style can be entered.
        // applyLocale gets the same locale that numberFormatter uses for parsing.
        valueField1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(valueField1, currentFormat);
        valueField1.addTextChangedListener(watcher1);
        valueField2 = findViewById(R.id.main_field_2);
        valueField2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(valueField2, currentFormat);
        valueField2.addTextChangedListener(watcher2);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Favorites are stored in the "favorites" preferences under "fav_list_debug" as class
        // simple names joined by newlines, for example "Age\nAcceleration". When no list is
        // stored, the heart keeps the icon set by the menu resource.
        final SharedPreferences fav_prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String fl = fav_prefs.getString("fav_list_debug", null);
        String current_menu_name = this.getClass().getSimpleName();
        if (fl != null) {
            String[] fv_list = fl.split("\n");
            if (Arrays.asList(fv_list).contains(current_menu_name))
                menu.getItem(0).setIcon(R.drawable.heart_filled);
            else
                menu.getItem(0).setIcon(R.drawable.heart_not_filled);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The favorite action toggles this screen's simple name in that list and switches the
        // heart icon to match. Every other item goes to the superclass.
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences fav_prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String fl = fav_prefs.getString("fav_list_debug", null);
            String current_menu_name = this.getClass().getSimpleName();
            String fav_output = "";
            if (fl != null) {
                String[] fv_list = fl.split("\n");
                if (Arrays.asList(fv_list).contains(current_menu_name)) {
                    // Removal rebuilds the list without this name, with a newline after each entry
                    // that is kept.
                    for (int i = 0; i < fv_list.length; i++) {
                        if (!fv_list[i].equals(current_menu_name))
                            fav_output = fav_output + fv_list[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.favoriteRemoved),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.heart_not_filled);
                } else {
                    // Adding appends this name after the stored list on a new line.
                    fav_output = fl + "\n" + current_menu_name;
                    Toast.makeText(getApplicationContext(), getString(R.string.favoriteAdded),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.heart_filled);
                }
            } else {
                fav_output = fav_output + current_menu_name;
                Toast.makeText(getApplicationContext(), getString(R.string.favoriteAdded),Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.heart_filled);
            }
            // trim drops the trailing newline left by removal, so "Age\nAcceleration" minus
            // Acceleration gives "Age\n" and then "Age". An empty result becomes null, and
            // putString with null removes the key, so the next read finds no list.
            if (!fav_output.equals("")) fav_output = fav_output.trim();
            else fav_output = null;
            SharedPreferences.Editor editor = fav_prefs.edit();
            editor.putString("fav_list_debug", fav_output);
            editor.commit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onResume() {
        SharedPreferences saved_data_prefs = this.getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until is compared with System.currentTimeMillis, so it is an epoch time in
        // milliseconds; 0 means nothing is stored.
        long noad_until_val = saved_data_prefs.getLong("noad_until", 0L);
        // the ad banner stays hidden while the ad-free period has not run out
        if (
                (noad_until_val == 0) ||
                        ((double) (noad_until_val - System.currentTimeMillis())/(1000 * 60 * 60)) < 0.0
        ) {
            // Dividing by 3,600,000 only turns the remaining time into hours, and the sign alone
            // decides the outcome. A time 2 hours ahead gives 2.0 and hides the banner, while any
            // past time shows it.
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        super.onResume();
    }
    /**
     * which == 1 reads valueField2 and writes valueField1, which == 2 reads valueField1 and writes
     * valueField2, and any other value does nothing. The source value is multiplied by its unit's
     * factor and divided by the target unit's factor, so only the ratios between factors matter.
     * For example, 1 in the g unit (position 13) converted to position 0 gives 1 * 9.80665 / 1.0 =
     * 9.80665.
     */
    public void updateConversion(int which) {
        // conversion factors, in the same order as unitNames
        double[] factors = {
                1.0,
                0.00042333333333333334,
                0.0254,
                8.466666666666667e-05,
                0.00508,
                0.3048,
                0.2777777777777778,
                16.666666666666668,
                1000.0,
                0.44704,
                26.8224,
                1609.344,
                0.514444444,
                9.80665
        };
        if (which == 1) {
            // If parsing throws NumberFormatException, parsedValue becomes null and field 1 is
            // cleared instead.
            try {parsedValue = numberFormatter.parse(valueField2.getText().toString()).doubleValue();} catch (NumberFormatException e) {parsedValue = null;}
            if (parsedValue != null) {
                // The result is passed through HtmlHelper.round before it is formatted for
                // display.
                double ans = util.HtmlHelper.round(parsedValue * factors[unitSpinner2.getSelectedItemPosition()] / factors[unitSpinner1.getSelectedItemPosition()]);
                // Detaching watcher1 while field 1 is written stops its afterTextChanged from
                // calling updateConversion(2), which would rewrite field 2 while the user types in
                // it.
                valueField1.removeTextChangedListener(watcher1);
                // Each '.' in the formatted text becomes the formatter's decimal separator, so the
                // shown value matches the locale used to parse it back.
                String ansStr = util.HtmlHelper.format(ans).replace('.', numberFormatter.decimalSeparator);
                valueField1.setText(ansStr);
                valueField1.addTextChangedListener(watcher1);
            } else {
                // Clearing the field is also a text change, so the watcher is detached around it
                // as well.
                valueField1.removeTextChangedListener(watcher1);
                valueField1.setText("");
                valueField1.addTextChangedListener(watcher1);
            }
        } else if (which == 2) {
            try {parsedValue = numberFormatter.parse(valueField1.getText().toString()).doubleValue();} catch (NumberFormatException e) {parsedValue = null;}
            if (parsedValue != null) {
                // This is the same ratio in the other direction: the source unit comes from
                // spinner 1 and the target unit from spinner 2.
                double ans = util.HtmlHelper.round(parsedValue * factors[unitSpinner1.getSelectedItemPosition()] / factors[unitSpinner2.getSelectedItemPosition()]);
                // watcher2 is detached so writing field 2 does not set off updateConversion(1).
                valueField2.removeTextChangedListener(watcher2);
                String ansStr = util.HtmlHelper.format(ans).replace('.', numberFormatter.decimalSeparator);
                valueField2.setText(ansStr);
                valueField2.addTextChangedListener(watcher2);
            } else {
                valueField2.removeTextChangedListener(watcher2);
                valueField2.setText("");
                valueField2.addTextChangedListener(watcher2);
            }
        }
    }
}
