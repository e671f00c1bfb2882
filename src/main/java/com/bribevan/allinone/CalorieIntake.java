/*
 * Estimates daily calorie need. calculateCalIntake computes a basal rate from weight, height, age
 * and gender in metric or US units, scales it by an activity multiplier and writes HTML-coloured
 * text. onCreate must run first: it builds dbf and theme from the default preferences, fills the
 * gender and activity spinners, and wires the unit radio group that swaps the visible input
 * layout. The calculation reads that same radio group to decide which fields to parse. The
 * favorites menu toggles this class's simple name in the newline-separated "favorites" list, and
 * onResume shows the ad view only when "noad_until" is unset or already past.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.HtmlHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CalorieIntake extends AppCompatActivity {
    Spinner genderSpinner;
    Spinner activitySpinner;
    /**
     * Only the fields of the checked unit system are looked up and parsed in calculateCalIntake.
     */
    EditText heightCmInput;
    EditText weightKgInput;
    EditText ageInput;
    EditText heightFeetInput;
    EditText heightInchesInput;
    EditText weightLbInput;
    TextView resultView;
    /**
     * Assigned in onCreate, and calculateCalIntake dereferences it directly.
     */
    RadioGroup unitRadioGroup;

    NumberFormatter dbf;
    ThemeColors theme;

    public void calculateCalIntake(View view) {
        HtmlHelper.hideKeyboard(this);
        ageInput        = findViewById(R.id.ageEditText);
        genderSpinner   = findViewById(R.id.genderSpinner);
        activitySpinner = findViewById(R.id.activitySpinner);
        resultView      = findViewById(R.id.textViewResult);

        // Get gender information (0=Female, 1=Male).
        int gender = genderSpinner.getSelectedItemPosition();

        // BMR is calculated from either metric or US inputs.
        double resultBmr = 0.0;
        double weight = 0;
        int ageValue = 0;
        double height = 0;
        String htmlText = "";

        boolean hasErrors = false;

        // getCheckedRadioButtonId returns -1 when no button is checked, and that case lands in
        // default.
        switch (unitRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButtonMetric:
                heightCmInput   = findViewById(R.id.heightCmEditText);
                weightKgInput   = findViewById(R.id.weightEditText);

                // Height, weight and age must all parse. Age goes through Integer.parseInt, so an
                // entry such as "30.5" counts as invalid.
                try {
                    height = Double.parseDouble(heightCmInput.getText().toString());
                    weight = Double.parseDouble(weightKgInput.getText().toString());
                    ageValue   = Integer.parseInt(ageInput.getText().toString());
                } catch (NumberFormatException e) {hasErrors = true;}

                if (!hasErrors) {
                    // For example, a female of 165 cm, 60 kg and 30 years gives 600 + 1031.25 -
                    // 150 - 161 = 1320.25.
                    resultBmr = 10.0    * weight
                            + 6.250   * height
                            - 5       * ageValue
                            + ((gender == 1) ? 5 : -161);
                }
                else htmlText = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.xml_invalid_number) + "</font>";
                break;

            case R.id.radioButtonUS:
                heightFeetInput   = findViewById(R.id.heightFtEditText);
                heightInchesInput = findViewById(R.id.heightInEditText);
                weightLbInput     = findViewById(R.id.weightLbEditText);

                // Feet is required, but inches is parsed separately below, so the inches field may
                // be left empty.
                try {
                    height  = Double.parseDouble(heightFeetInput.getText().toString());
                    weight  = Double.parseDouble(weightLbInput.getText().toString());
                    ageValue    = Integer.parseInt(ageInput.getText().toString());
                } catch (NumberFormatException e) {hasErrors = true;}

                if (!hasErrors) {
                    // Assign 0 to inches input field if the input field is empty.
                    try {
                        // An empty or non-numeric inches entry is swallowed and the height stays
                        // in whole feet. For example, 5 ft plus 6 in gives 5.5 ft.
                        double heightInches = Double.parseDouble(heightInchesInput.getText().toString());
                        // Add the inches as a fraction of a foot.
                        height += heightInches / 12;
                    } catch (NumberFormatException e) { }

                    // Converts pounds to kilograms and feet to centimetres (× 0.3048 m × 100) so
                    // the metric formula applies. For example, 5.5 ft is 167.64 cm, contributing
                    // 1047.75, and 132 lb is about 59.87 kg, contributing 598.74.
                    resultBmr = 10.0    *(weight * 0.45359237)
                            + height * 0.3048 * 6.25 * 100.0
                            - 5       * ageValue
                            + ((gender == 1) ? 5 : -161);
                }
                else htmlText = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.xml_invalid_number) + "</font>";
                break;

            default:
                // No unit system selected; the result stays empty.
                hasErrors = true;
                break;
        }

        // Activity level: 0=lightly active, 1=active, 2=very active.
        double resultCal = 0;
        // This switch runs even after an error, but its result is then discarded. The positions
        // follow the activity spinner order from onCreate, and any other position leaves 0.
        // Continuing the metric example, "active" gives 1320.25 × 1.7 = 2244.425.
        switch (activitySpinner.getSelectedItemPosition()) {
            case 0: resultCal = resultBmr * 1.4; break;
            case 1: resultCal = resultBmr * 1.7; break;
            case 2: resultCal = resultBmr * 2.0; break;
        }

        // On error, the text is either the invalid-number message set above or, when no unit
        // system is checked, the empty string, which clears any earlier result.
        if (!hasErrors)
            htmlText = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.xml_cal_need) + ": </font>"
                    + dbf.format(resultCal, 2) + " " + getString(R.string.xml_cal_per_day);

        resultView.setText( HtmlHelper.fromHtml(htmlText) );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "format" and "theme" settings are stored as strings, and "0" is used when a key is
        // unset.
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the number format.
        String dbfType = getPrefs.getString("format", java.lang.String.valueOf(0));

        // Chooses the grouping for NumberFormatter: the default constructor for "0", en-IN for
        // "1", or US for "2".
        switch (dbfType)
        {
            case "0":
                dbf = new NumberFormatter();
                break;
            case "1":
                // Using Indian numbering system
                dbf = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                // Using US numbering system
                dbf = new NumberFormatter(Locale.US);
                break;
        }

        // Set the theme style
        String themeType = getPrefs.getString("theme", java.lang.String.valueOf(0));

        // Only "1" selects dark, and every other value falls to classic. setTheme runs before
        // setContentView so that the layout inflates with the chosen style.
        switch (themeType) {
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.CalculatorTheme);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.CalculatorDarkTheme);
                break;
        }

        // Once the layout is set, its AdView is asked to load an ad, and onResume later changes
        // only that view's visibility.
        setContentView(R.layout.activity_calorie_intake);
        ((AdView) findViewById(R.id.adView)).loadAd(
                new AdRequest.Builder()
                        .setContentUrl("http://app.example/daily-calorie-need.php").build());

        // Populate gender spinner
        Spinner spinner = (Spinner) findViewById(R.id.genderSpinner);
        // This order fixes the positions: female 0, male 1, matching the gender check in
        // calculateCalIntake.
        String[] items = new String[]{
                getString(R.string.spinner_gender_female),
                getString(R.string.spinner_gender_male)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Populate activities spinner
        spinner = (Spinner) findViewById(R.id.activitySpinner);
        // This order must match the multiplier switch: lightly active 1.4, active 1.7, very active
        // 2.0.
        items = new String[]{
                getString(R.string.spinner_cal_activity_lightlyActive),
                getString(R.string.spinner_cal_activity_active),
                getString(R.string.spinner_cal_activity_veryActive)
        };
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The listener only swaps which input layout is visible and sets no initial state. The
        // hidden system's fields keep their text but are not read while the other button is
        // checked.
        unitRadioGroup = findViewById(R.id.radioGroup);
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonMetric) {
                    findViewById(R.id.metricInputLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.usInputLayout).setVisibility(View.GONE);
                }
                else if (checkedId == R.id.radioButtonUS) {
                    findViewById(R.id.usInputLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.metricInputLayout).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_something, menu);

        // The first menu item's icon reflects whether this class's simple name is in the
        // newline-separated favorites list. With no stored list, the icon from the menu resource
        // stays.
        SharedPreferences sh = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = sh.getString("fav_list_debug", null);
        String className = this.getClass().getSimpleName();
        if (favList != null) {
            List<String> favArray = Arrays.asList(favList.split("\n"));
            if (favArray.contains(className))
                menu.getItem(0).setIcon(R.drawable.ic_favorite_24);
            else
                menu.getItem(0).setIcon(R.drawable.ic_favorite_unselected);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            SharedPreferences sh = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList = sh.getString("fav_list_debug", null);
            String className = this.getClass().getSimpleName();
            String cleanFavString = null;       // New list of favorite items

            // The list is removed from when it contains this class, appended to when it does not,
            // and started with this name alone when no list exists.
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if (Arrays.asList(favArray).contains(className)) {
                    // Remove the current item from the favorite items.
                    cleanFavString = "";
                    // Copies every other name with a trailing newline and drops all entries equal
                    // to this class. The trim below strips the final newline.
                    for (int i = 0; i < favArray.length; i++)
                        if (!favArray[i].equals(className))
                            cleanFavString += favArray[i] + "\n";
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_unselected);
                } else {
                    // Add the current item to the favorites
                    cleanFavString = favList + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_added),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_24);
                }
            } else {
                // Add the current item to the favorites
                cleanFavString = className;
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_added),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_favorite_24);
            }

            // Store favorite string
            if (!cleanFavString.equals(""))
                cleanFavString = cleanFavString.trim();
            else
                cleanFavString = null;
            // A list that became empty is stored as null, which removes the key, and commit writes
            // synchronously.
            SharedPreferences.Editor editor = sh.edit();
            editor.putString("fav_list_debug", cleanFavString);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Show ads if the ads-free period has expired.
        SharedPreferences getShared = getSharedPreferences("saved_data", MODE_PRIVATE);
        long adFreePeriod = getShared.getLong("noad_until", 0);
        // "noad_until" is in epoch milliseconds. A past value (negative hours) or 0 shows the ad
        // view, and only a future value hides it.
        if (adFreePeriod != 0 && (adFreePeriod - System.currentTimeMillis()) / (1000.0 * 60 * 60) < 0)
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else if (adFreePeriod == 0)
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.adView).setVisibility(View.GONE);
        super.onResume();
    }
}
