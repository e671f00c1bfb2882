/*
 * Takes a due date from a date picker and shows the conception date, 266 days before it. While
 * today lies within the 280 days ending on the due date, it also shows the current pregnancy age
 * in weeks and days. showDatePickerDialog records which view opened the picker and seeds the
 * picker from the text field. The callback onDateChosen writes the chosen date into the field and
 * calls updateResult, which parses that text again. selectedButtonId survives recreation through
 * the saved-instance bundle. The menu keeps a favourites list in shared preferences, and onResume
 * hides the ad view while a stored ad-free deadline is ahead.
 */
package com.bribevan.allinone;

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

public class BabyConceptionDate extends AppCompatActivity implements DatePickerFragment.DateSelectedListener{

    /**
     * The same locale-default date format writes picked dates into the field and parses them back
     * in updateResult and showDatePickerDialog, so the text round-trips.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Id of the view that last opened the picker. onDateChosen fills the field only when this is
     * the calendar image.
     */
    int selectedButtonId;
    TextView resultView;
    EditText dateInput;

    NumberFormatter numberFormatter;

    /**
     * Supplies the font colors for the result labels. onCreate chooses it from the theme
     * preference.
     */
    ThemeColors themeColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An open date picker comes back after a rotation; the saved id tells onDateChosen which
        // field the date fills.
        if (savedInstanceState != null) selectedButtonId = savedInstanceState.getInt("selectedButtonId");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String format = sharedPref.getString("format",  "0");
        String theme = sharedPref.getString("theme",  "0");

        switch(format){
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

        // Only theme "1" selects the dark style here; other values give the classic one. setTheme
        // runs before setContentView so the layout inflates with that style.
        switch(theme){
            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppDarkTheme);
                break;
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_baby_conception_date);


// AdMob banner
        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        // The request carries a content URL for the ad service; onResume decides whether the ad
        // view is shown.
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://calc-site.example/pregnancy-conception-date.php")
                .build();
        mAdView.loadAd(adRequest);
// AdMob banner end

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SharedPreferences pref = getSharedPreferences("favorites", 0); // 0 - for private mode
        String favString = pref.getString("fav_list_debug", null);

        String fileClassName = this.getClass().getSimpleName();

        // With no stored list, the star keeps the menu resource's icon. Menu item 0 is taken to be
        // that star.
        if (favString != null){
            List<String> favArray = Arrays.asList(favString.split("\n"));

            if (favArray.contains(fileClassName)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_yellow_24px);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.ic_star_border_white_24px);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences pref = getSharedPreferences("favorites", 0); // 0 - for private mode
        SharedPreferences.Editor editor;
        String favString = pref.getString("fav_list_debug", null);
        String fileClassName = this.getClass().getSimpleName();
        int id = item.getItemId();

        if (id == R.id.action_fav) {

            if (favString != null){
                String favStringNew = "";

                List<String> favArray = Arrays.asList(favString.split("\n"));

                if (favArray.contains(fileClassName)) {

                    String[] favListArray = favString.split("\n");

                    // Rebuilds the newline-separated list without this screen's name; the trailing
                    // newline is trimmed further down.
                    for (int i = 0; i < favListArray.length; i++){
                        if (!favListArray[i].equals(fileClassName)){
                            favStringNew += favListArray[i] + "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_border_white_24px);

                    favString = favStringNew;
                }
                else{
                    favString += "\n" + fileClassName;

                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_yellow_24px);
                }
            }
            else{
                favString = fileClassName;

                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_yellow_24px);
            }

            // An empty list is stored as null, which removes the key; otherwise trim drops the
            // trailing newline.
            if (favString.equals("")){
                favString = null;
            }
            else{
                favString = favString.trim();
            }

            editor = pref.edit();
            editor.putString("fav_list_debug", favString);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){//AdMob

        SharedPreferences pref = getSharedPreferences("saved_data", 0); // 0 - for private mode
        Long showAdTime = pref.getLong("noad_until", 0);


        // "noad_until" is an epoch time in milliseconds and is 0 when never set. The ad view is
        // hidden only while that time has not yet passed.
        if (showAdTime == 0){
            findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
        }
        else{
            Long millisecondsLeft = showAdTime - System.currentTimeMillis();

            double hoursLeft = millisecondsLeft / (1000.0 * 60 * 60);//converting to hour

            if (hoursLeft < 0.0) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
            }
            else{

                findViewById(R.id.ad_view).setVisibility(View.GONE);
            }
        }

