/*
 * Predicts the next twelve period start dates from a start date and a cycle length, shows them as
 * HTML in a result view, and lets the user pick the start date from a date picker dialog.
 * showDatePickerDialog records which button opened the picker. onDateChosen uses that id to write
 * the chosen date into the start field, with the same DateFormat that calculateCycle later parses.
 * onCreate applies the theme from the default preferences before inflating the layout and keeps
 * the matching ThemeColors for the result markup. The options menu toggles this screen's name in a
 * newline-separated favorites list, and onResume hides the ad until a stored time has passed.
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
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import util.HtmlHelper;

public class MenstrualCycle extends AppCompatActivity implements DatePickerFragment.DateSelectedListener {

    TextView resultView;
    EditText startDateField, cycleLengthField;
    ThemeColors themeColors;
    /**
     * Default-style format for the default locale; the same instance formats picked dates into the
     * field and parses them back, so the two stay in step.
     */
    DateFormat dateFormat =
            DateFormat.getDateInstance();
    /**
     * View id of the button that last opened the date picker; it survives recreation through
     * onSaveInstanceState.
     */
    int selectedDateButtonId;

    /**
     * Called from the layout with the tapped view. Views are looked up again on each call, and
     * both fields must be non-empty or only the wrong-input message is shown.
     */
    public void calculateCycle(View v) {

        HtmlHelper.hideKeyboard(this);
        String html ;
        resultView = (TextView) findViewById(R.id.resultText);
        startDateField = (EditText) findViewById(R.id.startDateField);
        cycleLengthField = (EditText) findViewById(R.id.cycle_length);

        if (startDateField.getText().toString().length() > 0 && cycleLengthField.getText().toString().length() > 0) {
            html = getString(R.string.report_header) + ":<br>";

            try {

                int cycleLength = Integer.parseInt(cycleLengthField.getText().toString());
                // The text must match dateFormat's pattern; anything else throws ParseException,
                // which, like a non-integer cycle length, replaces the partly built report with
                // the error message.
                Date startPeriod = dateFormat.parse(startDateField.getText().toString());

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startPeriod);

                // Each pass adds the cycle length to the same calendar, so the dates build on one
                // another: 1 January with 28 days gives 29 January, 26 February, 26 March and so
                // on, twelve dates in all. A length of 0 repeats the start date twelve times.
                for (int i = 0; i < 12; i++) {

                    calendar.add(Calendar.DAY_OF_MONTH, cycleLength);
                    Date nextPeriod = calendar.getTime();

                    String d = dateFormat.format(nextPeriod);


                    if (i < 4) {

                        html += "<font color=" + themeColors.getHighlightColor() + ">" + d + "</font><br>";
                    } else if (i < 8) {

                        html += "<font color=" + themeColors.getHighlightColor() + ">" + d + "</font><br>";
                    } else
                        html += "<font color=" + themeColors.getHighlightColor() + ">" + d + "</font><br>";

                }

            } catch (ParseException | NumberFormatException e) {
                html = "<font color=" + themeColors.getErrorColor() + " >" + getString(R.string.wrong_input) + "</font>";
            }


        } else {
            html = "<font color=" + themeColors.getErrorColor() + " >" + getString(R.string.wrong_input) + "</font>";
        }

        // HtmlHelper.fromHtml turns the font tags into styled text for the TextView.
        resultView.setText(HtmlHelper.fromHtml(html));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An open date picker comes back after a rotation; the saved id tells onDateChosen which
        // field the date fills.
        if (savedInstanceState != null) selectedDateButtonId = savedInstanceState.getInt("selectedDateButtonId");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = preferences.getString("theme", "0");
        // The theme must be set before setContentView so the inflated views use it, and
        // ThemeColors is kept because calculateCycle needs its highlight and error colours. Any
        // value other than "1" gives the classic theme.
        switch (theme) {

            case "0":
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ECalcClassic);
                break;

            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.ECalcDark);

        }

        setContentView(R.layout.menstrual_cycle);

        // The ad is requested on every creation; onResume decides whether it is shown.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest request = adBuilder.setContentUrl("http://app.example/period.php").build();
        adView.loadAd(request);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_details, menu);

        // Favorites are simple class names joined by newlines. When nothing is stored, the icon
        // from the menu resource is left as it is, and getItem(0) relies on the favorite toggle
        // being the first menu item.
        SharedPreferences favSharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favorites = favSharedPreferences.getString("fav_list_debug", null);
        String currentActivity = this.getClass().getSimpleName();


        if (favorites != null) {

            List<String> favList = Arrays.asList(favorites.split("\n"));
            if (favList.contains(currentActivity)) {
                menu.getItem(0).setIcon(R.drawable.ic_fav);

            } else menu.getItem(0).setIcon(R.drawable.ic_not_fav);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Toggles this screen in the favorites list: removal rebuilds the list without it, and
        // adding appends it after a newline.
        if (id == R.id.menu_fav) {

            SharedPreferences favSharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = favSharedPreferences.getString("fav_list_debug", null);
            String currentActivity = this.getClass().getSimpleName();
            String save = null;

            if (favList != null) {

                String[] favArray = favList.split("\n");
                List<String> favItems = Arrays.asList(favArray);

                if (favItems.contains(currentActivity)) {

                    save = "";

                    // Example: "Mileage\nMenstrualCycle" becomes "Mileage\n", which the trim below
                    // turns into "Mileage".
                    for (int i = 0; i < favArray.length; i++) {

                        if (!(favArray[i]).equals(currentActivity)) {

                            save += (favArray[i]) + "\n";

                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.fav_removed), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_not_fav);

                } else {

                    save = favList + "\n" + currentActivity;
                    Toast.makeText(getApplicationContext(), getString(R.string.fav_saved), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_fav);


                }


            } else {

                save = currentActivity;
                Toast.makeText(getApplicationContext(), getString(R.string.fav_saved), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_fav);

            }

            // An empty result means this screen was the only favorite; storing null then removes
            // the key, so later reads see no list. commit writes synchronously before returning.
            if (!save.equals("")) save = save.trim();
            else save = null;

            SharedPreferences.Editor editor = favSharedPreferences.edit();
            editor.putString("fav_list_debug", save);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        SharedPreferences savedSharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUNtil = savedSharedPreferences.getLong("noad_until", 0);
        // noad_until is a time in milliseconds, and 0 means no ad-free period. Dividing by an hour
        // does not change the sign, so the ad stays hidden exactly while that time has not yet
        // passed.
        if (noAdUNtil != 0 && !(((double) (noAdUNtil - System.currentTimeMillis()) / (60 * 60 * 1000)) < 0)) {

            findViewById(R.id.adView).setVisibility(View.GONE);

        } else {

            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        }

        super.onResume();
    }


    /**
     * Seeds the picker with the date in the start field, or with today when that field is empty or
     * unparseable. The picker gets year, zero-based month and day as Calendar returns them.
     */
    public void showDatePickerDialog(View v) {
        selectedDateButtonId = v.getId();
        Calendar c = Calendar.getInstance();

        if(selectedDateButtonId == R.id.startDateButton) {
            startDateField = (EditText) findViewById(R.id.startDateField);

            try {
                Date date = dateFormat.parse(startDateField.getText().toString());
                c.setTime(date);
            } catch (ParseException e) {
                // do nothing
            }
        }

        int[] date = new int[]{ c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
        DialogFragment newFragment = DatePickerFragment.newInstance(this, date);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedDateButtonId", selectedDateButtonId);
    }

    @Override
    public void onDateChosen(Date date) {
        // Only the start date button is handled; a date chosen while any other id is recorded
        // changes nothing.
        switch (selectedDateButtonId) {
            case R.id.startDateButton:
                startDateField = (EditText) findViewById(R.id.startDateField);
                startDateField.setText(dateFormat.format(date));
                break;
        }

    }
}
