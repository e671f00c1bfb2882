/*
 * Computes the span between two dates the user picks and shows it as years, months and days, total
 * months, total weeks and total days. Each pick button opens DatePickerFragment seeded with the
 * date already in its field. onDateChosen writes the chosen date back as text and calls
 * updateDifference, which also reruns when the add-day checkbox is clicked. pickerTargetId links a
 * button tap to that callback and survives recreation through the saved instance state. The
 * options menu toggles this class in the newline-separated favorites list, and onResume shows the
 * ad banner unless a stored no-ad deadline is still ahead.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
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
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class DateInterval extends AppCompatActivity implements DatePickerFragment.DateSelectedListener {
/**
 * Default-style date format for the device locale; field text is written and parsed with it, so
 * text in any other form does not count as a date.
 */
DateFormat dateFormat = DateFormat.getDateInstance();
EditText fromField, toField;
NumberFormatter formatter;
TextView resultView;
ThemeColors theme;
CheckBox addDayCheck;
/**
 * Id of the pick button tapped last; it decides which field onDateChosen fills.
 */
int pickerTargetId;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An open date picker comes back after a rotation; the saved id tells onDateChosen which
    // field the date fills.
    if (savedInstanceState != null) pickerTargetId = savedInstanceState.getInt("pickerTargetId");
 
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
    // "0" uses the device default, "1" English/India and "2" US; the formatter prints the counts
    // in the result.
    switch (p.getString("format", "0")) {
    case "0": formatter = new NumberFormatter(); break;
    case "1": formatter = new NumberFormatter(new Locale("en", "in")); break;
    case "2": formatter = new NumberFormatter(Locale.US); break;
    }
    // "1" and "3" choose the dark style and everything else the classic one, set before the layout
    // is inflated.
    switch (p.getString("theme", "0")) {
    case "1":
    case "3":
        theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
        setTheme(R.style.CalculatorDarkTheme);
        break;
    default:
        theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
        setTheme(R.style.CalculatorBaseTheme);
        break;
    }
    setContentView(R.layout.activity_date_interval);
    new AdBannerLoader(this, (FrameLayout) findViewById(R.id.banner)).load();
    addDayCheck = (CheckBox) findViewById(R.id.addDayCheck);
    // Toggling the box recomputes at once, adding or dropping the extra day.
    addDayCheck.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateDifference();
        }
    });
}
 
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.favorite_menu, menu);
 
    // The icon reflects whether this class's name is in the stored newline-separated favorites
    // list; with no list, the inflated icon stays.
    SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
    String fav_list_debug = favPref.getString("fav_list_debug", null);
    String className = getClass().getSimpleName();
    if (fav_list_debug != null) {
        List<String> fav_list = Arrays.asList(fav_list_debug.split("\n"));
        if (fav_list.contains(className)) {
            menu.getItem(0).setIcon(R.drawable.showkeyboard);
        } else {
            menu.getItem(0).setIcon(R.drawable.hidekeyboard);
        }
    }
    return true;
}
 
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.favorites:
        // Removes this class from the list if present, appends it otherwise, or starts the list
        // with it; an empty result is stored as null, which removes the key.
        SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav_list_debug = favPref.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();
        if (fav_list_debug != null) {
            String[] favStrings = fav_list_debug.split("\n");
            List<String> fav_list = Arrays.asList(favStrings);
            if (fav_list.contains(className)) {
                String fav_list_new="";
                for (int i = 0; i < favStrings.length; i++) {
                    if (!favStrings[i].equals(className))
                        fav_list_new += favStrings[i] + "\n";
                }
                fav_list_debug = fav_list_new;
                Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.hidekeyboard);
            } else {
                fav_list_debug += "\n" + className;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.showkeyboard);
            }
        } else {
            fav_list_debug = className;
            Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            item.setIcon(R.drawable.showkeyboard);
        }
         
        if (!fav_list_debug.equals("")) fav_list_debug = fav_list_debug.trim(); else fav_list_debug = null;
        SharedPreferences.Editor editor = favPref.edit();
        editor.putString("fav_list_debug", fav_list_debug);
        editor.commit();
        return true;
    default:
        return super.onOptionsItemSelected(item);
    }
}
 
