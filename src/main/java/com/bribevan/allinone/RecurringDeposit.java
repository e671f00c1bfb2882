/*
 * A recurring-deposit calculator screen. onCreate applies the format and theme preferences (dark
 * only for theme "1"), requests an ad into the layout's AdView and fills two spinners, one for
 * compounding frequency and one for whether the period is in months or years. calculateRD reads
 * the monthly deposit, annual rate and period, and converts the period to months. It then
 * compounds at the chosen frequency and prints principal, maturity amount and interest as HTML
 * lines in textview4, or an error line when any input fails to parse. The favourites star and
 * onResume's no-ads deadline work as in the other screens, here toggling adView instead of a
 * frame.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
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

public class RecurringDeposit extends AppCompatActivity {

    Spinner frequencySpinner, periodUnitSpinner;
    EditText amountInput, rateInput, periodInput;
    TextView resultView;
    NumberFormatter numberFormatter;
    /**
     * Provides the highlight and error colours; here only theme preference "1" selects DARK.
     */
    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale_option = sharedPreferences.getString("format", "0");

        switch(locale_option){
            case "0":  numberFormatter = new NumberFormatter();
                break;
            case "1": numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        String selectedTheme = sharedPreferences.getString("theme", "0");

        switch(selectedTheme){
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme2);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme1);
        }

        // The theme was already set so it applies to the inflated layout.
        setContentView(R.layout.activity_recurring_deposit);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The request carries a content URL set on the builder, and loading starts immediately;
        // onResume may hide this view afterwards.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder = adRequestBuilder.setContentUrl("http://app.example/recurring-deposit.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        // In calculateRD, positions 0–3 map to 1, 2, 4 and 12 compoundings a year; the default
        // position 2 is quarterly.
        Spinner spinner = (Spinner) findViewById(R.id.cmbFrequency);

        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] frequencyItems = {getString(R.string.lbl_annually), getString(R.string.lbl_half_yearly), getString(R.string.lbl_quaterly), getString(R.string.lbl_monthly)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frequencyItems);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setSelection(2);

        // The spinner variable is reused for the period unit: index 0 is months and index 1 years.
        // With no setSelection call, months is the initial choice.
        spinner = (Spinner) findViewById(R.id.cmbPeriod);

        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] periodUnitItems = {getString(R.string.lbl_months), getString(R.string.lbl_years)};

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, periodUnitItems);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calculation, menu);

        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = sharedPreferences.getString("fav_list_debug", null);
        String thisItem = this.getClass().getSimpleName();

        if(favList != null){
            String[] favArray = favList.split("\n");
            List<String> favs = Arrays.asList(favArray);
            // Picks the filled or outlined star from whole-entry matches in the shared favourites
            // list.
            if(favs.contains(thisItem)){
                menu.getItem(0).setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
            }else{
                menu.getItem(0).setIcon(com.bribevan.allinone.R.drawable.ic_star_border_24dp);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.action_fav){
            String message = null;
            String newFavList = null;
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = sharedPreferences.getString("fav_list_debug", null);
            String thisItem = this.getClass().getSimpleName();

            if(favList != null){
                String[] favArray = favList.split("\n");
                List<String> favs = Arrays.asList(favArray);
                if(favs.contains(thisItem)){
                    message = getString(R.string.msg_removed_from_fav);
                    // Removal rebuilds the list from the remaining entries; the trailing newline
                    // is trimmed below.
                    newFavList = "";
                    for(int i = 0; i < favArray.length; i++){
                        if(!favArray[i].equals(thisItem)){
                            newFavList = newFavList + favArray[i] + "\n";
                        }
                    }
                    item.setIcon(com.bribevan.allinone.R.drawable.ic_star_border_24dp);
                }else{
                    message = getString(R.string.msg_added_to_fav);
                    newFavList = favList + "\n" + thisItem;
                    item.setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
                }
            }else{
                message = getString(R.string.msg_added_to_fav);
                newFavList = thisItem;
                item.setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
            }

            if(!newFavList.equals("")){
                newFavList = newFavList.trim();
            }else{
                newFavList = null;
            }

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", newFavList);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void calculateRD(View view) {

        util.HtmlHelper.hideKeyboard(this);

        // balance is assigned only on the success path, where it is also the only place it is
        // read.
        double rate = 0, amount = 0, period = 0, balance;

        amountInput = (EditText) findViewById(R.id.txt_amount);
        rateInput = (EditText) findViewById(R.id.txt_rate);
        periodInput = (EditText) findViewById(R.id.txt_period);
        resultView = (TextView) findViewById(R.id.textview4);
        frequencySpinner = (Spinner) findViewById(R.id.cmbFrequency);

        boolean isError = false;

        // The first field that fails to parse sets isError, and the fields after it are not read.
        try {
            amount = Double.parseDouble(amountInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
            period = Double.parseDouble(periodInput.getText().toString());
        }catch (NumberFormatException e){
            isError = true;
        }

        String resultText = "";

        if(!isError) {
            periodUnitSpinner = (Spinner) findViewById(R.id.cmbPeriod);

            // Period given in years is converted to months
            switch (periodUnitSpinner.getSelectedItemPosition()) {
                case 1:
                    // Two years becomes 24 months, and from here period counts monthly deposits.
                    period = period * 12;
                    break;
            }

            double frequency = 0;

            switch (frequencySpinner.getSelectedItemPosition()) {
                case 0:
                    frequency = 1;
                    break;
                case 1:
                    frequency = 2;
                    break;
                case 2:
                    frequency = 4;
                    break;
                case 3:
                    frequency = 12;
                    break;
            }

            // expo is the number of months per compounding period, e.g. 12/4 = 3 for quarterly,
            // and rateInDecimal is the rate per period, e.g. 12% quarterly gives 0.03.
            double expo = 12 / frequency;
            double rateInDecimal = rate / 100 / frequency;

            // Maturity is amount × ((1+r)^(months/expo) − 1) / (1 − (1+r)^(−1/expo)), where the
            // denominator is one month's share of a period's growth. Example: 1000 a month at 12%
            // quarterly for 12 months gives numerator 1.03^4 − 1 ≈ 0.1255 and denominator ≈
            // 0.009805, so maturity ≈ 12801.
            double numerator = Math.pow(1 + rateInDecimal, period / expo) - 1;
            double denominator = 1 - (1 / Math.pow(1 + rateInDecimal, 1/expo));
            double maturityAmount = (numerator * amount) / denominator;
            // NaN comes up when the rate is 0, because the numerator and denominator are then
            // both 0. The maturity is then just the sum of the deposits.
            if(Double.isNaN(maturityAmount)) maturityAmount = amount * period;
            // Interest is maturity minus total deposits; in the example 12801 − 12000 ≈ 801.
            balance = maturityAmount - (amount * period);
            // The negated comparison also turns NaN into 0.
            if(!(balance > 0)) balance = 0;
            // Principal is deposit × months and uses the format overload without a decimal count,
            // unlike the two lines below.
            resultText = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.lbl_principal_amt) + ": </font>" + numberFormatter.format(amount * period) + "<br>";
            resultText += "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.lbl_maturity_amt) + ": </font>" + numberFormatter.format(maturityAmount, 2) + "<br>";
            resultText += "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.lbl_interest_balance) + ": </font>" + numberFormatter.format(balance, 2);
        }else{
            resultText = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.err_invalidNumber) + "</font>";
        }

        // fromHtml renders the <br> separators and colour tags, giving three lines of output.
        resultView.setText(util.HtmlHelper.fromHtml(resultText));
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until holds epoch milliseconds, and the default 0 means no ad-free period.
        long noAddUntilTime = sharedPreferences.getLong("noad_until", 0l);
        boolean showAds = true;

        if(noAddUntilTime != 0){
            // Only the sign matters: while hours remain (≥ 0), the AdView is hidden.
            double hoursRemaining = (noAddUntilTime - System.currentTimeMillis()) / (1000.0 * 60 * 60);
            if(hoursRemaining >= 0){
                showAds = false;
            }
        }

        if(showAds){
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        // The superclass resume is called after the ad visibility is set.
        super.onResume();
    }
}
