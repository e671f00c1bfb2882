/*
 * Lets the user pick a date in a DatePickerFragment and shows a date range computed from it,
 * labelled in the theme's highlight color. Tapping the date button records which view opened the
 * picker and seeds the picker from the date already in the field. The fragment then calls back
 * onDateChosen, which writes the date into the field and recomputes the result. One DateFormat
 * instance both writes and parses the field, so the field's text must stay in that format. Theme
 * selection, favorites toggling and banner hiding follow the same preference rules as
 * NumberConverter.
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

import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import util.HtmlHelper;

public class Ovulation extends AppCompatActivity implements DatePickerFragment.DateSelectedListener{

    EditText dateField;

    TextView resultView;

    NumberFormatter formatter;

    ThemeColors theme;

    /**
     * Only R.id.input_date_button leads to a field being filled; any other id still triggers
     * updateResult.
     */
    int selectedViewId;
    /**
     * Default-locale date style; showDatePickerDialog, onDateChosen and updateResult all share it,
     * so text written by one parses in the others.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An open date picker comes back after a rotation; the saved id tells onDateChosen which
        // field the date fills.
        if (savedInstanceState != null) selectedViewId = savedInstanceState.getInt("selectedViewId");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The format key chooses the NumberFormatter locale, using the same mapping as the other
        // screens.
        String currentFormat = sharedPref.getString("format", "0");
        switch (currentFormat) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The theme is applied before setContentView so that views inflate with it; the
        // ThemeColors instance later supplies the highlight color for the result label.
        String currentTheme = sharedPref.getString("theme", "0");
        switch (currentTheme) {
            case "0":
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme_ClassicTheme);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme_DarkTheme);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme_ClassicTheme);
                break;
        }

        setContentView(R.layout.activity_ovulation);

        // AD BANNER
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://calculator.example/ovulation-calendar.php").build();
        mAdView.loadAd(adRequest);
    }

    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu, menu);

            // Shows a filled icon when this class's simple name is in the stored favorites list;
            // with no list stored, the inflated icon stays.
            SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
            String favCalcs = favPrefs.getString("fav_list_debug", null);
            String currentCalc = this.getClass().getSimpleName();
            if (favCalcs != null) {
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
                    SharedPreferences savePref = getSharedPreferences(
                            "favorites", MODE_PRIVATE);
                    String favCalcs = savePref.getString("fav_list_debug", null);
                    String currentCalc = this.getClass().getSimpleName();
                    if (favCalcs != null) {
                        String[] favCalcsArray = favCalcs.split("\n");
                        List<String> listFav = Arrays.asList(favCalcsArray);
                        // When present, the name is dropped and each kept entry gets a trailing
                        // newline; when absent, it is appended after a newline. For example, A
                        // becomes A, a newline, then Ovulation.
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
                    // Trimming removes the newline left by a removal. An empty list is stored as
                    // null, which SharedPreferences handles as removing the key.
                    if (!favCalcs.equals("")) favCalcs = favCalcs.trim();
                    else {
                        favCalcs = null;
                    }
                    SharedPreferences.Editor editor = savePref.edit();
                    editor.putString("fav_list_debug", favCalcs);
                    editor.commit();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onResume() {
            // noad_until is a millisecond timestamp, and 0 means none is stored. The banner stays
            // hidden while the remaining hours are zero or more and shows again once the deadline
            // has passed.
            SharedPreferences savedPref = this.getSharedPreferences("saved_data", MODE_PRIVATE);
            long noAdUntil = savedPref.getLong("noad_until", 0L);
            if (noAdUntil != 0L) {
                double diff = (noAdUntil - System.currentTimeMillis()) / (1000.0 * 60 * 60);
                if (diff >= 0.0) {
                    findViewById(R.id.adView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            super.onResume();
        }

    public void showDatePickerDialog(View v) {

        // Remembered so that onDateChosen, possibly after recreation, knows which view opened the
        // picker.
        selectedViewId = v.getId();

        // use the current date as the default date
        final Calendar c = Calendar.getInstance();

        // The picker starts on today, or on the field's date when the date button was tapped and
        // the text parses. A ParseException, for example from an empty field, keeps today.
        if(selectedViewId == R.id.input_date_button) {
            dateField = findViewById(R.id.input_date_field);
            try {
                c.setTime(dateFormat.parse(dateField.getText().toString()));
            } catch (ParseException e) {

            }
        }

        // create the datepickerfragment
        DatePickerFragment newFragment = DatePickerFragment.newInstance(this, new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
        // The array holds year, month and day as Calendar reports them, so the month is
        // zero-based; this activity is passed as the DateSelectedListener that receives
        // onDateChosen.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker's source id so that onCreate can restore it.
        outState.putInt("selectedViewId", selectedViewId);
    }

    @Override
    public void onDateChosen(Date chosenDate) {

        // The chosen date is written into the field first so that updateResult can parse it back
        // from the same text.
        if(selectedViewId == R.id.input_date_button) {
            dateField = findViewById(R.id.input_date_field);
            dateField.setText(dateFormat.format(chosenDate));
        }
        updateResult();

    }

    /**
     * The window starts 7 days after the parsed date and ends 18 days after it, because the second
     * add of 11 days continues from the start date. For example, 1 March gives 8 March to 19
     * March.
     */
    public void updateResult() {
        resultView = findViewById(R.id.ovulation_button);
        dateField = findViewById(R.id.input_date_field);
        Date date;
        // Field text that fails to parse leaves the result view unchanged.
        try {
            date = dateFormat.parse(dateField.getText().toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 7);
            Date windowStart = calendar.getTime();
            calendar.add(Calendar.DATE, 11);
            Date windowEnd = calendar.getTime();
            // Only the label is wrapped in a font tag with the theme's highlight color; the two
            // dates follow it as plain text, and HtmlHelper.fromHtml renders the whole string.
            String result = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.most_likely_ovulation) + ": </font>";
            result += dateFormat.format(windowStart) + " - ";
            result += dateFormat.format(windowEnd);
            resultView.setText(HtmlHelper.fromHtml(result));
        } catch (ParseException e) {

        }
    }
}