@Override
public void onResume() {
    SharedPreferences previouslyEncryptedPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
    // A zero timestamp means no deadline, so the banner shows; otherwise it hides only while the
    // deadline in milliseconds is still ahead.
    long no_ad_until=previouslyEncryptedPrefs.getLong("noad_until", 0);
    if (no_ad_until!=0)
    {
        double remaining=(no_ad_until-System.currentTimeMillis())/(3600.0*1000.0);
        if (remaining<0.0)
            findViewById(R.id.banner).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.banner).setVisibility(View.GONE);
    } else
        findViewById(R.id.banner).setVisibility(View.VISIBLE);
 
    super.onResume();
}
 
/**
 * The picker starts on today, or on the date in the target field when its text parses; a parse
 * failure is ignored and leaves today. The month passed on is Calendar's 0-based value.
 */
public void showDatePickerDialog(View v) {
 
    pickerTargetId = v.getId();
    Calendar date = Calendar.getInstance();
    switch (pickerTargetId) {
    case R.id.pickFromDate:
        fromField = (EditText) findViewById(R.id.fromDate);
        try {
            date.setTime(dateFormat.parse(fromField.getText().toString()));
        } catch (ParseException e) {
        }
        break;
    case R.id.pickToDate:
        toField = (EditText) findViewById(R.id.toDate);
        try {
            date.setTime(dateFormat.parse(toField.getText().toString()));
        } catch (ParseException e) {
        }
        break;
    }
    DatePickerFragment.newInstance(this, new int[]{date.get(Calendar.YEAR), date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)}).show(getSupportFragmentManager(), "datePicker");
}
 
@Override
protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("pickerTargetId", pickerTargetId);
}

@Override
public void onDateChosen(Date date) {
     
    // Ids other than the two pick buttons leave both fields untouched, but the difference is still
    // recalculated.
    String dateString = dateFormat.format(date);
    switch (pickerTargetId) {
    case R.id.pickFromDate:
        fromField = (EditText) findViewById(R.id.fromDate);
        fromField.setText(dateString);
        break;
    case R.id.pickToDate:
        toField = (EditText) findViewById(R.id.toDate);
        toField.setText(dateString);
        break;
    }
    updateDifference();
}
 
