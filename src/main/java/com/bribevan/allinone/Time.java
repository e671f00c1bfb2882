/*
 * Converts an amount of time between two user-chosen units, each side shown either as a single
 * decimal field or as hours, minutes and seconds fields. Editing a field on one side makes that
 * side's TextWatcher call convert for the other side. convert parses the source side, scales it
 * through a seconds-per-unit table and writes the result into the target side with the target's
 * watcher detached, so the write does not convert back. Spinner choices switch which keypad is
 * visible, trigger a recompute and are saved to private preferences for the next start. The
 * activity also picks number locale and theme from settings, toggles its class name in a
 * newline-separated favorites list, and hides the ad banner while a saved no-ad deadline lies
 * ahead.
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

public class Time extends AppCompatActivity {

    /**
     * The digit suffixes do not mark the side: decimalInput1, hoursInput1, minutesInput1 and the
     * timeHoursInput2/timeMinutesInput2/timeSecondsInput2 fields hold views of the first converter
     * (converter1_* ids), while decimalInput2, hoursInput2, minutesInput2 and the timeHoursInput1
     * group hold views of the second.
     */
    EditText decimalInput1, hoursInput1, minutesInput1, timeHoursInput2, timeMinutesInput2, timeSecondsInput2, decimalInput2, hoursInput2, minutesInput2, timeHoursInput1, timeMinutesInput1, timeSecondsInput1;

    Spinner unitSpinner1, unitSpinner2;

    /**
     * Holds the amount last parsed from the source side, in the source unit. Null means nothing on
     * the source side parsed, which makes convert clear the target fields instead of writing a
     * number. Both conversion directions overwrite it.
     */
    Double currentValue;

    /**
     * watcher1 is attached to every side-one field and refreshes side two; watcher2 is attached to
     * side two and refreshes side one. convert detaches and re-adds them around each write.
     */
    TextWatcher watcher1, watcher2;

    /**
     * Parses typed text with the locale chosen in onCreate and supplies decimalSeparator, which
     * convert uses when writing results.
     */
    NumberFormatter numberParser;

    String[] unitNames; // time units list

    SharedPreferences prefs; // preference of app storage

    /**
     * Joined with "u1" or "u2" to form the keys that store each spinner's position in prefs.
     */
    String keyPrefix = "time_i_"; // prefix of shared preference keys

    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Locale locale = Locale.getDefault();
        // The "format" setting picks the parsing locale: "1" gives English with country "in", "2"
        // gives US, and "0" or any other value keeps the device default assigned just above.
        switch (preferences.getString("format", "0")) {
            case "0": locale = Locale.getDefault(); break;
            case "1": locale = new Locale("en","in"); break;
            case "2": locale = Locale.US; break;
        }
        numberParser = new NumberFormatter(locale);

        int theme;
        // Only "1" and "3" select the dark style; every other value, including the "0" default,
        // selects the classic light style.
        switch (preferences.getString("theme", "0")) {
            case "1": case "3":
                theme = R.style.ClassicDarkTheme;
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                break;
            default:
                theme = R.style.ClassicLightTheme;
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
        }
        // The theme is applied before setContentView so the layout is inflated with this style's
        // attributes.
        setTheme(theme);

        prefs = getSharedPreferences("convPref", 0);
        setContentView(R.layout.convert_time);

        // Add adView
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adView)).load();

        // Order matters: convert's vConverter table and every position-0 check assume entry 0 is
        // the hh:mm:ss mode and entries 1 to 12 run from nanoseconds to centuries in this order.
        unitNames = new String[]{"hh:mm:ss", getString(R.string.nanoseconds),
                getString(R.string.microseconds), getString(R.string.milliseconds),
                getString(R.string.seconds), getString(R.string.minutes),
                getString(R.string.hours), getString(R.string.days),
                getString(R.string.weeks), getString(R.string.months),
                getString(R.string.years), getString(R.string.decades), getString(R.string.centuries)};

        unitSpinner1 = findViewById(R.id.unit_value1);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner1.setAdapter(adapter1);
        unitSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 shows the time keypad for side one and hides the decimal keypad; any
                // other unit does the reverse.
                if (position == 0){
                    findViewById(R.id.converter_keypad_decimal1).setVisibility(View.GONE);
                    findViewById(R.id.converter_keypad_time1).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.converter_keypad_time1).setVisibility(View.GONE);
                    findViewById(R.id.converter_keypad_decimal1).setVisibility(View.VISIBLE);
                }

                // Refills side one from side two's current text, so choosing a new unit for side
                // one converts into that unit while side two stays as typed.
                convert(1);

                //Save state
                SharedPreferences.Editor editor = prefs.edit();
                // Stored under "time_i_u1" so the choice is restored by the lookup below on the
                // next start.
                editor.putInt(keyPrefix+"u1", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The hours label sits at position 6, so side one starts in hours when no position was
        // saved.
        int defaultIndex = Arrays.asList(unitNames).indexOf(getString(R.string.hours));
        int index = prefs.getInt(keyPrefix+"u1", defaultIndex);
        // A saved position past the end of the array falls back to position 0 so setSelection gets
        // a valid index.
        if(index >= unitNames.length){ index = 0;}
        unitSpinner1.setSelection(index);

        unitSpinner2 = findViewById(R.id.unit_value2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner2.setAdapter(adapter2);
        unitSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same keypad switch as side one, for the second converter's keypads.
                if (position == 0){
                    findViewById(R.id.converter_keypad_decimal2).setVisibility(View.GONE);
                    findViewById(R.id.converter_keypad_time2).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.converter_keypad_time2).setVisibility(View.GONE);
                    findViewById(R.id.converter_keypad_decimal2).setVisibility(View.VISIBLE);
                }
                // Refills side two from side one, so the new unit applies to side two while side
                // one keeps its text.
                convert(2);

                //Save state
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(keyPrefix+"u2", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Side two starts in minutes (position 5) when nothing was saved, so a fresh start
        // converts hours to minutes.
        defaultIndex = Arrays.asList(unitNames).indexOf(getString(R.string.minutes));
        index = prefs.getInt(keyPrefix+"u2", defaultIndex);
        if(index >= unitNames.length){ index = 0;}
        unitSpinner2.setSelection(index);

        watcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // convert(2) reads side one and writes side two, so any edit on side one updates
                // side two.
                convert(2);
            }
        };

        watcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // convert(1) reads side two and writes side one, so any edit on side two updates
                // side one.
                convert(1);
            }
        };

        decimalInput1 = findViewById(R.id.converter1_decimal);
        // Decimal fields accept both '.' and ',' so either separator can be typed; parsing then
        // follows numberParser's locale.
        decimalInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(decimalInput1, locale);
        decimalInput1.addTextChangedListener(watcher1);

        hoursInput1 = findViewById(R.id.converter1_hours);
        minutesInput1 = findViewById(R.id.converter1_minutes);

        // Hour and minute fields take digits only; the seconds fields below also take a separator
        // so fractional seconds can be entered.
        hoursInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(hoursInput1, locale);
        hoursInput1.addTextChangedListener(watcher1);

        minutesInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(minutesInput1, locale);
        minutesInput1.addTextChangedListener(watcher1);

        // Although numbered 2, these three fields are the first converter's time fields and are
        // watched by watcher1.
        timeHoursInput2 = findViewById(R.id.converter1_time_hours);
        timeMinutesInput2 = findViewById(R.id.converter1_time_minutes);
        timeSecondsInput2 = findViewById(R.id.converter1_time_seconds);

        timeHoursInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(timeHoursInput2, locale);
        timeHoursInput2.addTextChangedListener(watcher1);

        timeMinutesInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(timeMinutesInput2, locale);
        timeMinutesInput2.addTextChangedListener(watcher1);

        timeSecondsInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(timeSecondsInput2, locale);
        timeSecondsInput2.addTextChangedListener(watcher1);

        decimalInput2 = findViewById(R.id.converter2_decimal);
        decimalInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(decimalInput2, locale);
        decimalInput2.addTextChangedListener(watcher2);

        hoursInput2 = findViewById(R.id.converter2_hours);
        minutesInput2 = findViewById(R.id.converter2_minutes);

        hoursInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(hoursInput2, locale);
        hoursInput2.addTextChangedListener(watcher2);

        minutesInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(minutesInput2, locale);
        minutesInput2.addTextChangedListener(watcher2);

        // Although numbered 1, these three fields are the second converter's time fields; watcher2
        // listens on them and convert(2) writes them.
        timeHoursInput1 = findViewById(R.id.converter2_time_hours);
        timeMinutesInput1 = findViewById(R.id.converter2_time_minutes);
        timeSecondsInput1 = findViewById(R.id.converter2_time_seconds);

        timeHoursInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(timeHoursInput1, locale);
        timeHoursInput1.addTextChangedListener(watcher2);

        timeMinutesInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(timeMinutesInput1, locale);
        timeMinutesInput1.addTextChangedListener(watcher2);

        timeSecondsInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(timeSecondsInput1, locale);
        timeSecondsInput1.addTextChangedListener(watcher2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_converter, menu);

        //Retrieve favorites from memory
        SharedPreferences sharedPref = getSharedPreferences("favorites", 0);
        // Favorites are saved under "fav_list_debug" in the "favorites" file as simple class names
        // separated by newlines; null means no list has been saved.
        String fav_list = sharedPref.getString("fav_list_debug", null);

        // This activity's class name
        String fragment_name = this.getClass().getSimpleName();

        // Check if the activity exists in the favorite list
        if(fav_list != null) {
            // The split list is matched by whole entries, so only a line equal to this class name
            // counts. When no list exists, item 0 keeps the icon given by the menu resource.
            List<String> favorites = Arrays.asList(fav_list.split("\n"));
            if (favorites.contains(fragment_name)) {
                menu.getItem(0).setIcon(R.drawable.ic_action_favorite_on);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.ic_action_favorite_off);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem  item) {
        int id = item.getItemId();

        if (id == R.id.action_favorite) {

            //Retrieve favorites from memory
            SharedPreferences sharedPref = getSharedPreferences("favorites", 0);
            String fav_list = sharedPref.getString("fav_list_debug", null);

            // This activity's class name
            String fragment_name = this.getClass().getSimpleName();

            // Check if the activity exists in the favorite list
            if (fav_list != null) {
                List<String> favorites = Arrays.asList(fav_list.split("\n"));

                // If the activity exists in favorites then remove it
                if (favorites.contains(fragment_name)) {
                    //Remove the activity and restore new favorite list
                    String new_list = "";
                    // Rebuilds the list without this class name, each kept entry followed by a
                    // newline; for example "A\nTime\nB" becomes "A\nB\n", and the trailing newline
                    // is trimmed further down.
                    for (int i = 0; i < favorites.size(); i++) {
                        if (!favorites.get(i).equals(fragment_name)) {
                            new_list += favorites.get(i) + "\n";
                        }
                    }
                    //Mark as not favorite in menu
                    Toast.makeText(getApplicationContext(), this.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.ic_action_favorite_off);

                    fav_list = new_list;
                    // If the activity does not exist, append its name to the last and store new list
                } else {
                    // Appends after a newline, for example "A" becomes "A\nTime".
                    fav_list += "\n" + fragment_name;

                    //Add marked as favorite to menu
                    Toast.makeText(getApplicationContext(), this.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_action_favorite_on);
                }
            }
            else{
                // With no saved list, the list becomes just this class name.
                fav_list = fragment_name;

                //Add marked as favorite to menu
                Toast.makeText(getApplicationContext(), this.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_action_favorite_on);
            }

            // Trimming drops the trailing newline left by the rebuild; if removing the only entry
            // left an empty string, null is stored, and SharedPreferences treats a null string as
            // removing the key, so the next read again sees no list.
            fav_list = (!fav_list.equals("")) ? fav_list.trim() : null;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", fav_list);
            editor.commit();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        //Hide ad until the no-ad time has passed
        long disable_ad_till = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);
        // The banner shows when no deadline is saved (0) or the deadline has passed; dividing the
        // remaining milliseconds by the milliseconds in an hour gives a negative number only after
        // the deadline. For example, a deadline 30 minutes ahead gives 0.5, so the banner is
        // hidden.
        if(disable_ad_till==0 || ((disable_ad_till - System.currentTimeMillis())/(60*60*1000.0))<0) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * input_id 1 fills side one from side two and 2 fills side two from side one; any other value
     * does nothing. The result is the source amount times the source unit's seconds divided by the
     * target unit's seconds, for example 2 hours to minutes is 2 × 3600 / 60 = 120. Because months
     * are 30 days and years 365, one year converts to 365 / 30 ≈ 12.17 months.
     */
    public void convert(int input_id) {
        // Seconds per unit, in the order of unitNames (hh:mm:ss counts in hours)
        double vConverter[] = {3600, (1 / Math.pow(10, 9)), (1 / Math.pow(10, 6)),
                (1 / Math.pow(10, 3)), 1, 60, 3600, 86400, 86400 * 7, 86400 * 30,
                86400 * 365, 86400 * 365 * 10, 86400.0 * 365 * 100};

        if (input_id == 1) {
            // When side two is in hh:mm:ss mode, the second converter's three time fields (held in
            // the timeHoursInput1 group) are summed into hours.
            if (unitSpinner2.getSelectedItemPosition() == 0) {
                try {
                    currentValue = numberParser.parse(timeHoursInput1.getText().toString()).doubleValue();
                }
                catch (NumberFormatException ex) {
                    currentValue = null;
                }
                try {
                    if(currentValue == null) {
                        // Minutes add as sixtieths of an hour, and seconds below as 3600ths; if
                        // hours failed to parse, the minutes start the total. For example, 1 h 30
                        // m 36 s gives 1 + 0.5 + 0.01 = 1.51 hours.
                        currentValue = numberParser.parse(timeMinutesInput1.getText().toString()).doubleValue() / 60;
                    }
                    else {
                        currentValue += numberParser.parse(timeMinutesInput1.getText().toString()).doubleValue() / 60;
                    }
                }
                catch (NumberFormatException ex) {
                    // A field that fails to parse leaves the running total unchanged, so it counts
                    // as absent; currentValue stays null only when all three fields fail.
                    currentValue = (currentValue == null) ? null : currentValue;
                }
                try {
                    if(currentValue == null) {
                        currentValue = numberParser.parse(timeSecondsInput1.getText().toString()).doubleValue() / 3600;
                    }
                    else {
                        currentValue += numberParser.parse(timeSecondsInput1.getText().toString()).doubleValue() / 3600;
                    }
                }
                catch (NumberFormatException ex) {
                    currentValue = (currentValue == null) ? null : currentValue;
                }
            }
            else {
                try {
                    // In decimal mode the second converter's decimal field is the whole amount,
                    // and a failed parse leaves null so the target is cleared.
                    currentValue = numberParser.parse(decimalInput2.getText().toString()).doubleValue();
                }
                catch (NumberFormatException ex) {
                    currentValue = null;
                }
            }

            if (currentValue != null) {
                // Side two's unit is the source and side one's is the target; for example, 90
                // minutes with side one in hh:mm:ss gives 90 × 60 / 3600 = 1.5 hours.
                double r = HtmlHelper.round(currentValue * vConverter[unitSpinner2.getSelectedItemPosition()] / vConverter[unitSpinner1.getSelectedItemPosition()]);

                if(unitSpinner1.getSelectedItemPosition() == 0) {
                    // The hour value is split into whole hours, whole minutes and rounded seconds;
                    // for example, 1.51 gives 1 h, 30.6 min, so 30 min, and round(0.6 × 60) = 36
                    // s.
                    double fHour = Math.floor(r);
                    double minutes = (r - fHour) * 60;
                    double fMin = Math.floor(minutes);
                    double fSec = Math.round( (minutes - fMin) * 60) ;
                    // Carry rounded-up seconds into minutes and hours
                    if(fSec >= 60) {
                        // For example, r = 1.99999 gives 1 h and 59.9994 min, so 59 min, and
                        // round(59.964) = 60 s; the carry turns this into 2 h 0 min 0 s.
                        int sec = (int) fSec;
                        fMin += sec/60;
                        fSec = sec%60;
                        if(fMin >= 60) {
                            int min = (int) fMin;
                            fHour += min/60;
                            fMin = min%60;
                        }
                    }
                    // watcher1 is detached from the side-one time fields first; otherwise each
                    // setText would fire convert(2) and rewrite the source side while this
                    // conversion is still running.
                    timeHoursInput2.removeTextChangedListener(watcher1);
                    timeMinutesInput2.removeTextChangedListener(watcher1);
                    timeSecondsInput2.removeTextChangedListener(watcher1);
                    fHour = HtmlHelper.round(fHour);
                    fMin = HtmlHelper.round(fMin);
                    fSec = HtmlHelper.round(fSec);
                    String tH = HtmlHelper.format(fHour);
                    timeHoursInput2.setText(tH);
                    String tM = HtmlHelper.format(fMin);
                    timeMinutesInput2.setText(tM);
                    // Only the seconds field accepts a separator, so a '.' in its formatted text
                    // is replaced with the locale's separator; hours and minutes are written as
                    // formatted.
                    String tS = HtmlHelper.format(fSec).replace('.',numberParser.decimalSeparator);
                    timeSecondsInput2.setText(tS);
                    timeHoursInput2.addTextChangedListener(watcher1);
                    timeMinutesInput2.addTextChangedListener(watcher1);
                    timeSecondsInput2.addTextChangedListener(watcher1);
                }
                else {
                    decimalInput1.removeTextChangedListener(watcher1);

                    // The decimal result gets the same separator swap so numberParser can read it
                    // back when the user edits this side.
                    String s = HtmlHelper.format(r).replace('.',numberParser.decimalSeparator);
                    decimalInput1.setText(s);
                    decimalInput1.addTextChangedListener(watcher1);
                }
            }
            else {
                // With no parseable source, the target fields in use are emptied, again with
                // watcher1 detached so clearing them does not trigger a conversion in the other
                // direction.
                if(unitSpinner1.getSelectedItemPosition() == 0) {
                    timeHoursInput2.removeTextChangedListener(watcher1);
                    timeMinutesInput2.removeTextChangedListener(watcher1);
                    timeSecondsInput2.removeTextChangedListener(watcher1);
                    timeHoursInput2.setText("");
                    timeMinutesInput2.setText("");
                    timeSecondsInput2.setText("");
                    timeHoursInput2.addTextChangedListener(watcher1);
                    timeMinutesInput2.addTextChangedListener(watcher1);
                    timeSecondsInput2.addTextChangedListener(watcher1);
                }
                else {
                    decimalInput1.removeTextChangedListener(watcher1);
                    decimalInput1.setText("");
                    decimalInput1.addTextChangedListener(watcher1);
                }
            }
        }
        else if (input_id == 2) {
            // This branch mirrors the one above with the sides swapped: it reads side one (the
            // timeHoursInput2 group or decimalInput1) and writes side two.
            if (unitSpinner1.getSelectedItemPosition() == 0) {
                try {
                    currentValue = numberParser.parse(timeHoursInput2.getText().toString()).doubleValue();
                }
                catch (NumberFormatException ex) {
                    currentValue = null;
                }
                try {
                    if(currentValue == null) {
                        currentValue = numberParser.parse(timeMinutesInput2.getText().toString()).doubleValue() / 60;
                    }
                    else {
                        currentValue += numberParser.parse(timeMinutesInput2.getText().toString()).doubleValue() / 60;
                    }
                }
                catch (NumberFormatException ex) {
                    currentValue = (currentValue == null) ? null : currentValue;
                }
                try {
                    if(currentValue == null) {
                        currentValue = numberParser.parse(timeSecondsInput2.getText().toString()).doubleValue() / 3600;
                    }
                    else {
                        currentValue += numberParser.parse(timeSecondsInput2.getText().toString()).doubleValue() / 3600;
                    }
                }
                catch (NumberFormatException ex) {
                    currentValue = (currentValue == null) ? null : currentValue;
                }
            }
            else {
                try {
                    currentValue = numberParser.parse(decimalInput1.getText().toString()).doubleValue();
                }
                catch (NumberFormatException ex) {
                    currentValue = null;
                }
            }

            if (currentValue != null) {
                // Side one's unit is the source and side two's is the target, using the same
                // seconds-per-unit ratio.
                double r = HtmlHelper.round(currentValue * vConverter[unitSpinner1.getSelectedItemPosition()] / vConverter[unitSpinner2.getSelectedItemPosition()]);

                // When side two is in hh:mm:ss mode, the result goes into the second converter's
                // time fields (the timeHoursInput1 group) with watcher2 detached so the write does
                // not call convert(1).
                if(unitSpinner2.getSelectedItemPosition() == 0) {
                    double fHour = Math.floor(r);
                    double minutes = (r - fHour) * 60;
                    double fMin = Math.floor(minutes);
                    double fSec = Math.round( (minutes - fMin) * 60) ;
                    // Carry rounded-up seconds into minutes and hours
                    if(fSec >= 60) {
                        int sec = (int) fSec;
                        fMin += sec/60;
                        fSec = sec%60;
                        if(fMin >= 60) {
                            int min = (int) fMin;
                            fHour += min/60;
                            fMin = min%60;
                        }
                    }
                    timeHoursInput1.removeTextChangedListener(watcher2);
                    timeMinutesInput1.removeTextChangedListener(watcher2);
                    timeSecondsInput1.removeTextChangedListener(watcher2);
                    fHour = HtmlHelper.round(fHour);
                    fMin = HtmlHelper.round(fMin);
                    fSec = HtmlHelper.round(fSec);
                    String tH = HtmlHelper.format(fHour);
                    timeHoursInput1.setText(tH);
                    String tM = HtmlHelper.format(fMin);
                    timeMinutesInput1.setText(tM);
                    String tS = HtmlHelper.format(fSec).replace('.',numberParser.decimalSeparator);
                    timeSecondsInput1.setText(tS);
                    timeHoursInput1.addTextChangedListener(watcher2);
                    timeMinutesInput1.addTextChangedListener(watcher2);
                    timeSecondsInput1.addTextChangedListener(watcher2);
                }
                else {
                    decimalInput2.removeTextChangedListener(watcher2);

                    String s = HtmlHelper.format(r).replace('.',numberParser.decimalSeparator);
                    decimalInput2.setText(s);
                    decimalInput2.addTextChangedListener(watcher2);
                }
            }
            else {
                // With no parseable source, side two's fields in use are emptied, with watcher2
                // detached while they change.
                if(unitSpinner2.getSelectedItemPosition() == 0) {
                    timeHoursInput1.removeTextChangedListener(watcher2);
                    timeMinutesInput1.removeTextChangedListener(watcher2);
                    timeSecondsInput1.removeTextChangedListener(watcher2);
                    timeHoursInput1.setText("");
                    timeMinutesInput1.setText("");
                    timeSecondsInput1.setText("");
                    timeHoursInput1.addTextChangedListener(watcher2);
                    timeMinutesInput1.addTextChangedListener(watcher2);
                    timeSecondsInput1.addTextChangedListener(watcher2);
                }
                else {
                    decimalInput2.removeTextChangedListener(watcher2);
                    decimalInput2.setText("");
                    decimalInput2.addTextChangedListener(watcher2);
                }
            }
        }
    }
}
