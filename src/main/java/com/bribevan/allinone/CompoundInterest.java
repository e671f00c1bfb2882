/*
 * Computes compound interest on an Android screen: given three of future amount, principal, rate
 * and time, it solves for the fourth. onCreate reads the number-format and theme preferences,
 * fills four spinners and wires the mode spinner to hide the input for the unknown quantity.
 * calculateCI then turns the spinners into compounding periods, parses the fields with the
 * locale-aware formatter and writes a colored HTML result. The NumberFormatter and ThemeColors
 * built in onCreate are shared with calculateCI, so onCreate must run first. The menu star toggles
 * this screen's class name in a newline-separated favorites preference, and onResume hides the
 * banner until a stored no-ad time passes.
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
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class CompoundInterest extends AppCompatActivity {

    /**
     * Layout id names in the same order as the mode spinner entries (A, P, i, t). The listener in
     * onCreate hides the entry at the selected position, so the mode adapter's order must match
     * this array.
     */
    String[] viewIdNames = {"txt_a","txt_p","ll_rate","ll_time"};
    Spinner timeUnitSpinner;
    Spinner rateUnitSpinner;
    Spinner compoundingSpinner;
    EditText futureValueEdit;
    EditText rateEdit;
    EditText timeEdit;
    EditText principalEdit;
    TextView resultView;
    Spinner calculationSpinner;
    /**
     * Built in onCreate from the format preference. calculateCI parses and formats every number
     * through it, so decimal separators follow that locale.
     */
    NumberFormatter numberFormatter;
    /**
     * Scratch holder for resource ids looked up in the mode listener. After the loop it holds the
     * last id made visible, not the selected mode.
     */
    int selectedViewId = 0;
    /**
     * Set in onCreate from the theme preference and used only for the highlight and error colors
     * in the result HTML.
     */
    ThemeColors themeColors;

    /**
     * Solves for whichever quantity the mode spinner selects and writes it to the result view. It
     * first derives compFreq and timeUnitsPerYear from the time-unit and compounding spinners.
     * Each mode then parses its three inputs, brings the rate to a yearly percentage where it
     * reads one, applies its formula and shows either the value to two decimals or an
     * invalid-input message. The View argument is not read.
     */
    public void calculateCI(View view) {
        // Hides the soft keyboard before the result is shown.
        HtmlHelper.hideKeyboard(this);
        String ansDisplay = "";

        double timeDouble=0;
        double compFreq=0;
        double ratePerYear=0;

        // Views are looked up again on every call, and these spinner fields are assigned only
        // here.
        resultView = (TextView) findViewById(R.id.txt_result_ci);
        timeUnitSpinner = (Spinner) findViewById(R.id.time_unit_spinner); // 0-Y, 1-M, 2-D
        compoundingSpinner = (Spinner) findViewById(R.id.compounding_spinner); // 0-Yearly, 1-Half-Yearly, 2-Quarterly, 3-Monthly, 4-Daily
        rateUnitSpinner = (Spinner) findViewById(R.id.rate_unit_spinner); //0 - Yearly, 1-Monthly, 2-Daily

        int timeUnitsPerYear = 0;

        // compFreq is the number of compounding periods in one unit of the chosen time unit.
        // timeUnitsPerYear is the number of time units in a year (1, 12 or 365). Both feed
        // every formula below, so these case positions must match the adapter order built in
        // onCreate.
        switch (timeUnitSpinner.getSelectedItemPosition()) {
            case 0: // Years
                switch (compoundingSpinner.getSelectedItemPosition()) {
                    case 0: // Annual
                        compFreq = 1.00;
                        break;
                    case 1: // Semiannual
                        compFreq = 2.00;
                        break;
                    case 2: // Quarterly
                        compFreq = 4.00;
                        break;
                    case 3: // Monthly
                        compFreq = 12.00;
                        break;
                    case 4: // Daily
                        compFreq = 365.00;
                        break;
                }
                timeUnitsPerYear = 1;
                break;
            case 1: // Month
                switch (compoundingSpinner.getSelectedItemPosition()) {
                    case 0: // Annual
                        // Month time unit: counts are compounding periods per month. Annual
                        // compounding is 1/12 period per month, so 18 months of it make 1.5
                        // periods.
                        compFreq = 0.08333333333333333333;
                        break;
                    case 1: // Semiannual
                        compFreq = 0.16666666666666666666;
                        break;
                    case 2: // Quarterly
                        compFreq = 0.33333333333333333333;
                        break;
                    case 3: // Monthly
                        compFreq = 1.00;
                        break;
                    case 4: // Daily
                        // Daily compounding counts 30 periods per month here.
                        compFreq = 30.00;
                        break;
                }
                timeUnitsPerYear = 12;
                break;
            case 2: // Day
                switch (compoundingSpinner.getSelectedItemPosition()) {
                    case 0: // Annual
                        // Day time unit: counts are periods per day over a 365-day year. For
                        // example, monthly compounding is 12/365 ≈ 0.0329.
                        compFreq = 0.00273972602739726027;
                        break;
                    case 1: // Semiannual
                        compFreq = 0.00547945205479452055;
                        break;
                    case 2: // Quarterly
                        compFreq = 0.01095890410958904110;
                        break;
                    case 3: // Monthly
                        compFreq = 0.03287671232876712328;
                        break;
                    case 4: // Daily
                        compFreq = 1.00;
                        break;
                }
                timeUnitsPerYear = 365;
                break;
        }

        calculationSpinner = (Spinner) findViewById(R.id.calculation_options_ci);
        switch (calculationSpinner.getSelectedItemPosition()) {
            case 0: // interest and amount
                boolean errorA = false;
                double A = 0;
                double P = 0;
                double i = 0;

                try {
                    // Parsed with the formatter for the chosen locale. A NumberFormatException
                    // from any of the three fields marks the whole input as invalid.
                    P = numberFormatter.parse(principalEdit.getText().toString()).doubleValue();
                    i = numberFormatter.parse(rateEdit.getText().toString()).doubleValue();
                    timeDouble = numberFormatter.parse(timeEdit.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    errorA = true;
                }

                // Converts the entered rate to a yearly percentage: a monthly 1% becomes 12, and a
                // daily rate is scaled by 365. This runs even when parsing failed, but the result
                // is then not used.
                switch (rateUnitSpinner.getSelectedItemPosition()) {
                    case 0:
                        ratePerYear = i * 1.00;
                        break;
                    case 1:
                        ratePerYear = i * 12.00;
                        break;
                    case 2:
                        ratePerYear = i * 365.00;
                        break;
                }

                if (!errorA) {
                    // Can be fractional; 18 months with annual compounding gives 1.5.
                    double periods = timeDouble*compFreq;
                    // periods counts compounding periods, and the base uses the rate per period:
                    // the yearly rate over timeUnitsPerYear gives the rate per time unit, and
                    // dividing by compFreq splits that per period. Example: 12% yearly over 18
                    // months with quarterly compounding gives compFreq 1/3, 6 periods and a rate
                    // of 0.03, so 1000 grows to 1000 * 1.03^6 ≈ 1194.05.
                    A = Math.pow(1+(((ratePerYear/timeUnitsPerYear)/100.00)/compFreq),Math.floor(periods))*P;
                    double remainder = periods - Math.floor(periods);
                    // simple interest for the leftover part of a compounding period
                    if (remainder > 0) {
                        // Example: 12% yearly over 18 months compounded annually. The one full
                        // period gives 1000 * 1.12 = 1120. The 0.5 leftover spans 6 months, adding
                        // 0.01 * 1120 * 6 = 67.2, for 1187.2 in all.
                        A += ratePerYear/100.00/timeUnitsPerYear*A*(remainder/compFreq);
                    }
                    // Shows the interest earned (A - P) and the total amount, both to two
                    // decimals, with their labels in the theme highlight color.
                    ansDisplay = "<font color=" + themeColors.getHighlightColor() + ">" +
                            getString(R.string.a) + ": </font>" +
                            numberFormatter.format(A - P, 2) +
                            "<br><font color=" + themeColors.getHighlightColor() + ">" +
                            getString(R.string.amount) + ": </font>" +
                            numberFormatter.format(A, 2);
                } else {
                    // Any parse failure gives one generic message in the theme error color; no
                    // partial result is shown.
                    ansDisplay = "<font color=" + themeColors.getErrorColor() + ">" +
                            getString(R.string.error_input_invalid) + "</font>";
                }

                resultView.setText(HtmlHelper.fromHtml(ansDisplay));
                break;
            case 1: // P

                boolean errorP = false;
                double Pe = 0;
                double A2 = 0;
                double i2 =0;

                try {
                    // This mode reads the future amount instead of the principal, whose field the
                    // mode listener hides.
                    A2 = numberFormatter.parse(futureValueEdit.getText().toString()).doubleValue();
                    i2 = numberFormatter.parse(rateEdit.getText().toString()).doubleValue();
                    timeDouble = numberFormatter.parse(timeEdit.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    errorP = true;
                }

                switch (rateUnitSpinner.getSelectedItemPosition()) {
                    case 0:
                        ratePerYear = i2 * 1.00;
                        break;
                    case 1:
                        ratePerYear = i2 * 12.00;
                        break;
                    case 2:
                        ratePerYear = i2 * 365.00;
                        break;
                }

                if (!errorP) {
                    // Discounts the future amount by the whole compound factor, using a fractional
                    // exponent rather than the simple-interest split of mode 0. Example: 1210 at
                    // 10% yearly for 2 years compounded annually gives 1210 / 1.1^2 = 1000.
                    Pe = A2/(Math.pow((1+(((ratePerYear/timeUnitsPerYear)/100.00)/compFreq)),(timeDouble*compFreq)));
                    ansDisplay = "<font color=" + themeColors.getHighlightColor() + ">" +
                            getString(R.string.p) + ": </font>" +
                            numberFormatter.format(Pe, 2);
                } else {
                    ansDisplay = "<font color=" + themeColors.getErrorColor() + ">" +
                            getString(R.string.error_input_invalid) + "</font>";
                }

                resultView.setText(HtmlHelper.fromHtml(ansDisplay));
                break;
            case 2: // i
                boolean errorI = false;
                double Ai = 0;
                double Pi = 0;
                double ratePerYear2 = 0;

                try {
                    // The rate field is hidden in this mode, and the rate-unit spinner is not read
                    // here.
                    Ai = numberFormatter.parse(futureValueEdit.getText().toString()).doubleValue();
                    Pi = numberFormatter.parse(principalEdit.getText().toString()).doubleValue();
                    timeDouble = numberFormatter.parse(timeEdit.getText().toString()).doubleValue();

                } catch (NumberFormatException e) {
                    errorI = true;
                }

                if (!errorI) {
                    // (A/P)^(1/periods) - 1 is the rate per period, and compFreq *
                    // timeUnitsPerYear is the number of periods per year. The result is
                    // therefore always a yearly percentage, whatever rateUnitSpinner shows.
                    // Example: 1000 to 1210 over 2 years compounded annually gives sqrt(1.21) - 1
                    // = 0.1, i.e. 10%.
                    ratePerYear2 = ((Math.pow(((Ai/Pi)),(1/(compFreq*timeDouble)))-1)*compFreq*timeUnitsPerYear)*100;
                    ansDisplay = "<font color=" + themeColors.getHighlightColor() + ">" +
                            getString(R.string.i) + ": </font>" +
                            numberFormatter.format(ratePerYear2, 2) +
                            "% " + getString(R.string.per_year);
                } else {
                    ansDisplay = "<font color=" + themeColors.getErrorColor() + ">" +
                            getString(R.string.error_input_invalid) + "</font>";
                }

                resultView.setText(HtmlHelper.fromHtml(ansDisplay));
                break;

            case 3: // t
                boolean errorT = false;
                double At = 0;
                double Pt = 0;
                double ratePerYear3 = 0;
                double t = 0;

                // The time field is hidden in this mode, but the time-unit spinner above still
                // sets compFreq and timeUnitsPerYear.
                try {
                    // Reads future amount, principal and rate; the time is what this mode solves
                    // for.
                    At = numberFormatter.parse(futureValueEdit.getText().toString()).doubleValue();
                    Pt = numberFormatter.parse(principalEdit.getText().toString()).doubleValue();
                    ratePerYear3 = numberFormatter.parse((rateEdit.getText().toString())).doubleValue();
                } catch (NumberFormatException e) {
                    errorT = true;
                }

                // Same yearly conversion as the other modes, applied in place to the parsed rate.
                switch (rateUnitSpinner.getSelectedItemPosition()) {
                    case 0:
                        ratePerYear3 = ratePerYear3 * 1.00;
                        break;
                    case 1:
                        ratePerYear3 = ratePerYear3 * 12.00;
                        break;
                    case 2:
                        ratePerYear3 = ratePerYear3 * 365.00;
                        break;
                }
                if (!errorT) {
                    // ln(A/P) over ln(1 + rate per period) gives the number of periods, and
                    // dividing by compFreq turns it into time units. Example: 1000 to 1210 at 10%
                    // yearly, in years with annual compounding, gives ln 1.21 / ln 1.1 = 2 years.
                    t = (Math.log(At/Pt))/(Math.log(1+(((ratePerYear3/timeUnitsPerYear)/100.00)/compFreq)))/compFreq;
                    // The answer is labelled with the selected time-unit text in lower case, which
                    // is the same unit that set compFreq.
                    ansDisplay = "<font color=" + themeColors.getHighlightColor() + ">" +
                            getString(R.string.t) + ": </font>" +
                            numberFormatter.format(t, 2) +
                            " " + timeUnitSpinner.getSelectedItem().toString().toLowerCase();
                } else {
                    ansDisplay = "<font color=" + themeColors.getErrorColor() + ">" +
                            getString(R.string.error_input_invalid) + "</font>";
                }

                resultView.setText(HtmlHelper.fromHtml(ansDisplay));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set number format as of locale
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts from the system locale, so a format value other than 0, 1 or 2 keeps it.
        Locale locale = Locale.getDefault();
        switch (prefs.getString("format", "0")) {
            case "0": // System Default
                locale = Locale.getDefault();
                break;
            case "1": // India
                locale = new Locale("en", "in");
                break;
            case "2": // US
                locale = Locale.US;
                break;
        }
        // The same locale is handed to each input field at the end of onCreate.
        numberFormatter = new NumberFormatter(locale);

        // theme
        switch (prefs.getString("theme", "0")) {
            // Theme values 1 and 3 both pick dark, and anything else falls back to classic.
            // setTheme runs before setContentView so the inflated layout uses the chosen theme.
            case "0":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Theme_ClassicTheme);
                break;
            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Theme_DarkTheme);
                break;
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Theme_DarkTheme);
                break;
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Theme_ClassicTheme);
                break;
        }

        setContentView(R.layout.compound_interest);

        // banner ad
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adLayout)).load();

        // The entry orders below are the positions calculateCI switches on. Reordering any of
        // these arrays changes what its cases mean.
        Spinner timeSpinner = (Spinner) findViewById(R.id.time_unit_spinner); // 0-Y, 1-M, 2-D
        String timeUnit[] = {getString(R.string.years), getString(R.string.months),
                getString(R.string.days)};
        ArrayAdapter timeUnitAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, timeUnit);
        timeUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeUnitAdapter);

        Spinner compoundSpinner = (Spinner) findViewById(R.id.compounding_spinner); // 0-Yearly, 1-Half-Yearly, 2-Quarterly, 3-Monthly, 4-Daily
        String compounding[] = {getString(R.string.annual), getString(R.string.semiannual),
                getString(R.string.quarterly2), getString(R.string.monthly2),
                getString(R.string.daily)};
        ArrayAdapter compoundingAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, compounding);
        compoundingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        compoundSpinner.setAdapter(compoundingAdapter);

        Spinner rateSpinner = (Spinner) findViewById(R.id.rate_unit_spinner); //0 - Yearly, 1-Monthly, 2-Daily
        String rateUnit[] = {getString(R.string.annual), getString(R.string.monthly2),
                getString(R.string.daily)};
        ArrayAdapter rateAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, rateUnit);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateSpinner.setAdapter(rateAdapter);

        // Mode order A, P, i, t matches both viewIdNames and the case numbers in calculateCI.
        Spinner optionSpinner = (Spinner) findViewById(R.id.calculation_options_ci);
        String option[] = {getString(R.string.a), getString(R.string.p),
                getString(R.string.i), getString(R.string.t)};
        ArrayAdapter optionAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, option);
        optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionSpinner.setAdapter(optionAdapter);
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Resolves the layout id from its string name and hides the field for the unknown
                // quantity. The loop then shows the other three, so switching modes restores
                // whatever an earlier choice hid.
                selectedViewId = getResources().getIdentifier(viewIdNames[position], "id", getPackageName());
                findViewById(selectedViewId).setVisibility(android.view.View.GONE);

                for(int loop=0; loop<viewIdNames.length; loop++) {
                    if(loop != position) {
                        selectedViewId = getResources().getIdentifier(viewIdNames[loop], "id", getPackageName());
                        findViewById(selectedViewId).setVisibility(android.view.View.VISIBLE);
                    }
                }
                resultView = (TextView) findViewById(R.id.txt_result_ci);
                // Clears any earlier answer, since it belonged to another mode.
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // to do nothing as of now
            }
        });

        // Each input field gets the same locale that numberFormatter parses with.
        principalEdit = (EditText) findViewById(R.id.p_edit);
        DecimalInputHelper.applyLocale(principalEdit, locale);
        rateEdit = (EditText) findViewById(R.id.i_edit);
        DecimalInputHelper.applyLocale(rateEdit, locale);
        timeEdit = (EditText) findViewById(R.id.t_edit);
        DecimalInputHelper.applyLocale(timeEdit, locale);
        futureValueEdit = (EditText) findViewById(R.id.a_edit);
        DecimalInputHelper.applyLocale(futureValueEdit, locale);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favourite_menu, menu);


        // Favorites are one string of simple class names separated by newlines. When nothing is
        // stored, the star keeps the icon it was inflated with.
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favCalc = sharedPref.getString("fav_list_debug", null);
        String curentCalc = getClass().getSimpleName();

        if(favCalc != null) {
            String[] calc = favCalc.split("\n");
            // Matches whole entries only, so a name that merely contains this class name does not
            // count.
            boolean found = Arrays.asList(calc).contains(curentCalc);
            if (!found) {
                menu.getItem(0).setIcon(R.drawable.ic_star_outline_white_36px);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_star_white_36px);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles this screen in the favorites list. It adds the class name if absent and drops
        // every matching entry if present, or starts a new list when none is stored. The toast and
        // the star icon are updated to match.
        int id = item.getItemId();
        if (id == R.id.action_favorite) {
            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favCalc = sharedPref.getString("fav_list_debug", null);

            String curentCalc = getClass().getSimpleName();
            if(favCalc != null) {
                String[] calc = favCalc.split("\n");
                boolean found = Arrays.asList(calc).contains(curentCalc);
                if (!found) {
                    favCalc = favCalc + "\n" + curentCalc;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_white_36px);
                } else {
                    // Rebuilds the list without this class, leaving a trailing newline that the
                    // trim below removes.
                    String newList = "";
                    for (int i = 0; i < calc.length; i++) {
                        if (!calc[i].equals(curentCalc))
                            newList = newList + calc[i] + "\n";
                    }
                    favCalc = newList;
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_outline_white_36px);
                }
            } else {
                favCalc = curentCalc;
                Toast.makeText(getApplicationContext(), getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_white_36px);
            }

            // An emptied list is stored as null, which SharedPreferences treats as removing the
            // key, so later reads see null again.
            if(favCalc.equals(""))
                favCalc = null;
            else
                favCalc = favCalc.trim();

            SharedPreferences.Editor sh_editor = sharedPref.edit();
            sh_editor.putString("fav_list_debug", favCalc);
            // commit writes synchronously, so the list is saved before this handler returns.
            sh_editor.commit();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // noad_until holds an epoch time in milliseconds, and 0 means none is stored.
        SharedPreferences savedDataTime = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUntil = savedDataTime.getLong("noad_until", 0);
        double diffHours=0;
        if(noAdUntil != 0) {
            long currTime = System.currentTimeMillis();
            long diffTime = (noAdUntil - currTime);
            // Converts the remaining time to hours; the value goes negative once the stored time
            // has passed.
            diffHours = diffTime / (60.00 * 60.00 * 1000.00);
        }
        // Shows the banner when no time is stored or it has passed. A value one hour ahead gives
        // 1.0 hours and keeps the banner hidden.
        if(( noAdUntil == 0) || (diffHours < 0))
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.adLayout).setVisibility(View.GONE);

        super.onResume();
    }

}