        super.onResume();
    }


    public void showDatePickerDialog(View v) {

        // Stored before the picker opens, because onDateChosen arrives later and must know which
        // field to fill.
        selectedButtonId = v.getId();

        final Calendar calendar = Calendar.getInstance();

        // Only the calendar image seeds the picker from the text field; any other view starts it
        // at today.
        if (selectedButtonId == R.id.date_input_calendar_image){
            dateInput = (EditText) findViewById(R.id.add_date_edit_text);

            try {
                calendar.setTime(dateFormat.parse(dateInput.getText().toString()));
            }
            catch (ParseException e) {
                //the picker starts at today's date when the field can't be parsed
            }

        }

        // Year, zero-based month and day are passed to the fragment in that order, taken straight
        // from Calendar.
        DatePickerFragment.newInstance(this, new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)}).show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a picker restored after recreation still fills the right field.
        outState.putInt("selectedButtonId", selectedButtonId);
    }

    @Override
    public void onDateChosen(Date date) {
        if (selectedButtonId == R.id.date_input_calendar_image){
            dateInput = (EditText) findViewById(R.id.add_date_edit_text);
            dateInput.setText(dateFormat.format(date));
        }

        updateResult();
    }

    public void updateResult(){
        resultView = (TextView) findViewById(R.id.result_display);
        dateInput = (EditText) findViewById(R.id.add_date_edit_text);

        Date startDate;

        long currentTimeInMillis;

        //getting current time in milliseconds
        currentTimeInMillis = Calendar.getInstance().getTimeInMillis();

        //getting date in string and parsing it into date
        try {
            // A field the format can't parse throws ParseException and skips every step below.
            startDate = dateFormat.parse(dateInput.getText().toString());

            Calendar calendar = Calendar.getInstance();

            //setting date to calender
            calendar.setTime(startDate);

            //the entered date is the due date, where the pregnancy ends
            long endDateInMilliseconds = calendar.getTimeInMillis();

            //going back 40 weeks from the due date
            calendar.add(Calendar.WEEK_OF_MONTH, -40);

            //conception is counted two weeks after that
            calendar.add(Calendar.DAY_OF_MONTH, 14);

            // The calendar now stands 280 − 14 = 266 days before the due date, which is the
            // conception date shown.
            Date result = calendar.getTime();

            //back to the start of the pregnancy
            calendar.add(Calendar.DAY_OF_MONTH, -14);

            // The label takes the highlight color, and the date uses the same dateFormat as the
            // field. The trailing <br> puts any age line on its own line.
            String totalAge = "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.conception_date)
                    + ": </font>" + dateFormat.format(result) + "<br>";

            //pregnancy age is added only while the current date lies between
            // the start of the pregnancy and the due date
            if (currentTimeInMillis >= calendar.getTimeInMillis() && currentTimeInMillis <= endDateInMilliseconds) {

                long weeks;
                long days;

                // Whole weeks since the start, which lies 280 days before the due date. The
                // difference is divided by 604,800,000 ms per week, e.g. 100 days gives 14 weeks.
                // That int product stays below 2^31.
                weeks = (currentTimeInMillis - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24 * 7);

                // The leftover milliseconds divided by 86,400,000 ms per day give the remaining
                // days, e.g. 100 days leaves 2.
                days = ((currentTimeInMillis - calendar.getTimeInMillis()) % (1000 * 60 * 60 * 24 * 7)) / (1000 * 60 * 60 * 24);

                // On the start day itself both values are zero, so the age line is left out.
                if (weeks > 0 || days > 0){

                    String age = getString(R.string.pregnancy_age);
                    String week = getString(R.string.week).toLowerCase();
                    String day = getString(R.string.day).toLowerCase();

                    // The unit words are resource strings lowercased and used without plural
                    // forms.
                    totalAge += "<font color=" + themeColors.getHighlightColor() + ">" + age + ": </font>" + weeks + " " + week + " " + days + " " + day;
                }
            }

            // The view text changes only after a successful parse.
            resultView.setText(HtmlHelper.fromHtml(totalAge));

        } catch (ParseException e) {
            //the result is left unchanged when the date can't be parsed
        }
    }
}
