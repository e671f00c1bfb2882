/*
 * Lets the user solve the simple-interest relation amount = principal + principal × yearly rate /
 * 100 × time in years for one unknown at a time: interest with amount, principal, yearly rate, or
 * time. onCreate reads the number-format and theme preferences and wires three spinners, and the
 * mode spinner's listener hides the input for the quantity being solved. calculateSI parses the
 * visible fields with the locale-aware formatter, converts rate and time units to years, and
 * writes a colour-coded HTML result into the result view. The options menu toggles this screen's
 * name in a newline-separated favourites list in shared preferences, and onResume shows or hides
 * the ad banner based on a stored ad-free deadline.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class SimpleInterest extends AppCompatActivity {

    /**
     * Each field is given the chosen number locale in onCreate, so typed decimals match what the
     * formatter parses.
     */
    EditText principalField, rateField, timeField, amountField;
    TextView resultView;

    /**
     * timeUnitSpinner lists years/months/days for the time field and rateUnitSpinner lists per
     * year/month/day for the rate field; modeSpinner chooses which quantity calculateSI solves
     * for, by position 0 to 3.
     */
    Spinner timeUnitSpinner, rateUnitSpinner, modeSpinner;

    /**
     * Built once from the format preference and used both to parse every input and to format every
     * result, so both follow the same locale.
     */
    NumberFormatter formatter;
    ThemeColors themeHelper;

    /**
     * Indexed by modeSpinner position: the view named at that index is hidden for that mode, e.g.
     * position 0 (interest) hides txt_a, the amount field, because amount is an output there.
     */
    String[] fieldIds = {"txt_a", "txt_p", "ll_rate", "ll_time"};
    /**
     * Only assigned in the mode listener, where it ends up holding the id of the last field made
     * visible.
     */
    int selectedFieldId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The same default preferences supply both the number-format and the theme choice.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SimpleInterest.this);
        Locale number_format_locale = Locale.getDefault();
        // "1" selects the English (India) locale and "2" selects US; "0" and any unrecognised
        // value keep the device default set just above.
        switch (preferences.getString("format", "0")) {
            case "1":
                number_format_locale = new Locale("en", "in");
                break;
            case "2":
                number_format_locale = Locale.US;
                break;
            case "0":
                number_format_locale = Locale.getDefault();
                break;
        }
        formatter = new NumberFormatter(number_format_locale);

        // "1" and "3" give the dark theme; every other value, including a missing key, falls back
        // to classic. themeHelper is set alongside so result colours follow the same choice.
        switch (preferences.getString("theme", "0")) {
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                this.setTheme(R.style.AppThemeDark);
                break;
            case "0":
            case "2":
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                this.setTheme(R.style.AppTheme);
                break;
        }
        // setTheme has to run before this inflation; views that already exist are not restyled by
        // it.
        setContentView(R.layout.activity_simple_interest);

        principalField = findViewById(R.id.txt_p);
        DecimalInputHelper.applyLocale(principalField, number_format_locale);
        rateField = findViewById(R.id.txt_r);
        DecimalInputHelper.applyLocale(rateField, number_format_locale);
        timeField = findViewById(R.id.txt_t);
        DecimalInputHelper.applyLocale(timeField, number_format_locale);
        amountField = findViewById(R.id.txt_a);
        DecimalInputHelper.applyLocale(amountField, number_format_locale);

        // The banner is always loaded here; onResume decides whether it is shown.
        AdBannerLoader adBannerLoader = new AdBannerLoader(
                this, findViewById(R.id.abb));
        adBannerLoader.load();

        // Positions 0, 1 and 2 mean 1, 12 or 365 time units per year in calculateSI.
        timeUnitSpinner = findViewById(R.id.sp_rate_type);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.years), getString(R.string.months),
                        getString(R.string.days)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeUnitSpinner.setAdapter(adapter);

        // Positions 0, 1 and 2 multiply the entered rate by 1, 12 or 365 to make it yearly in
        // calculateSI.
        rateUnitSpinner = findViewById(R.id.sp_time_type);
        ArrayAdapter adapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.per_year), getString(R.string.per_month),
                        getString(R.string.per_day)});
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateUnitSpinner.setAdapter(adapter1);

        // Item order must match fieldIds and the case numbers in calculateSI: interest, principal,
        // rate, time.
        modeSpinner = findViewById(R.id.sp_field);
        ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                new String[]{
                        getString(R.string.interest),
                        getString(R.string.principal),
                        getString(R.string.rate_of_interest),
                        getString(R.string.time)
                });
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter2);

        // Each mode change hides the solved quantity's input, shows the other three and clears the
        // old result so it is not read as belonging to the new mode.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // hide the input of the value being calculated, show the others
                selectedFieldId = getResources().getIdentifier(
                        fieldIds[position], "id", getPackageName());
                // Ids are looked up by name at run time, so every string in fieldIds must be an id
                // in the layout or findViewById returns null here.
                findViewById(selectedFieldId).setVisibility(View.GONE);

                // Showing every other entry undoes the hide from the previous selection.
                for (int i = 0; i < fieldIds.length; i++) {
                    if (i != position) {
                        selectedFieldId = getResources().getIdentifier(
                                fieldIds[i], "id", getPackageName());
                        findViewById(selectedFieldId).setVisibility(View.VISIBLE);
                    }
                }

                resultView = findViewById(R.id.txt_result);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The View argument is not used. Each mode resets its inputs and parses three fields; a
     * NumberFormatException from any parse shows the incorrect-inputs message in the error colour
     * instead of a result.
     */
    public void calculateSI(View v){

        HtmlHelper.hideKeyboard(this);
        // resultView is otherwise set only by the mode listener, so it is fetched again before
        // use.
        resultView = findViewById(R.id.txt_result);
        timeUnitSpinner = findViewById(R.id.sp_rate_type);
        rateUnitSpinner = findViewById(R.id.sp_time_type);
        modeSpinner = findViewById(R.id.sp_field);

        int timeUnitsInYear, rateUnitInYear;
        double principal = 0.0, rate = 0.0, time = 0.0, amount, result;
        boolean isError = false;

        // Cases follow modeSpinner's item order; any other position leaves the result view
        // unchanged.
        switch (modeSpinner.getSelectedItemPosition()){

            case 0:

                // INTEREST

                principal = 0.0; rate = 0.0; time = 0.0;

                // Amount is not read in this mode; its field is hidden.
                try {
                    principal = formatter
                            .parse(principalField.getText().toString()).doubleValue();
                    rate = formatter.parse(rateField.getText().toString()).doubleValue();
                    time = formatter.parse(timeField.getText().toString()).doubleValue();
                } catch(NumberFormatException e){
                    isError = true;
                }

                String result_text = "";

                if(!isError) {
                    switch (rateUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            rateUnitInYear = 1;
                            break;
                        case 1:
                            rateUnitInYear = 12;
                            break;
                        case 2:
                            rateUnitInYear = 365;
                            break;
                        default:
                            rateUnitInYear = 1;
                    }
                    // convert the rate to a yearly rate
                    rate *= rateUnitInYear;

                    // Time is divided by these units to put it in years; rate is already per year.
                    switch (timeUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            timeUnitsInYear = 1;
                            break;
                        case 1:
                            timeUnitsInYear = 12;
                            break;
                        case 2:
                            timeUnitsInYear = 365;
                            break;
                        default:
                            timeUnitsInYear = 0;
                    }

                    // Example: principal 1000, rate 1 per month (scaled to 12), time 6 months
                    // (units 12): 12 × 1000 / 100 / 12 × 6 = 60 interest, amount 1060.
                    double interest = rate * principal / 100 / timeUnitsInYear * time;
                    amount = principal + interest;

                    // Labels use the theme's highlight colour; values go through the same
                    // formatter used for parsing, with 2 as its second argument in every branch.
                    result_text = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.interest) + ": </font>" + formatter.format(interest, 2) + "<br><font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.amount) + ": </font>" + formatter.format(amount, 2);

                } else {
                    result_text = "<font color=" + themeHelper.getErrorColor() + ">" + getString(R.string.incorrect_inputs) + "</font>";
                }
                // HtmlHelper.fromHtml turns the font markup into styled text for the TextView.
                resultView.setText(HtmlHelper.fromHtml(result_text));
                break;

            case 1:

                // PRINCIPAL

                amount = 0.0; rate = 0.0; time = 0.0;
                try {
                    // Amount is an input here and principal the unknown, whose field is hidden.
                    amount = formatter.parse(amountField.getText().toString()).doubleValue();
                    rate = formatter.parse(rateField.getText().toString()).doubleValue();
                    time = formatter.parse(timeField.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    isError = true;
                }

                if(!isError) {
                    switch (rateUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            rateUnitInYear = 1;
                            break;
                        case 1:
                            rateUnitInYear = 12;
                            break;
                        case 2:
                            rateUnitInYear = 365;
                            break;
                        default:
                            rateUnitInYear = 1;
                    }
                    // convert the rate to a yearly rate
                    rate *= rateUnitInYear;

                    switch (timeUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            timeUnitsInYear = 1;
                            break;
                        case 1:
                            timeUnitsInYear = 12;
                            break;
                        case 2:
                            timeUnitsInYear = 365;
                            break;
                        default:
                            timeUnitsInYear = 0;
                    }

                    // Inverts amount = principal × (1 + yearly rate / 100 × years). Example:
                    // amount 1060, rate 12 per year, time 6 months: 12 / 12 × 6 = 6, so 1060 × 100
                    // / 106 = 1000.
                    result = amount * 100 / (rate / timeUnitsInYear * time + 100);

                    result_text = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.principal) +
                            ": </font>" + formatter.format(result, 2);

                } else {
                    result_text = "<font color=" + themeHelper.getErrorColor() + ">" +
                            getString(R.string.incorrect_inputs) + "</font>";
                }
                resultView.setText(HtmlHelper.fromHtml(result_text));
                break;

            case 2:

                // RATE OF INTEREST

                amount = 0.0; principal = 0.0; time = 0.0;
                try {
                    amount = formatter.parse(amountField.getText().toString()).doubleValue();
                    principal = formatter.parse(principalField.getText().toString()).doubleValue();
                    time = formatter.parse(timeField.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    isError = true;
                }

                if(!isError){
                    // The rate spinner is not read in this mode, so the answer is always a yearly
                    // rate, labelled per annum.
                    switch (timeUnitSpinner.getSelectedItemPosition()){
                        case 0:
                            timeUnitsInYear = 1;
                            break;
                        case 1:
                            timeUnitsInYear = 12;
                            break;
                        case 2:
                            timeUnitsInYear = 365;
                            break;
                        default:
                            timeUnitsInYear = 0;
                    }
                    // Example: amount 1060, principal 1000, time 6 months: 60 / (1000 × 6) × 12 ×
                    // 100 = 12 percent per annum. A zero principal or time divides by zero in
                    // double arithmetic, giving an infinite or NaN value, not an exception.
                    result = (amount - principal) / (principal * time) * timeUnitsInYear * 100;

                    result_text = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.rate_of_interest) +
                            ": </font>" + formatter.format(result, 2) + "% "
                            + getString(R.string.per_annum);
                } else {
                    result_text = "<font color=" + themeHelper.getErrorColor() + ">" +
                            getString(R.string.incorrect_inputs) + "</font>";
                }
                resultView.setText(HtmlHelper.fromHtml(result_text));
                break;

            case 3:

                // TIME

                amount = 0.0; rate = 0.0; principal = 0.0;
                try {
                    amount = formatter.parse(amountField.getText().toString()).doubleValue();
                    rate = formatter.parse(rateField.getText().toString()).doubleValue();
                    principal = formatter.parse(principalField.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    isError = true;
                }

                if(!isError){
                    // The time spinner is not read in this mode; the answer is always in years.
                    switch (rateUnitSpinner.getSelectedItemPosition()){
                        case 0:
                            rateUnitInYear = 1;
                            break;
                        case 1:
                            rateUnitInYear = 12;
                            break;
                        case 2:
                            rateUnitInYear = 365;
                            break;
                        default:
                            rateUnitInYear = 1;
                    }
                    // convert the rate to a yearly rate
                    rate *= rateUnitInYear;

                    // Example: amount 1060, principal 1000, rate 1 per month (scaled to 12): 60 /
                    // (1000 × 0.12) = 0.5 years.
                    result = (amount - principal) / (principal * (rate / 100));

                    // The unit label reuses the years string, lowercased with the default locale.
                    result_text = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.time) +
                            ": </font>" + formatter.format(result, 2) + " "
                            + getString(R.string.years).toLowerCase();

                } else {
                    result_text = "<font color=" + themeHelper.getErrorColor() + ">" +
                            getString(R.string.incorrect_inputs) + "</font>";
                }
                resultView.setText(HtmlHelper.fromHtml(result_text));
                break;
        }
    }

    /**
     * Sets the star from the stored favourites each time the menu is built, treating item 0 as the
     * favourite action; with no stored list the icon from the menu resource is kept.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_7, menu);

        SharedPreferences pref1 = getSharedPreferences("favorites", Context.MODE_PRIVATE);

        // Entries under this key are activity simple names separated by newlines;
        // onOptionsItemSelected reads and writes the same file and key.
        String FAV_LIST = "fav_list_debug";
        String fav_list = pref1.getString(FAV_LIST, null);
        String activity_name = this.getClass().getSimpleName();
        if (fav_list != null) {
            List<String> FAV_ITEMS = Arrays.asList(fav_list.split("\n"));
            // Matching compares whole entries, so a name that only appears inside a longer entry
            // does not count.
            if (FAV_ITEMS.contains(activity_name))
                menu.getItem(0).setIcon(R.drawable.ic_star_on);
            else
                menu.getItem(0).setIcon(R.drawable.ic_star_off);
        }

        return true;
    }

    /**
     * Toggles this screen in the favourites list, updating the star and showing a toast; other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_fav){

            SharedPreferences pref_favs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String FAV_LIST = "fav_list_debug";
            String fav_list = pref_favs.getString(FAV_LIST, null);
            String activity_name = this.getClass().getSimpleName();
            if(fav_list != null){
                List<String> FAV_ITEMS = Arrays.asList(fav_list.split("\n"));
                String UPDATED_FAV_ITEM_LIST = "";
                if(FAV_ITEMS.contains(activity_name)){
                    // Removal rebuilds the list from the other entries, each followed by a newline
                    // that the trim before saving strips from the end. Example:
                    // "Loan\nSimpleInterest" becomes "Loan\n", stored as "Loan"; removing the only
                    // entry leaves "", stored as null.
                    for(int i=0; i<FAV_ITEMS.size(); i++){
                        if(!FAV_ITEMS.get(i).equals(activity_name)){
                            UPDATED_FAV_ITEM_LIST += FAV_ITEMS.get(i) + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.fav_removed), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_off);
                } else {
                    // Adding appends after a newline, e.g. "Loan" becomes "Loan\nSimpleInterest".
                    UPDATED_FAV_ITEM_LIST = fav_list + "\n" + activity_name;
                    Toast.makeText(getApplicationContext(), getString(R.string.fav_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_on);
                }
                fav_list = UPDATED_FAV_ITEM_LIST;

            } else {
                // With no stored list the name alone becomes the list, so no leading newline is
                // written.
                fav_list = activity_name;
                Toast.makeText(getApplicationContext(), getString(R.string.fav_added), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_on);
            }
            // an empty list is stored as null
            fav_list = !fav_list.equals("") ? fav_list.trim() : null;
            SharedPreferences.Editor editor = pref_favs.edit();
            editor.putString(FAV_LIST, fav_list);
            // commit writes synchronously, so the list is saved before the handler returns.
            editor.commit();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A stored deadline of 0 means no ad-free period, and the banner is shown.
     */
    @Override
    public void onResume() {

        SharedPreferences pref_noad = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noad_until = pref_noad.getLong("noad_until", 0);
        if(noad_until != 0){
            // Dividing by 3,600,000 turns milliseconds into hours, but only the sign is used: a
            // deadline two hours ahead gives 2.0 and hides the banner, a passed one gives a
            // negative value and shows it.
            double remaining_hours_double = (double)(noad_until - System.currentTimeMillis())/(1000*60*60);
            if(remaining_hours_double < 0.0) {
                findViewById(R.id.abb).setVisibility(View.VISIBLE);
            } else findViewById(R.id.abb).setVisibility(View.GONE);
        } else findViewById(R.id.abb).setVisibility(View.VISIBLE);

        super.onResume();

    }
}
