/*
 * Adds or subtracts an amount of days, weeks or months to a picked date and shows the resulting
 * date. onCreate applies the locale and theme preferences, starts an ad banner, fills the unit and
 * direction spinners and attaches a text watcher to the amount field. Every spinner change, amount
 * edit and picked date funnels into refreshDaysLeft. The watcher parses the amount into the days
 * field, and refreshDaysLeft reads that field instead of parsing again. Date picking runs through
 * showDatePickerDialog, DatePickerFragment and onDateChosen, and the favorites star and onResume
 * banner check use the same preference keys as DaysCountdown and Density.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class DaysFromDate extends AppCompatActivity
    implements DatePickerFragment.DateSelectedListener {
    /**
     * Stores theme colors
     */
    ThemeColors themeColors;
    /**
     * Number formatter used for locale settings
     */
    NumberFormatter numberFormatter;
    /**
     * Date input control
     */
    EditText dateInput;
    /**
     * Complements {@link #dateInput}
     */
    EditText daysInput;
    /**
     * Displays result
     */
    TextView resultView;
    /**
     * Last chosen time amount on which to base calculations
     */
    int days;
    /**
     * Spinner for selecting time unit
     */
    Spinner unitSpinner;
    /**
     * Spinner for selecting direction of calculations (future, past)
     */
    Spinner directionSpinner;
    /**
     * Date format
     */
    DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * ID of a clicked view
     */
    int clickedViewId = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An open date picker comes back after a rotation; the saved id tells onDateChosen which
        // field the date fills.
        if (savedInstanceState != null) clickedViewId = savedInstanceState.getInt("clickedViewId");

        // Locale
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String format = prefs.getString("format", "0");
        // The "format" preference picks the locale for numberFormatter: "0" uses the default
        // constructor, "1" English-India and "2" US.
        switch (format) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        // Theme
        String theme = prefs.getString("theme", "0");
        // Values "1" and "3" select the dark style and everything else the classic one; setTheme
        // precedes setContentView so the layout inflates with it.
        switch (theme) {
            case "1":
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Dark);
                break;
            case "2":
            case "0":
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Classic);
                break;
        }
        setContentView(R.layout.activity_days_from_date);

        // Show ad
        AdBannerLoader adBannerLoader = new AdBannerLoader(this,
            (FrameLayout) findViewById(R.id.adFrame));
        // The banner goes into adFrame, the same view that onResume shows or hides.
        adBannerLoader.load();

        // Various options for selecting time unit
        Spinner timeUnitSpinner = (Spinner) findViewById(R.id.spinnerTimeUnit);
        // The order of this array is what refreshDaysLeft's switch relies on: position 0 is days,
        // 1 weeks and 2 months.
        String[] timeUnits = new String[]{getString(R.string.days), getString(R.string.weeks), getString(R.string.months)};
        ArrayAdapter<String> unit_adapter = new ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_item, timeUnits);
        unit_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeUnitSpinner.setAdapter(unit_adapter);

        // When item changes update result
        timeUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A spinner also reports its initial selection, so this can run before any input
                // exists; refreshDaysLeft then does nothing because the fields are empty.
                refreshDaysLeft();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Various options for selecting direction of time unit
        Spinner directionSpinner = (Spinner) findViewById(R.id.spinnerDirection);
        // Position 0 adds the amount and position 1 subtracts it; refreshDaysLeft treats every
        // position other than 0 as subtracting.
        String[] directionItems = new String[]{getString(R.string.after), getString(R.string.before)};
        ArrayAdapter<String> direction_adapter = new ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_item, directionItems);
        direction_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directionSpinner.setAdapter(direction_adapter);

        // When item changes update result
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                refreshDaysLeft();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Days input listener
        daysInput = (EditText) findViewById(R.id.iDays);
        daysInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    // Runs on every edit. Empty text, a lone minus sign or a number beyond int
                    // range throws NumberFormatException, so days becomes 0 and the picked date is
                    // shown unchanged.
                    days = Integer.parseInt(daysInput.getText().toString());
                } catch (NumberFormatException e) {
                    days = 0;
                }
                refreshDaysLeft();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Favorites are one string of class simple names separated by newlines; the star is filled
        // when this activity's name is among them and left as inflated when no list is saved yet.
        SharedPreferences settings = getSharedPreferences("favorites", 0);
        String fav_list = settings.getString("fav_list_debug", null);
        String class_name = this.getClass().getSimpleName();

        if (fav_list != null) {
            List<String> fav = Arrays.asList(fav_list.split("\n"));
            if (fav.contains(class_name)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_white_36dp);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_star_border_white_36dp);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.add_to_shortcuts) {
            // Toggles this activity in the favorites list: a missing name is appended after a
            // newline, and a present one is removed by rebuilding the list from the other entries.
            String result;
            // Get list from prefs
            SharedPreferences settings = getSharedPreferences("favorites", 0);
            String fav_list = settings.getString("fav_list_debug", null);

            // Current class's name
            String class_name = this.getClass().getSimpleName();

            // Check if a list is already saved
            if (fav_list != null) {
                String[] fav = fav_list.split("\n");
                // Check if the item is already in the list
                if (!Arrays.asList(fav).contains(class_name)) {
                    result = fav_list + "\n" + class_name;
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, getString(R.string.favorites_added), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.ic_star_white_36dp);
                } else {
                    result = "";
                    //Iterate through array and remove current item
                    for (int i = 0; i < fav.length; i++) {
                        if (!fav[i].equals(class_name))
                            result += fav[i] + "\n";
                    }
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, getString(R.string.favorites_removed), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.ic_star_border_white_36dp);
                }
            } else {
                result = class_name;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, getString(R.string.favorites_added), Toast.LENGTH_SHORT);
                toast.show();
                item.setIcon(R.drawable.ic_star_white_36dp);
            }

            // The rebuild leaves a trailing newline, which trim removes; removing the only entry
            // leaves an empty string, which is stored as null so the key reads back absent.
            if (!result.equals("")) {
                result = result.trim();
            } else {
                result = null;
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("fav_list_debug", result);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        SharedPreferences sPref = getSharedPreferences("saved_data", 0);
        // noad_until is a wall-clock time in milliseconds, and 0 means none was stored; the banner
        // stays hidden only while that time lies in the future.
        long noAdUntil = sPref.getLong("noad_until", 0L);
        long now = System.currentTimeMillis();
        double hoursLeft = (noAdUntil - now) / 3600000.0d;
        if (noAdUntil == 0L || hoursLeft < 0.d) {
            findViewById(R.id.adFrame).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adFrame).setVisibility(View.GONE);
        }

        super.onResume();
    }

    public void showDatePickerDialog(View view) {
        // The id is kept so onDateChosen knows which field the answer belongs to, and
        // onSaveInstanceState carries it across rotation.
        clickedViewId = view.getId();

        DatePickerFragment newFragment;
        // Starts at today and is replaced by the field's date when the field parses, so the picker
        // opens on the current choice.
        Calendar initCal = Calendar.getInstance();

        if (clickedViewId == R.id.iDateButton) {
            dateInput = (EditText) findViewById(R.id.iDate);
            try {
                Date d = dateFormat.parse(dateInput.getText().toString());
                initCal.setTime(d);
            } catch (ParseException e) {
            }
        }

        // Calendar.MONTH is zero-based, so the picker receives the month in that form.
        newFragment = DatePickerFragment.newInstance(this, new int[]{
            initCal.get(Calendar.YEAR), initCal.get(Calendar.MONTH), initCal.get(Calendar.DAY_OF_MONTH)});
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickedViewId", clickedViewId);
    }

    @Override
    public void onDateChosen(Date d) {
        if (clickedViewId == R.id.iDateButton) {
            dateInput = (EditText) findViewById(R.id.iDate);
            // The same dateFormat parses this text in refreshDaysLeft, so the chosen day reads
            // back unchanged.
            dateInput.setText(dateFormat.format(d));
        }

        // Runs whichever view was clicked, so the result always follows the current inputs.
        refreshDaysLeft();
    }

    /**
     * Calculated resulting date
     */
    public void refreshDaysLeft() {
        // Get controls
        resultView = (TextView) findViewById(R.id.dcResult);
        // Views are looked up again on each call, so the method works whichever caller reaches it
        // first.
        dateInput = (EditText) findViewById(R.id.iDate);
        daysInput = (EditText) findViewById(R.id.iDays);
        unitSpinner = (Spinner) findViewById(R.id.spinnerTimeUnit);
        directionSpinner = (Spinner) findViewById(R.id.spinnerDirection);

        // Input text
        String dateInputString = dateInput.getText().toString();
        String daysInputString = daysInput.getText().toString();

        // Both fields must be non-empty. The amount itself comes from days, set by the watcher, so
        // non-numeric text counts as 0.
        if (dateInputString.length() > 0 && daysInputString.length() > 0) {
            try {
                // Text that does not parse falls to the empty catch, and the previous result stays
                // on screen.
                Date input_date = dateFormat.parse(dateInput.getText().toString());
                Calendar result_cal = Calendar.getInstance();
                result_cal.setTime(input_date);

                // Select direction
                int multiplier;
                // Example: an amount of 10 with "before" selected gives a multiplier of -10.
                if (directionSpinner.getSelectedItemPosition() == 0) {
                    multiplier = days;
                } else {
                    multiplier = days * -1;
                }

                // What time unit?
                switch (unitSpinner.getSelectedItemPosition()) {
                    case 0: // days
                        // Calendar.add carries into the month and year, so 31 March plus 1 day
                        // gives 1 April.
                        result_cal.add(Calendar.DAY_OF_MONTH, multiplier);
                        break;
                    case 1: // weeks
                        // Adding to WEEK_OF_MONTH moves the date by whole 7-day weeks and carries
                        // across month ends.
                        result_cal.add(Calendar.WEEK_OF_MONTH, multiplier);
                        break;
                    case 2: // months
                        // Month arithmetic keeps the day of the month when it exists and otherwise
                        // clamps it, so 31 January plus 1 month gives the last day of February.
                        result_cal.add(Calendar.MONTH, multiplier);
                        break;
                }

                // Display result
                String result_text = "<font color=" + themeColors.getHighlightColor() + ">" + dateFormat.format(result_cal.getTime()) + "</font>";
                // The result uses the same dateFormat as the input and is colored with the theme's
                // highlight color through a font tag.
                resultView.setText(HtmlHelper.fromHtml(result_text));
            } catch (ParseException pe) {
            }
        }
    }
}
