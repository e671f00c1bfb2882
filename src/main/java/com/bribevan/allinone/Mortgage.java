/*
 * Runs a loan calculator screen that solves for one of four quantities (loan amount, periodic
 * payment, annual rate or term) from the other three, using level-payment annuity formulas.
 * onCreate picks the number locale and theme from the default preferences and binds the four
 * inputs. onResume rereads the payment and compounding frequency indices from the saved_data
 * preferences and rebuilds both spinners. calculateEMI turns those indices into periods per year,
 * converts the nominal annual rate to an effective rate per payment period and branches on the
 * solve spinner. generateSchedule passes the same inputs to LoanSchedule, and the options menu
 * toggles this screen in a newline-separated favorites list.
 */
package com.bribevan.allinone;

import android.content.Intent;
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
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class Mortgage extends AppCompatActivity {

    /**
     * Formatter bound to the locale chosen in onCreate; each parse of an input is wrapped so that
     * a NumberFormatException marks that input invalid, and format(value, digits) renders the
     * results.
     */
    NumberFormatter numberFormat;
    TextView resultView;
    String[] paymentNames;
    String[] frequencyNames;
    EditText paymentInput, principalInput, rateInput, timeInput;
    Spinner timingSpinner, solveForSpinner;
    /**
     * View names indexed by solve-spinner position: when position k is chosen, the view named at
     * index k is hidden and the other three are shown, so this order must match the items built in
     * onResume.
     */
    String[] viewIdNames = {"txt_p", "txt_e", "ll_rate", "ll_time"};
    int highlightedId = 0;
    SharedPreferences savedPrefs;
    ThemeColors themeColors;
    /**
     * Indices 0 to 5 into paymentNames and frequencyNames, mapped to 365, 52, 12, 4, 2 and 1
     * periods per year; onResume loads them with 2 (12 per year) as the default.
     */
    int paymentIndex, compoundIndex;

    /**
     * Reads the inputs the chosen mode needs, computes the answer and writes an HTML-colored line
     * to the result view; any unparsable input instead shows the rupee_sign string in the error
     * color.
     */
    public void calculateEMI(View view) {
        HtmlHelper.hideKeyboard(this);
        resultView = (TextView) findViewById(R.id.result);
        timingSpinner = (Spinner) findViewById(R.id.timing_spinner);
        solveForSpinner = (Spinner) findViewById(R.id.spinner_solve);
        // compoundFactor is a double, so compoundFactor / paymentFactor below divides in floating
        // point; with two ints, 4 / 12 would be 0. An index outside 0 to 5 keeps the preset 12.
        double compoundFactor = 12;
        switch (compoundIndex) {
            case 0:
                compoundFactor = 365;
                break;
            case 1:
                compoundFactor = 52;
                break;
            case 2:
                compoundFactor = 12;
                break;
            case 3:
                compoundFactor = 4;
                break;
            case 4:
                compoundFactor = 2;
                break;
            case 5:
                compoundFactor = 1;
                break;
        }
        int paymentFactor = 12;
        switch (paymentIndex) {
            case 0:
                paymentFactor = 365;
                break;
            case 1:
                paymentFactor = 52;
                break;
            case 2:
                paymentFactor = 12;
                break;
            case 3:
                paymentFactor = 4;
                break;
            case 4:
                paymentFactor = 2;
                break;
            case 5:
                paymentFactor = 1;
                break;
        }
        // Positions follow the items built in onResume: 0 loan amount, 1 payment, 2 rate, 3 term.
        switch (solveForSpinner.getSelectedItemPosition()) {
            case 0:
                // A switch body is one scope, so later cases reuse rate, years, hasError and
                // result by assignment instead of declaring them again.
                double EMI = 0, rate = 0, years = 0;
                boolean hasError = false;
                try {
                    EMI = numberFormat.parse(paymentInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    rate = numberFormat.parse(rateInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    years = numberFormat.parse(timeInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }

                String result;
                if (!hasError) {
                    // Timing position 0 means the term was entered in years and is scaled to a
                    // count of payments; otherwise it is already a count. For example, 5 years of
                    // monthly payments gives 60.
                    double payments = timingSpinner.getSelectedItemPosition() == 0 ? years * paymentFactor : years;
                    double loanAmount;
                    // convert the nominal annual rate into the effective rate per payment period
                    rate = rate / 100;
                    rate = rate / compoundFactor;
                    // Worked example: 12% compounded quarterly with monthly payments gives 0.12 /
                    // 4 = 0.03 per quarter, then 1.03^(4/12) - 1 ≈ 0.009902 per month; when both
                    // frequencies match, the exponent is 1 and the rate stays 0.12 / 12 = 0.01.
                    rate = Math.pow(rate + 1, compoundFactor / paymentFactor) - 1;
                    // Present value of level payments: EMI times ((1+r)^n - 1) / r, divided by
                    // (1+r)^n; the terms multiplied by 0 or adding 0 leave it unchanged. With EMI
                    // 100, r 0.01 and n 12 this is 100 × 12.6825 / 1.126825 ≈ 1125.51. A zero rate
                    // takes the EMI × n branch, which also avoids dividing by zero.
                    loanAmount = rate == 0 ? EMI * payments
                            : (EMI * (rate * 0 + 1) * ((Math.pow(rate + 1, payments) - 1) / rate) + 0) / Math.pow(rate + 1, payments);
                    result = "<font color=" + themeColors.getHighlightColor() + ">" + getResources().getString(R.string.text_loan_emi) + ": </font>" + numberFormat.format(loanAmount, 2);
                } else {
                    result = "<font color=" + themeColors.getErrorColor() + ">" + getString(R.string.rupee_sign) + "</font>";
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
            case 1:
                // principal is new, but rate, years and hasError are the case-0 locals; they must
                // be assigned here because the assignments in case 0 do not run on this path.
                double principal = 0;
                rate = 0;
                years = 0;
                hasError = false;
                try {
                    principal = numberFormat.parse(principalInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    rate = numberFormat.parse(rateInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    years = numberFormat.parse(timeInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                if (!hasError) {
                    double months = timingSpinner.getSelectedItemPosition() == 0 ? years * paymentFactor : years;
                    rate = rate / 100;
                    rate = rate / compoundFactor;
                    rate = Math.pow(rate + 1, compoundFactor / paymentFactor) - 1;
                    // Payment from principal, the inverse of case 0: P(1+r)^n divided by ((1+r)^n
                    // - 1) / r. With P 1000, r 0.01 and n 12 the payment is 1126.825 / 12.6825 ≈
                    // 88.85, and total interest is 88.85 × 12 - 1000 ≈ 66.19; at zero rate it is P
                    // / n.
                    double emi = rate == 0 ? principal / months
                            : (Math.pow(rate + 1, months) * principal - 0) / ((0 * rate + 1) * ((Math.pow(rate + 1, months) - 1) / rate));
                    // The label comes from paymentNames at paymentIndex, so it names the payment
                    // frequency currently set.
                    result = "<font color=" + themeColors.getHighlightColor() + ">" + paymentNames[paymentIndex] + ": </font>" + numberFormat.format(emi, 2)
                            + "<br><font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.text_total_interest) + ": </font>" + numberFormat.format(emi * months - principal, 2);
                    // The divider appears only with this two-line result and is hidden again on
                    // error and on each change of solve mode.
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else {
                    result = "<font color=" + themeColors.getErrorColor() + ">" + getString(R.string.rupee_sign) + "</font>";
                    findViewById(R.id.divider).setVisibility(View.GONE);
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
            case 2:
                double targetFactor;
                double EMIToCheck = 0, loanAmount1 = 0;
                double period = 0;
                hasError = false;
                try {
                    loanAmount1 = numberFormat.parse(principalInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    EMIToCheck = numberFormat.parse(paymentInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    period = numberFormat.parse(timeInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                if (!hasError) {
                    // Number of payments, derived as in case 0; this mode does not read the rate
                    // input.
                    targetFactor = timingSpinner.getSelectedItemPosition() == 0 ? period * paymentFactor : period;
                    int iterationCount = 0;
                    double minRate = 0;
                    // The search runs on the nominal annual percentage between 0 and 500. The
                    // payment rises with the rate, so a midpoint that gives too large a payment
                    // lowers maxRate, and any other midpoint raises minRate.
                    double maxRate = 500;
                    double expectedRate = 0;
                    // bisection search for the annual rate that yields the given payment
                    while ((maxRate - minRate) > 1e-3) {
                        expectedRate = (maxRate + minRate) / 2;
                        double monthlyRate = expectedRate / 100 / compoundFactor;
                        monthlyRate = Math.pow(monthlyRate + 1, compoundFactor / paymentFactor) - 1;
                        // Same payment formula as case 1 at the midpoint rate; the midpoint is
                        // always above 0, so monthlyRate is positive and the division is defined.
                        double expectedEmi = ((loanAmount1 * Math.pow(monthlyRate + 1, targetFactor) - 0) / ((monthlyRate * 0 + 1) * ((Math.pow(monthlyRate + 1, targetFactor) - 1) / (monthlyRate))));
                        if (expectedEmi > EMIToCheck) {
                            maxRate = expectedRate;
                        } else {
                            minRate = expectedRate;
                        }
                        // The interval halves on each pass, from 500 to below 0.001 after 19
                        // passes (500 / 2^19 ≈ 0.00095), so the 50-pass cap only guards the loop.
                        iterationCount++;
                        if (iterationCount > 50) {
                            expectedRate = -1;
                            break;
                        }
                    }
                    // A bound that never moved means no rate in 0-500% gives the payment.
                    if (minRate == 0 || maxRate == 500) expectedRate = -1;
                    // For example, a payment at or below P / n makes every midpoint's payment too
                    // large, so minRate stays 0 and the outside-range message is shown.
                    if (expectedRate == -1)
                        result = "<font color=" + themeColors.getErrorColor() + ">" + getString(R.string.text_outside_range) + "</font>";
                    else
                        result = "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.text_solve_rate) + ": </font>" + numberFormat.format(expectedRate, 3) + "% " + getString(R.string.text_per_year);
                }
                else {
                    result = "<font color=" + themeColors.getErrorColor() + ">" + getString(R.string.rupee_sign) + "</font>";
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
            case 3:
                // In this mode targetFactor holds the annual rate percentage from the rate input,
                // not a count of payments.
                targetFactor = 0;
                double EMIToCheck1 = 0;
                double loanAmount2 = 0;
                hasError = false;
                try {
                    loanAmount2 = numberFormat.parse(principalInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    EMIToCheck1 = numberFormat.parse(paymentInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                try {
                    targetFactor = numberFormat.parse(rateInput.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    hasError = true;
                }
                if (!hasError) {
                    double monthlyRate = targetFactor / 100 / compoundFactor;
                    monthlyRate = Math.pow(monthlyRate + 1, compoundFactor / paymentFactor) - 1;
                    // The factor multiplied by 0 leaves adjustedEmi equal to the entered payment.
                    double adjustedEmi = EMIToCheck1 * (monthlyRate * 0 + 1);
                    // Solving P = E(1 - (1+r)^-n) / r for n gives (1+r)^n = E / (E - P r); ratio
                    // is that quotient.
                    double ratio = (-1 * monthlyRate * 0 + adjustedEmi) / (adjustedEmi - loanAmount2 * monthlyRate);
                    // a non-positive ratio means the payment never covers the interest
                    if (ratio <= 0)
                        result = "<font color=" + themeColors.getErrorColor() + ">" + getString(R.string.text_not_possible) + "</font>";
                    else {
                        // n = ln(ratio) / ln(1+r), counted in payment periods, not years. With P
                        // 1000, E 88.85 and r 0.01, ratio = 88.85 / 78.85 ≈ 1.1268 and n ≈ 0.1194
                        // / 0.00995 ≈ 12. At zero rate ratio is exactly 1 and the term is P / E.
                        double term = monthlyRate == 0 ? loanAmount2 / adjustedEmi : Math.log(ratio) / Math.log(monthlyRate + 1);
                        // Rounded to whole periods and labeled with the lower-cased frequency
                        // name.
                        result = "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.text_solve_term) + ": </font>" + numberFormat.format(term, 0) + " " + frequencyNames[paymentIndex].toLowerCase();
                    }
                } else {
                    result = "<font color=" + themeColors.getErrorColor() + ">" + getString(R.string.rupee_sign) + "</font>";
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
        }
    }

    /**
     * Checks that principal, rate and term are present and parse, then opens LoanSchedule with the
     * raw inputs and both frequencies; no amortization is computed here.
     */
    public void generateSchedule(View view) {
        // Same index-to-periods mapping as in calculateEMI; the two pairs of switches must change
        // together.
        double compoundFactor = 12;
        switch (compoundIndex) {
            case 0:
                compoundFactor = 365;
                break;
            case 1:
                compoundFactor = 52;
                break;
            case 2:
                compoundFactor = 12;
                break;
            case 3:
                compoundFactor = 4;
                break;
            case 4:
                compoundFactor = 2;
                break;
            case 5:
                compoundFactor = 1;
                break;
        }

        int paymentFactor = 12;
        switch (paymentIndex) {
            case 0:
                paymentFactor = 365;
                break;
            case 1:
                paymentFactor = 52;
                break;
            case 2:
                paymentFactor = 12;
                break;
            case 3:
                paymentFactor = 4;
                break;
            case 4:
                paymentFactor = 2;
                break;
            case 5:
                paymentFactor = 1;
                break;
        }

        resultView = (TextView) findViewById(R.id.result);
        timingSpinner = (Spinner) findViewById(R.id.timing_spinner);
        double principal, rate, years;
        // Emptiness is checked here. Values that are present are parsed inside a catch, as in
        // calculateEMI.
        if (principalInput.getText().toString().length() > 0 &&
                rateInput.getText().toString().length() > 0 && timeInput.getText().toString().length() > 0) {
            try {
                principal = numberFormat.parse(principalInput.getText().toString()).doubleValue();
                rate = numberFormat.parse(rateInput.getText().toString()).doubleValue();
                years = numberFormat.parse(timeInput.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                resultView.setText(getString(R.string.rupee_sign));
                return;
            }
            // Extras: n is payments per year (int), f is compoundings per year (double), r is the
            // rate still as an annual percentage, t is the term as entered, p is the principal,
            // and t_opt is the timing position that says whether t is in years or in payments.
            Intent i = new Intent(this, LoanSchedule.class);
            i.putExtra("n", paymentFactor);
            i.putExtra("f", compoundFactor);
            i.putExtra("r", rate);
            i.putExtra("t", years);
            i.putExtra("p", principal);
            i.putExtra("t_opt", timingSpinner.getSelectedItemPosition());
            startActivity(i);
        } else
            resultView.setText(getString(R.string.rupee_sign));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saved_data holds the frequency indices read in onResume and the ad-free expiry.
        savedPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = preferences.getString("format", "0");
        Locale loc;
        // Values other than "1" and "2" fall to the default label placed with "0", so an unknown
        // setting uses the device locale.
        switch (locale) {
            default:
            case "0":
                loc = Locale.getDefault();
                break;
            case "1":
                loc = new Locale("en", "in");
                break;
            case "2":
                loc = Locale.US;
                break;
        }
        numberFormat = new NumberFormatter(loc);
        String theme = preferences.getString("theme", "0");
        // setTheme runs before setContentView so the theme applies to the inflated layout; "1" and
        // "3" both select dark, and anything else selects classic.
        switch (theme) {
            default:
            case "0":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeClassic);
                break;
            case "1":
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
        }
        setContentView(R.layout.loan);
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adView)).load();
        // Both arrays follow the frequency order 0 to 5 used by paymentIndex and compoundIndex.
        paymentNames = new String[]{getString(R.string.text_daily_payment), getString(R.string.text_weekly_payment), getString(R.string.text_monthly_payment), getString(R.string.text_quarterly_payment), getString(R.string.text_semi_annual_payment), getString(R.string.text_annual_payment)};
        frequencyNames = new String[]{getString(R.string.text_daily), getString(R.string.text_weekly), getString(R.string.text_monthly), getString(R.string.text_quarterly), getString(R.string.text_semi_annual), getString(R.string.text_annual)};
        principalInput = (EditText) findViewById(R.id.editText_principal_loan);
        // Each input is given the same Locale as numberFormat.
        DecimalInputHelper.applyLocale(principalInput, loc);
        rateInput = (EditText) findViewById(R.id.editText_rate_loan);
        DecimalInputHelper.applyLocale(rateInput, loc);
        timeInput = (EditText) findViewById(R.id.editText_time_loan);
        DecimalInputHelper.applyLocale(timeInput, loc);
        paymentInput = (EditText) findViewById(R.id.editText_emi_loan);
        DecimalInputHelper.applyLocale(paymentInput, loc);

    }

    /**
     * Fills the favorite icon when this class's simple name is one of the newline-separated
     * entries; with no stored list, the inflated icon is left as it is.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fav_menu, menu);
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
        String listOfFav = sharedPreferences.getString("fav_list_debug", null);
        String calledClass = this.getClass().getSimpleName();
        if (listOfFav != null) {
            List<String> itemList = Arrays.asList(listOfFav.split("\n"));
            if (itemList.contains(calledClass))
                menu.getItem(0).setIcon(R.drawable.ic_favorite_fill_white_24dp);
            else
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Toggles this screen in the favorites list, then updates the icon and shows a matching
        // toast.
        if (itemId == R.id.action_fav) {
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
            String listOfFav = sharedPreferences.getString("fav_list_debug", null);
            String calledClass = this.getClass().getSimpleName();
            if (listOfFav != null) {
                StringBuilder listToSave = new StringBuilder();
                String[] itemList = listOfFav.split("\n");
                if (Arrays.asList(itemList).contains(calledClass)) {
                    // Removal rebuilds the list from every other entry, each followed by a
                    // newline; the trim below drops the trailing one.
                    for (int i = 0; i < itemList.length; i++) {
                        if (!itemList[i].equals(calledClass)) {
                            listToSave.append(itemList[i]).append("\n");
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.fav_removed), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                } else {
                    // Adding appends after a newline, so a stored "X" becomes "X\nMortgage".
                    listToSave.append(listOfFav).append("\n").append(calledClass);
                    Toast.makeText(getApplicationContext(), getString(R.string.fav_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_fill_white_24dp);
                }
                listOfFav = listToSave.toString();
            } else {
                listOfFav = calledClass;
                Toast.makeText(getApplicationContext(), getString(R.string.fav_added), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_favorite_fill_white_24dp);
            }
            // An empty list, left when the last favorite is removed, is saved as null, which
            // removes the key, so the next read sees no list.
            String listToSaveString = null;
            if (!listOfFav.equals("")) {
                listToSaveString = listOfFav.trim();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", listToSaveString);
            // commit writes synchronously, so the next menu build reads the updated list.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until is an expiry in epoch milliseconds: 0 or a past time shows the ad banner, and
        // a future time hides it. Only the sign of the hour figure matters.
        SharedPreferences isAdAvailable = getSharedPreferences("saved_data", MODE_PRIVATE);
        long tempAdSubsTimeForHide = isAdAvailable.getLong("noad_until", 0);
        if (tempAdSubsTimeForHide == 0) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            double timeRemainInHours = ((double) (tempAdSubsTimeForHide - System.currentTimeMillis())) / 3600000;
            if (timeRemainInHours < 0.0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);

            } else
                findViewById(R.id.adView).setVisibility(View.GONE);
        }
        super.onResume();
        // The indices are reread on every resume, so values stored in saved_data while another
        // screen was open take effect on return.
        paymentIndex = savedPrefs.getInt("loan_payment", 2);
        compoundIndex = savedPrefs.getInt("loan_compound", 2);
        paymentInput = (EditText) findViewById(R.id.editText_emi_loan);
        paymentInput.setHint(paymentNames[paymentIndex]);

        Spinner spinner = (Spinner) findViewById(R.id.timing_spinner);
        String[] timings;
        // With annual payments (index 5) the count of payments equals the years, so only the
        // annual choice is offered; position 0 is always annual, which calculateEMI treats as
        // years.
        if (paymentIndex < 5)
            timings = new String[]{getString(R.string.text_annual), frequencyNames[paymentIndex]};
        else
            timings = new String[]{getString(R.string.text_annual)};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timings);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        Spinner spinner_solve = (Spinner) findViewById(R.id.spinner_solve);
        // Order must match viewIdNames and the cases in calculateEMI; the second item uses the
        // payment name for the current frequency.
        String[] items = new String[]{getString(R.string.text_loan_emi), paymentNames[paymentIndex],
                getString(R.string.text_solve_rate), getString(R.string.text_solve_term),};

        ArrayAdapter<String> dataAdapter_ann = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        dataAdapter_ann.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_solve.setAdapter(dataAdapter_ann);
        // Solving for the payment is preselected on each resume.
        spinner_solve.setSelection(1);
        spinner_solve.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the view named for the chosen position and shows the other three, so the
                // quantity being solved for cannot be entered; the result and divider are cleared
                // because they belong to the previous mode.
                highlightedId = Mortgage.this.getResources().getIdentifier(
                        (viewIdNames[position]), "id", getPackageName());
                findViewById(highlightedId).setVisibility(View.GONE);
                for (int i = 0; i < viewIdNames.length; i++) {
                    if (i != position) {
                        highlightedId = getResources().getIdentifier(
                                (viewIdNames[i]), "id", getPackageName());
                        findViewById(highlightedId).setVisibility(View.VISIBLE);
                    }
                }
                findViewById(R.id.divider).setVisibility(View.GONE);
                resultView = (TextView) findViewById(R.id.result);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens AnnuityOptions with "for" set to "loan"; onResume rereads the frequency indices when
     * this screen returns.
     */
    public void showOptions(View view) {
        Intent i = new Intent(this, AnnuityOptions.class);
        i.putExtra("for", "loan");
        startActivity(i);
    }
}
