/*
 * Computes an amortized monthly payment and the balance still owed, then shows one of two
 * early-payoff outcomes chosen by a spinner. calculateLoan parses all five fields and builds an
 * HTML result string. The spinner's position decides whether an extra amount is added to each
 * payment, giving the payments saved, or subtracted once from the balance, giving a new, lower
 * payment. The theme, formatter, favourites menu and ad-visibility handling follow the same
 * preference-driven setup as the other calculators.
 */
package com.bribevan.allinone;

import static java.lang.Math.ceil;
import static java.lang.Math.log;
import static java.lang.Math.pow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

public class EarlyLoanPayoff extends AppCompatActivity {
    EditText loanAmountField;
    EditText interestRateField;
    EditText loanTermField;
    EditText extraPaymentField;
    EditText paymentsMadeField;
    Spinner optionSpinner;
    TextView resultView;
    NumberFormatter numberFormatter;
    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the default SharedPreferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the number format setting
        String numberFormatSetting = sharedPrefs.getString("format", "0");
        switch (numberFormatSetting) {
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

        // Get the theme setting
        String themeSetting = sharedPrefs.getString("theme", "0");
        switch (themeSetting) {
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ActivityTheme);
                break;
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.ActivityTheme_classic_dark);
                break;
        }
        setContentView(R.layout.activity_early_loan_payoff);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://site.example/early-loan-payoff.php")
                .build();
        mAdView.loadAd(adRequest);

        // Set the options
        Spinner spinner = (Spinner) findViewById(R.id.spinner_option);
        // Position 0 is the payments-left calculation and position 1 the new-payment calculation;
        // calculateLoan switches on these positions.
        String[] spinnerContents = new String[] {getString(R.string.payments_left), getString(R.string.option2)};
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerContents);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is not read. Any field that
     * fails to parse leaves only the error message in the result.
     */
    public void calculateLoan(View v) {
        HtmlHelper.hideKeyboard(this);

        double loanAmount  = 0;
        double interestRate    = 0;
        double loanTerm        = 0;
        // The extra payment is parsed as a long, so text with a decimal point, such as 50.5, is
        // treated as invalid input.
        long   extraPayment     = 0;
        double paymentsMade = 0;
        boolean invalidInput = true;

        loanAmountField = (EditText) findViewById(R.id.txt_loan_amount);
        interestRateField = (EditText) findViewById(R.id.txt_interest_rate);
        loanTermField = (EditText) findViewById(R.id.txt_loan_term);
        extraPaymentField = (EditText) findViewById(R.id.txt_extra_payment);
        paymentsMadeField = (EditText) findViewById(R.id.txt_payments_made);
        resultView = (TextView) findViewById(R.id.txt_result);
        optionSpinner = (Spinner) findViewById(R.id.spinner_option);

        String result = "<font color="+themeHelper.getErrorColor()+" >" + getString(R.string.invalid_input) + "</font>";
        try {
            loanAmount  = Double.parseDouble(loanAmountField.getText().toString());
            interestRate    = Double.parseDouble(interestRateField.getText().toString());
            // The term and the number of payments made are parsed as ints, so a fractional value
            // in either field also counts as invalid input.
            loanTerm = Integer.parseInt(loanTermField.getText().toString());
            paymentsMade = Integer.parseInt(paymentsMadeField.getText().toString());
            extraPayment = Long.parseLong(extraPaymentField.getText().toString());
            invalidInput = false;
        } catch (NumberFormatException e) {
        }
        if (!invalidInput) {
            // Converts the yearly percentage into a monthly fraction. Example: 6 gives 0.005.
            double monthlyInterestRate = (interestRate / 100) / 12;
            double numberOfPayments = loanTerm * 12;
            // At zero interest the loan is simply split evenly. Otherwise the standard annuity
            // formula P*r*(1+r)^n / ((1+r)^n - 1) is used. Example: 12000 over 1 year at 0% gives
            // 1000 per month.
            double monthlyPayment = monthlyInterestRate == 0 ? loanAmount / numberOfPayments
                    : loanAmount * monthlyInterestRate * pow((1 + monthlyInterestRate), numberOfPayments) / (pow((1 + monthlyInterestRate), numberOfPayments) - 1);
            // Raising to the power 1 leaves the base unchanged, so this equals
            // monthlyInterestRate.
            double monthlyInterestRate2 = pow(1 + (interestRate/100)/12, 1) - 1;
            double paymentsLeft = numberOfPayments - paymentsMade;
            // The balance is the present value of the payments still due. Example: 1000 per month,
            // 0% interest and 6 of 12 payments made gives 1000 * 6 = 6000.
            double currentBalance = monthlyInterestRate2 == 0 ? monthlyPayment * paymentsLeft
                    : monthlyPayment * ((1 - 1/(pow(1+monthlyInterestRate2, paymentsLeft))) / monthlyInterestRate2);
            result = "<font color="+themeHelper.getHighlightColor()+">" + getString(R.string.reg_payment) + ": </font>" + numberFormatter.format(monthlyPayment, 2)
                    + " <font color="+themeHelper.getHighlightColor()+">" + getString(R.string.curr_balance) + ": </font>" + numberFormatter.format(currentBalance, 2);
            // The regular payment and balance are already in the result; each case below appends
            // its own summary, except the case-1 error, which replaces the whole string.
            int selectedOption = optionSpinner.getSelectedItemPosition();
            switch (selectedOption) {
                case 0: // The number of payments left to make
                    // Adding the extra amount to every payment and solving n = -log(1 - B*r/P) /
                    // log(1 + r), written here as log(1 / (1 - B*r/P)), gives the number of
                    // payments needed. At 0% it is just balance / payment.
                    double newMonthlyPayment = monthlyPayment + extraPayment;
                    // Number of payments needed to clear the current balance with the higher payment
                    double paymentsNeeded = monthlyInterestRate2 == 0 ? currentBalance / newMonthlyPayment
                            : log(1 / (1 - currentBalance * monthlyInterestRate2 / newMonthlyPayment)) / log(1 + monthlyInterestRate2);
                    // Total cost on the original schedule minus what is paid so far plus the
                    // accelerated payments. Example: 12000 - (6000 + 1500 * 4) = 0 at zero
                    // interest.
                    double interestSaved = monthlyPayment*numberOfPayments - (monthlyPayment*paymentsMade + newMonthlyPayment*paymentsNeeded);
                    // A partial final payment still counts as a payment, so paymentsNeeded is
                    // rounded up. Example: 6 left with 4 needed gives 2 payments saved.
                    long paymentDifference = (long) (paymentsLeft - ceil(paymentsNeeded));
                    // A negative difference is clamped to 0 rather than shown.
                    if (paymentDifference < 0) paymentDifference = 0;
                    result += "<br><br>" + getString(R.string.summary) + ":";

                    result += "<br><font color="+themeHelper.getHighlightColor()+">" + getString(R.string.interest_saved) + ": </font>" + numberFormatter.format(interestSaved, 2)
                            + "<br><font color="+themeHelper.getHighlightColor()+">" + getString(R.string.payments_left2) + ": </font>" + paymentDifference;
                    break;
                case 1: // The new payment required
                    // In this option the extra amount is a one-off payment taken off the current
                    // balance. Example: 6000 - 500 leaves 5500.
                    double paidBalance = currentBalance - extraPayment;
                    // An extra payment larger than the balance replaces the whole result,
                    // including the payment and balance lines, with the error_3 message.
                    if (paidBalance<0) { // Payment required to change higher than entire balance
                        result = "<font color="+themeHelper.getHighlightColor()+">" + getString(R.string.error_3) + "</font>";
                    }
                    else {
                        double remainingPayments = paymentsLeft;
                        // The reduced balance is re-amortized over the same remaining count.
                        // Example: 5500 over 6 payments at 0% gives 916.67.
                        double remainingMonthlyPayment = monthlyInterestRate == 0 ? paidBalance / remainingPayments
                                : paidBalance * monthlyInterestRate * pow((1 + monthlyInterestRate), remainingPayments) / (pow((1 + monthlyInterestRate), remainingPayments) - 1);
                        result += "<br><br>" + getString(R.string.summary) + ":";
                        result += "<br><font color="+themeHelper.getHighlightColor()+">" + getString(R.string.new_payment_required) + ": </font>" + numberFormatter.format(remainingMonthlyPayment, 2);
                        // The difference between the old and new monthly payments. Example: 1000 -
                        // 916.67 = 83.33.
                        double paymentReduction = monthlyPayment - remainingMonthlyPayment;
                        result += "<br><font color="+themeHelper.getHighlightColor()+">" + getString(R.string.interest_saved_) + ": </font>" + numberFormatter.format(paymentReduction, 2);
                    }
                    break;
                default:
                    break;
            }

        }
        // Runs for both valid and invalid input, so an earlier result is always replaced.
        resultView.setText(HtmlHelper.fromHtml(result));
    }

    /**
     * The first menu item's heart reflects whether this class name is in the newline-separated
     * favourites list; with no list stored, its icon stays as the menu resource defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String savedFavSetting = sharedPreferences.getString("fav_list_debug", null);
        String id = this.getClass().getSimpleName();

        if (savedFavSetting != null) {
            List<String> favList = Arrays.asList( savedFavSetting.split("\n") );
            if (favList.contains(id)) {
                menu.getItem(0).setIcon(R.drawable.ic_heart_checked);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.ic_heart_unchecked);
            }
        }

        return true;
    }

    /**
     * Toggles this screen in the favourites list, saving it synchronously and updating the icon
     * and toast to match the new state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_fav:
                SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
                String savedFavSetting = sharedPreferences.getString("fav_list_debug", null);
                String id = this.getClass().getSimpleName();
                String temp = null;

                // Update the favorite list

                if (savedFavSetting == null) {  // If there is no list
                    temp = id;
                    Toast.makeText(getApplicationContext(), getString(R.string.action_fav_done), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_heart_checked);
                }
                else {
                    List<String> favList = Arrays.asList( savedFavSetting.split("\n") );
                    if (favList.contains(id)) {  // If there is a list with target item
                        // Remove the selected item from the list
                        String newList = "";
                        for (int i = 0; i< favList.size(); i++) {
                            if ( ! favList.get(i).equals(id) ) {
                                newList = newList + favList.get(i) + "\n";
                            }
                        }
                        temp = newList;
                        Toast.makeText(getApplicationContext(), getString(R.string.action_fav_remove), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_heart_unchecked);
                    }
                    else {  // If there is a list without target item
                        // Add the selected item to the list
                        temp = savedFavSetting + "\n" + id;
                        Toast.makeText(getApplicationContext(), getString(R.string.action_fav_done), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_heart_checked);
                    }
                }

                // The trailing "\n" left by removal is trimmed off, and an empty list is turned
                // into null so the stored key is deleted.
                if (!temp.equals("")) temp = temp.trim();   // Trim empty spaces around
                else temp = null;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("fav_list_debug", temp);
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        //Check if ad should be displayed
        SharedPreferences sharedPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long hideAdUntil = sharedPrefs.getLong("noad_until", 0);
        long currentTime = System.currentTimeMillis();
        long timeDifference = hideAdUntil - currentTime;
        double hoursDifference = timeDifference / (double) 3600000;

        // The ad view is visible when no deadline is stored (0) or when the stored
        // epoch-millisecond deadline has passed, and is hidden otherwise.
        if ((hideAdUntil == 0 || hoursDifference < 0)){
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        super.onResume();
    }
}
