/*
 * Computes the span between a start date and an end date picked from a date dialog. It shows the
 * span as years, months and days, plus totals in months, weeks, days, hours, minutes and seconds.
 * showDatePickerDialog records which button opened the picker, onDateChosen writes the chosen date
 * into the matching field, and updateDifference parses both fields and renders an HTML result.
 * Both fields use one DateFormat for showing and parsing dates, and the button id survives
 * recreation through the saved instance state. The screen also applies the stored theme and number
 * format, loads a banner ad and toggles itself in the favorites list.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Age extends AppCompatActivity implements DatePickerFragment.DateSelectedListener {
    /**
     * The methods look these fields up again with findViewById before they use them.
     */
    EditText startDateField, endDateField;
    TextView resultView;
    ThemeColors themeHelper;
    /**
     * Holds the id of the button that last opened the picker, and it picks the field that
     * onDateChosen fills.
     */
    int pickedButtonId;
    /**
     * One default-locale date format both shows and parses field text, so any text it wrote parses
     * back. Text written in another style throws ParseException.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();
    NumberFormatter numberFormatter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An open date picker comes back after a rotation; the saved id tells onDateChosen which
        // field the date fills.
        if (savedInstanceState != null) pickedButtonId = savedInstanceState.getInt("pickedButtonId");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Format "0" uses NumberFormatter's no-argument constructor, "1" uses English for India
        // and "2" uses US. This only affects the numbers that updateDifference passes through
        // numberFormatter.
        switch (sharedPref.getString("format", "0")) {
            case "0": numberFormatter = new NumberFormatter(); break;
            case "1": numberFormatter = new NumberFormatter(new Locale("en", "in")); break;
            case "2": numberFormatter = new NumberFormatter(Locale.US); break;
        }
        // Theme choice works as in the other converter screens: "1" and "3" give the dark style,
        // and everything else gives the classic one. setTheme runs before setContentView.
        switch (sharedPref.getString("theme", "0")) {
            case "0": themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); setTheme(R.style.AppTheme);break;
            case "1": themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK); setTheme(R.style.AppThemeDark); break;
            case "3": themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK); setTheme(R.style.AppThemeDark); break;
            default: themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_age);
        FrameLayout adContainerView = findViewById(R.id.adView);
        util.AdBannerLoader adLoader = new util.AdBannerLoader(this, adContainerView);
        adLoader.load();
        endDateField = findViewById(R.id.end_date_field);
        // The end date starts as today, so picking only a start date gives the age as of today.
        endDateField.setText(dateFormat.format(new Date()));
        resultView = findViewById(R.id.result);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Reads the same newline-joined "fav_list_debug" list to choose the filled or empty heart.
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
        // Toggles this screen's simple name in the favorites list and switches the heart icon to
        // match.
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences fav_prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String fl = fav_prefs.getString("fav_list_debug", null);
            String current_menu_name = this.getClass().getSimpleName();
            String fav_output = "";
            if (fl != null) {
                String[] fv_list = fl.split("\n");
                if (Arrays.asList(fv_list).contains(current_menu_name)) {
                    for (int i = 0; i < fv_list.length; i++) {
                        if (!fv_list[i].equals(current_menu_name))
                            fav_output = fav_output + fv_list[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.favoriteRemoved),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.heart_not_filled);
                } else {
                    fav_output = fl + "\n" + current_menu_name;
                    Toast.makeText(getApplicationContext(), getString(R.string.favoriteAdded),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.heart_filled);
                }
            } else {
                fav_output = fav_output + current_menu_name;
                Toast.makeText(getApplicationContext(), getString(R.string.favoriteAdded),Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.heart_filled);
            }
            // trim removes the trailing newline left by removal, and an empty list is stored as
            // null, which removes the key.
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
        long noad_until_val = saved_data_prefs.getLong("noad_until", 0L);
        // the ad banner stays hidden while the ad-free period has not run out
        if (
                (noad_until_val == 0) ||
                        ((double) (noad_until_val - System.currentTimeMillis())/(1000 * 60 * 60)) < 0.0
        ) {
            // A zero or past noad_until time shows the banner, and a future one hides it. Dividing
            // to hours does not change the sign.
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        super.onResume();
    }
    /**
     * Opens the picker on the date already in the chosen field, or on today when that text does
     * not parse. A view id that matches neither date button also opens on today.
     */
    public void showDatePickerDialog(View view) {
        pickedButtonId = view.getId();
        final Calendar calendar = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.start_date_butn:
                startDateField = findViewById(R.id.start_date_field);
                try {
                    calendar.setTime(dateFormat.parse(startDateField.getText().toString()));
                } catch (ParseException e) {
                    // unreadable date: the picker opens on today
                }
                break;
            case R.id.end_date_butn:
                endDateField = findViewById(R.id.end_date_field);
                try {
                    calendar.setTime(dateFormat.parse(endDateField.getText().toString()));
                } catch (ParseException e) {
                    // unreadable date: the picker opens on today
                }
                break;
        }
        // Calendar.MONTH counts from zero, so January is 0, and the picker receives the month in
        // that form.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerFragment datePicker = DatePickerFragment.newInstance(this, new int[]{year, month, day});
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id so onCreate can restore it when a picker that lived through recreation
        // reports its date.
        outState.putInt("pickedButtonId", pickedButtonId);
    }

    @Override
    public void onDateChosen(Date date) {
        // The chosen date goes into the field named by pickedButtonId. If the id matches neither
        // button, no field changes, but the result is still recomputed.
        String dateStr = dateFormat.format(date);
        switch (pickedButtonId) {
            case R.id.start_date_butn:
                startDateField = findViewById(R.id.start_date_field);
                startDateField.setText(dateStr);
                break;
            case R.id.end_date_butn:
                endDateField = findViewById(R.id.end_date_field);
                endDateField.setText(dateStr);
                break;
        }
        updateDifference();
    }
    /**
     * Runs only when both fields hold text. A parse failure and an end date before the start date
     * both show start_end_err in the error color.
     */
    public void updateDifference() {
        startDateField = findViewById(R.id.start_date_field);
        endDateField = findViewById(R.id.end_date_field);
        if(startDateField.getText().toString().length() > 0 && endDateField.getText().toString().length() > 0) {
            try {
                Date start = dateFormat.parse(startDateField.getText().toString());
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(start);
                Date end = dateFormat.parse(endDateField.getText().toString());
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                String ans = "";
                long days;
                if(endCal.getTimeInMillis() >= startCal.getTimeInMillis()) {
                    // Years drop by one when the end month comes earlier in the year than the
                    // start month. Days are handled further down.
                    int y = endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR);
                    if (endCal.get(Calendar.MONTH) < startCal.get(Calendar.MONTH)) {
                        y--;
                    }
                    // When the end month is earlier, months wrap past December. Start April (3)
                    // and end February (1) give (12 - 4) + 2 = 10.
                    int m = endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH);
                    if (endCal.get(Calendar.MONTH) < startCal.get(Calendar.MONTH)) {
                        m = (12 - (startCal.get(Calendar.MONTH) + 1)) + (endCal.get(Calendar.MONTH) + 1);
                    }
                    // the month before the end date, for borrowing days
                    Calendar tempEndCal = (Calendar) endCal.clone();
                    // Day 1 is set before the month steps back so a lenient Calendar does not roll
                    // a date such as March 31 forward into early March when moved to February.
                    tempEndCal.set(Calendar.DAY_OF_MONTH, 1);
                    if (tempEndCal.get(Calendar.MONTH) == Calendar.JANUARY) {
                        tempEndCal.set(Calendar.MONTH, Calendar.DECEMBER);
                        tempEndCal.set(Calendar.YEAR, tempEndCal.get(Calendar.YEAR) - 1);
                    } else {
                        tempEndCal.set(Calendar.MONTH, tempEndCal.get(Calendar.MONTH) - 1);
                    }
                    // When the end day is earlier, the days left in the previous month after the
                    // start day are borrowed. Math.max keeps a start day past that month's length
                    // from giving a negative count. From 2000-03-31 to 2024-02-15 this gives
                    // max(0, 31 - 31) + 15 = 15 days, using January 2024.
                    int d = endCal.get(Calendar.DAY_OF_MONTH) - startCal.get(Calendar.DAY_OF_MONTH);
                    if (endCal.get(Calendar.DAY_OF_MONTH) < startCal.get(Calendar.DAY_OF_MONTH)) {
                        d = Math.max(0, tempEndCal.getActualMaximum(Calendar.DAY_OF_MONTH)
                                - startCal.get(Calendar.DAY_OF_MONTH))
                                + endCal.get(Calendar.DAY_OF_MONTH);
                    }
                    // Borrowing days costs one month. If that makes m negative, it wraps to 11 and
                    // one more year is taken off. From 2000-03-20 to 2024-03-10, y is 24, m is 0
                    // and d is (29 - 20) + 10 = 19 using February 2024. Then m = -1 becomes 11 and
                    // y becomes 23, so the result is 23 years 11 months 19 days.
                    if (endCal.get(Calendar.DAY_OF_MONTH) < startCal.get(Calendar.DAY_OF_MONTH)) {
                        m = m - 1;
                    }
                    if (m < 0) {
                        m = 11;
                        y--;
                    }
                    ans = "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.y_m_d)+": </font>" +
                            numberFormatter.format(y)+" "+getString(R.string.years).toLowerCase() + " " +
                            m+" "+getString(R.string.months).toLowerCase() + " " +
                            d+" "+getString(R.string.days).toLowerCase()+
                            "<br>";
                    // m is reused for the total number of months. Leftover days are appended only
                    // when d > 0.
                    m = y*12+m;
                    ans = ans +
                            "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.total_months)+": </font>" + numberFormatter.format(m)+" "+getString(R.string.months).toLowerCase() +
                            ((d > 0) ? " " + d + " " + getString(R.string.days).toLowerCase() + "<br>" : "<br>");
                    // Whole days come from the millisecond difference, rounded past DST hours. 1000
                    // * 60 * 60 * 24 = 86,400,000, which fits in an int. Weeks are days / 7, and
                    // the leftover days % 7 is shown only when nonzero. Hours, minutes and seconds
                    // are multiples of this whole-day count.
                    days = Math.round((endCal.getTimeInMillis() - startCal.getTimeInMillis())/(1000 * 60 * 60 * 24d));
                    ans = ans +
                            "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.total_weeks)+": </font>" + numberFormatter.format(days/7)+" "+getString(R.string.weeks).toLowerCase() +
                            ((days % 7 > 0) ? " " + (days % 7) + " " + getString(R.string.days).toLowerCase() + "<br>" : "<br>") +
                            "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.total_days)+": </font>" + numberFormatter.format(days) + "<br>" +
                            "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.total_hours)+": </font>" + numberFormatter.format(days * 24) + " "+getString(R.string.hrs)+"<br>" +
                            "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.total_minutes)+": </font>" + numberFormatter.format(days * 60 * 24) + " "+getString(R.string.date_min)+"<br>" +
                            "<font color="+ themeHelper.getHighlightColor() +">"+getString(R.string.total_seconds)+": </font>" + numberFormatter.format((days * 60 * 60 * 24)) + " "+getString(R.string.date_sec)+"<br>";
                } else {
                    // An end date before the start date shows the same error text instead of a
                    // result.
                    ans = "<font color="+ themeHelper.getErrorColor() +" >"+ getString(R.string.start_end_err) + "</font>";
                }
                // The whole result is HTML with font color tags, and HtmlHelper.fromHtml turns it
                // into styled text.
                resultView.setText(util.HtmlHelper.fromHtml(ans));
            } catch (ParseException e) {
                resultView.setText(util.HtmlHelper.fromHtml("<font color="+ themeHelper.getErrorColor() +" >"+ getString(R.string.start_end_err) + "</font>"));
            }
        }
    }
}
