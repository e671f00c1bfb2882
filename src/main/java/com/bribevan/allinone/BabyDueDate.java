/*
 * Takes a start date from a date picker and shows the conception date, 14 days later, and the due
 * date. The due date is found by adding one year, subtracting three months and adding seven days.
 * While today lies on or after the start and before the due date, the current pregnancy age in
 * weeks and days is added. showDatePickerDialog records which view opened the picker and seeds it
 * from the field. onDateChosen writes the picked date into the field and calls updateResult, which
 * parses it again. The menu toggles a favourites entry, and onResume hides the ad view during a
 * stored ad-free period.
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

public class BabyDueDate extends AppCompatActivity implements DatePickerFragment.DateSelectedListener{

    /**
     * One locale-default format both fills the field from the picker and parses it back, so the
     * text round-trips.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Id of the view that opened the picker. It is kept across recreation so onDateChosen fills
     * the right field.
     */
    int selectedButtonId;
    TextView resultView;
    EditText dateInput;

    NumberFormatter numberFormatter;

    /**
     * Supplies the highlight color for the result labels, chosen from the theme preference.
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

        // Only theme "1" gives the dark style here. setTheme precedes setContentView so the layout
        // inflates with it.
        switch(theme){
            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppDarkTheme);
                break;
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_baby_due_date);


// AdMob banner
        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        // The request carries a content URL for the ad service, and onResume decides whether the
        // ad view is shown.
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://calc-site.example/pregnancy-date.php")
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

                    // Rebuilds the list without this screen, e.g. "A\nBabyDueDate\nC" becomes
                    // "A\nC\n" before trimming.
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
                    // Adds this screen after a newline, e.g. "A" becomes "A\nBabyDueDate".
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

            // An empty list is saved as null, which removes the key, so the menu later sees no
            // favourites.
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
        // A stored value of 0 means no ad-free period was set. Otherwise the ad view stays hidden
        // until that epoch-millisecond time passes.
        Long showAdTime = pref.getLong("noad_until", 0);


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

        // Recorded before the picker opens, because the chosen date arrives later through
        // onDateChosen.
        selectedButtonId = v.getId();

        final Calendar calendar = Calendar.getInstance();

        // Only the calendar image seeds the picker from the field; other views start it at today.
        if (selectedButtonId == R.id.date_input_calendar_image){
            dateInput = (EditText) findViewById(R.id.add_date_edit_text);

            try {
                calendar.setTime(dateFormat.parse(dateInput.getText().toString()));
            }
            catch (ParseException e) {
                //the picker starts at today's date when the field can't be parsed
            }

        }

        DatePickerFragment.newInstance(this, new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)}).show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a picker that reappears after recreation still fills the date field.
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

            //getting the time of the start date in milliseconds
            long startDateInMilliseconds = calendar.getTimeInMillis();

            //conception is counted two weeks after the start date
            calendar.add(Calendar.DAY_OF_MONTH, 14);

            // The conception date is the start date plus 14 days.
            Date result = calendar.getTime();

            //resetting the time
            calendar.add(Calendar.DAY_OF_MONTH, -14);

            //adding one year
            calendar.add(Calendar.YEAR, 1);

            //subtracting three months
            calendar.add(Calendar.MONTH, -3);

            //adding 7 days
            calendar.add(Calendar.DAY_OF_MONTH, 7);

            // Adding one year and subtracting three months nets nine months, and then 7 days are
            // added, e.g. a start on the 10th gives a due date on the 17th nine months later.
            // Calendar.add clamps the day when a month change lands in a shorter month, so a start
            // on the 31st that reaches a 30-day month becomes the 30th before the 7 days are
            // added.
            Date dueDate = calendar.getTime();

            // Both labels take the highlight color, and both dates use the same dateFormat as the
            // field. Each line ends in <br>.
            String totalAge = "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.conception_date)
                    + ": </font>" + dateFormat.format(result) + "<br>"
                    + "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.due_date)
                    + ": </font>" + dateFormat.format(dueDate) + "<br>";

            //pregnancy age is added only while the current date lies between
            // the start date and the due date
            if (currentTimeInMillis < calendar.getTimeInMillis() && currentTimeInMillis >= startDateInMilliseconds) {

                // At this point calendar holds the due date. The range check includes the start
                // day and excludes the due date itself.
                long weeks;
                long days;

                // Whole weeks since the start, at 604,800,000 ms per week, e.g. 45 days gives 6
                // weeks.
                weeks = (currentTimeInMillis - startDateInMilliseconds) / (1000 * 60 * 60 * 24 * 7);

                // The remainder in days at 86,400,000 ms each, e.g. 45 days leaves 3.
                days = ((currentTimeInMillis -  startDateInMilliseconds) % (1000 * 60 * 60 * 24 * 7)) / (1000 * 60 * 60 * 24);

                // On the start day both values are zero, so no age line is added.
                if (weeks > 0 || days > 0){

                    String age = getString(R.string.pregnancy_age);
                    String week = getString(R.string.week).toLowerCase();
                    String day = getString(R.string.day).toLowerCase();

                    // The unit words are lowercased resource strings used without plural forms.
                    totalAge += "<font color=" + themeColors.getHighlightColor() + ">" + age + ": </font>" + weeks + " " + week + " " + days + " " + day;
                }

                resultView.setText(HtmlHelper.fromHtml(totalAge));
            }
            else{
                // Outside the range, only the conception and due dates are shown.
                resultView.setText(HtmlHelper.fromHtml(totalAge));
            }

        } catch (ParseException e) {
            //the result is left unchanged when the date can't be parsed
        }
    }
}
