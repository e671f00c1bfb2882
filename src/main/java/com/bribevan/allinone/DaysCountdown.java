/*
 * Shows how many whole days remain until a date the user picks. onCreate reads the number-format
 * and theme preferences, applies the theme before inflating the layout and requests a banner ad,
 * and onResume hides that banner while a stored no-ad deadline lies in the future. A button calls
 * showDatePickerDialog, which remembers the clicked view id and opens DatePickerFragment on the
 * date already in the field. The fragment answers through onDateChosen, which writes the formatted
 * date into the field and then calls refreshDaysLeft. The menu star adds or removes this class's
 * simple name in a newline-separated favorites list kept in shared preferences.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

/**
 * Counts days left until a chosen date
 */
public class DaysCountdown extends AppCompatActivity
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
     * Displays result
     */
    TextView resultView;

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
        // The "format" preference picks the locale for numberFormatter: "0" uses the default
        // constructor, "1" English-India and "2" US.
        String format = prefs.getString("format", "0");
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
        // Only "1" selects the dark style and every other value falls to the classic one; setTheme
        // has to run before setContentView so the inflated views take the style.
        switch (theme) {
            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Dark);
                break;
            case "0":
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Classic);
                break;
        }
        setContentView(R.layout.activity_days_countdown);

        // The banner is requested on every create, and onResume separately decides whether it is
        // visible.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder()
            .setContentUrl("http://calculator.example/days-countdown.php")
            .build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
            // Toggles this activity in the favorites list. Example: with "A\nDaysCountdown\nB"
            // saved the name is present, so the loop rebuilds "A\nB\n", which the trim below turns
            // into "A\nB"; with only "A" saved the name is appended, giving "A\nDaysCountdown".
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

            // Removing the only entry leaves an empty string, which is stored as null so the key
            // reads back absent and matches the null checks here and in onCreateOptionsMenu.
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
        // noad_until is a wall-clock time in milliseconds, and 0 means none was stored. Example: a
        // value two hours ahead gives hoursLeft 2.0 and hides the banner; once that time passes
        // hoursLeft turns negative and the banner shows again.
        long noAdUntil = sPref.getLong("noad_until", 0L);
        long now = System.currentTimeMillis();
        double hoursLeft = (noAdUntil - now) / 3600000.0d;
        if (noAdUntil == 0L || hoursLeft < 0.d) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Show date picker dialog
     *
     * @param view the clicked view
     */
    public void showDatePickerDialog(View view) {
        // The id is kept so onDateChosen knows which field the answer belongs to, and
        // onSaveInstanceState carries it across rotation.
        clickedViewId = view.getId();

        DatePickerFragment newFragment;
        // Starts at today and is replaced by the field's date when the field parses; empty or
        // unparsable text opens the picker on today.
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

    /**
     * Handles DateSelectedListener event
     *
     * @param d Chosen date
     */
    @Override
    public void onDateChosen(Date d) {
        if (clickedViewId == R.id.iDateButton) {
            dateInput = (EditText) findViewById(R.id.iDate);
            // Formatting with the same dateFormat that refreshDaysLeft and showDatePickerDialog
            // parse with lets the text read back as the same day.
            dateInput.setText(dateFormat.format(d));
        }

        refreshDaysLeft();
    }

    /**
     * Calculates difference between two dates
     */
    public void refreshDaysLeft() {
        // Get controls
        resultView = (TextView) findViewById(R.id.dcResult);
        dateInput = (EditText) findViewById(R.id.iDate);

        // Input text
        String input = dateInput.getText().toString();

        // An empty field leaves the previous result on screen, and text that fails to parse is
        // ignored the same way by the empty catch.
        if (input.length() > 0) {
            try {
                Date input_date = dateFormat.parse(dateInput.getText().toString());
                Calendar fut_cal = Calendar.getInstance();
                // The parsed text holds only a date, so the calendar stands at midnight at the
                // start of that day.
                fut_cal.setTime(input_date);

                // Proceed to result only if input is in the future
                Calendar now_cal = Calendar.getInstance();
                String result_text = "";
                // Because the target is midnight and now is the current instant, picking today's
                // date already counts as past and shows the error text.
                if (fut_cal.getTimeInMillis() >= now_cal.getTimeInMillis()) {
                    // Partial days round up. Example: at noon, tomorrow's midnight is 12 hours
                    // away, 12/24 = 0.5, and ceil gives 1; a date two days ahead at noon gives
                    // 1.5, shown as 2.
                    long diff = (long) Math.ceil((fut_cal.getTimeInMillis() - now_cal.getTimeInMillis()) / 86400000d);
                    // The theme's color values go into a font tag, and HtmlHelper.fromHtml turns
                    // the markup into styled text for the view.
                    result_text = "<font color=" + themeColors.getHighlightColor() + ">" +
                        getString(R.string.dc_result, diff) + "</font>";
                } else {
                    result_text = "<font color=" + themeColors.getErrorColor() + " >" +
                        getString((R.string.dc_from_future)) + "</font>";
                }

                resultView.setText(HtmlHelper.fromHtml(result_text));
            } catch (ParseException pe) {
            }
        }
    }
}