public void updateDifference() {
 
    // The views are looked up on every call because the checkbox can run this before any pick has
    // assigned the fields.
    resultView = (TextView) findViewById(R.id.resultView);
    fromField = (EditText) findViewById(R.id.fromDate);
    toField = (EditText) findViewById(R.id.toDate);
    // Nothing changes until both fields hold text; unparseable text is caught below, and the
    // previous result stays shown.
    if (fromField.getText().toString().length() > 0 && toField.getText().toString().length() > 0) {
        try {
            Calendar fTime = null, sTime = null;
            Date date = dateFormat.parse(fromField.getText().toString());
            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(date);
             
            date = dateFormat.parse(toField.getText().toString());
            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(date);
             
            // The later date always goes to fTime. With the box checked it moves one day forward
            // so both ends are counted: equal dates give 0 days, or 1 day when checked. The extra
            // day also flows into the week and day totals.
            if (toCalendar.getTimeInMillis() >= fromCalendar.getTimeInMillis()) {// fTime holds the later date
                fTime = toCalendar;
                sTime = fromCalendar;
                if (addDayCheck.isChecked()) fTime.add(Calendar.DAY_OF_MONTH, 1);// add additional day
            } else {
                fTime = fromCalendar;
                sTime = toCalendar;
                if (addDayCheck.isChecked()) fTime.add(Calendar.DAY_OF_MONTH, 1);// add additional day
            }
             
            // Whole years drop by one when the later date's month comes earlier in the year;
            // months then borrow 12, giving 12 - sMonth + fMonth.
            int years = fTime.get(Calendar.MONTH) < sTime.get(Calendar.MONTH) ? fTime.get(Calendar.YEAR)
                    - sTime.get(Calendar.YEAR) - 1 : fTime.get(Calendar.YEAR)
                    - sTime.get(Calendar.YEAR);
            int months = fTime.get(Calendar.MONTH) < sTime.get(Calendar.MONTH) ? (12 - (sTime
                    .get(Calendar.MONTH) + 1)) + (fTime.get(Calendar.MONTH) + 1) : (fTime
                    .get(Calendar.MONTH) + 1) - (sTime.get(Calendar.MONTH) + 1);
             
            // First day of the month before fTime's month, with January wrapping to December of
            // the previous year; its length is what a day borrow adds.
            Calendar fromCalClone = (Calendar) fTime.clone();
            fromCalClone.set(Calendar.DATE, 1);
            if (fromCalClone.get(Calendar.MONTH) == Calendar.JANUARY) {
                fromCalClone.set(Calendar.MONTH, Calendar.DECEMBER);
                fromCalClone.set(Calendar.YEAR, fromCalClone.get(Calendar.YEAR) - 1);
            } else {
                fromCalClone.set(Calendar.MONTH, fromCalClone.get(Calendar.MONTH) - 1);
            }
            // Example: 31 March to 1 May of the same year gives 2 months. April has 30 days and 1
            // < 31, so days = max(0, 30 - 31) + 1 = 1, and months drops to 1: 0 years, 1 month, 1
            // day.
            int days = fTime.get(Calendar.DATE) < sTime.get(Calendar.DATE) ? Math.max(0, fromCalClone
                    .getActualMaximum(Calendar.DAY_OF_MONTH) - sTime.get(Calendar.DATE)) + fTime
                    .get(Calendar.DATE) : (fTime.get(Calendar.DATE)) - (sTime.get(Calendar.DATE));
            months = fTime.get(Calendar.DATE) < sTime.get(Calendar.DATE) ? months - 1 : months;
            // A borrow from zero months yields -1, which becomes 11 months with one year less.
            // Example: 20 May to 10 May of the next year gives years 1, months 0 and days 30 - 20
            // + 10 = 20; months goes to -1, so the result is 0 years, 11 months, 20 days.
            years = months < 0 ? years - 1 : years;
            months = months < 0 ? 11 : months;
            years = years < 0 ? 0 : years;
 
            // Each label is wrapped in a font tag with the theme's highlight colour, and the
            // markup is turned into styled text by HtmlHelper.fromHtml.
            String text = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.age) + ": </font>"
                    + formatter.format(years) + " " + getString(R.string.years).toLowerCase() + " " + months + " "
                    + getString(R.string.months).toLowerCase() + " " + days + " "
                    + getString(R.string.days).toLowerCase() + "<br>";
             
            int totalMonths = months+years*12;
             
            text = text + "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.total_months) + ": </font>"+ formatter.format(totalMonths) +" "+getString(R.string.months).toLowerCase();
            // Leftover days are appended only when positive.
            if (days > 0) text += " "+days + " " + getString(R.string.days).toLowerCase() + "<br>"; else text += "<br>";
            // Whole days from the millisecond gap divided by 86,400,000, rounded so that a
            // daylight-saving hour does not drop a day.
            long remainDays = Math.round((fTime.getTimeInMillis() - sTime.getTimeInMillis()) / (24 * 60 * 60 * 1000d));
            // Example: 20 days shows as 2 weeks 6 days, and the day part is left off when the
            // remainder is zero.
            text += "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.total_weeks) + ": </font>"
                    + formatter.format(remainDays / 7) + " "+ getString(R.string.weeks).toLowerCase();
            if (remainDays % 7 > 0) text += " " + remainDays%7 + " "+getString(R.string.days).toLowerCase() + "<br>"; else text += "<br>";
            text += "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.total_days) + ": </font>"
                    + formatter.format(remainDays) + "<br>";
            resultView.setText(HtmlHelper.fromHtml(text));
        } catch (ParseException e) {
        }
    }
}
}
