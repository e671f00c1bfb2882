/*
 * Computes the interest and maturity value of a fixed deposit from principal, annual rate and a
 * term in years or months, compounding at the frequency picked in a spinner. A leftover part of a
 * period earns simple interest on the compounded amount. onCreate applies the format and theme
 * preferences, inflates the layout, requests a banner ad and fills the unit and frequency spinners
 * whose positions calculateFD reads. The favorites toggle uses the newline-separated list in the
 * "favorites" preferences, and onResume shows or hides the AdView by the "noad_until" time in
 * "saved_data".
 */
package com.bribevan.allinone;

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

public class TimeDeposit extends AppCompatActivity
{
    EditText principalInput,rateInput,yearsInput;
    Spinner frequencySpinner,unitSpinner;
    TextView resultView;
    NumberFormatter numberFormatter;
    ThemeColors themeColors;

    /**
     * Click handler: parses the three numbers, turns the unit and frequency positions into periods
     * and a per-period rate, and writes interest earned and total amount through numberFormatter
     * with two decimals.
     */
    public void calculateFD(View v)
    {
        HtmlHelper.hideKeyboard(this);
        double principal = 0.0, rate = 0.0, years = 0.0;
        boolean error = false;
        int divisor = 1;
        double n;
        principalInput = findViewById(R.id.principleInput);
        rateInput = findViewById(R.id.rateInput);
        yearsInput = findViewById(R.id.yearsInput);
        resultView = findViewById(R.id.result);
        unitSpinner = findViewById(R.id.spinner1);
        frequencySpinner = findViewById(R.id.frequency);

        String result;
        // Any empty or unparsable field sets error and skips the calculation; no range checks
        // follow.
        try {
            principal = Double.parseDouble(principalInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
            years = Double.parseDouble(yearsInput.getText().toString());
        } catch (NumberFormatException e) {
            error = true;
        }

        if (!error) {
            // Unit position 0 is years: n is compounding periods per year for yearly, half-yearly,
            // quarterly and monthly, frequency positions 0 to 3 as listed in onCreate.
            if(unitSpinner.getSelectedItemPosition()==0)
            {
                // compounding periods per year
                int position = frequencySpinner.getSelectedItemPosition();
                if(position==0)
                {
                    n = 1;
                }
                else if (position==1)
                {
                    n = 2;
                }
                else if (position==2)
                {
                    n = 4;
                }
                else if (position==3)
                {
                    n = 12;
                }
                else
                {
                    n = 0.0;
                }
            }
            else if(unitSpinner.getSelectedItemPosition()==1)
            {
                // term in months: compounding periods per month
                divisor = 12;
                // In months mode divisor 12 turns the annual rate into a monthly one, and n is
                // periods per month, so quarterly is 1/3.
                int position = frequencySpinner.getSelectedItemPosition();
                if(position==0)
                {
                    n = 1.0/12;
                }
                else if (position==1)
                {
                    n = 1.0/6;
                }
                else if (position==2)
                {
                    n = 1.0/3;
                }
                else if (position==3)
                {
                    n = 1;
                }
                else
                {
                    n = 0.0;
                }
            }
            else
            {
                divisor = 0;
                n = 0.0;
            }

            // Compounding periods in the term. Example: years mode, quarterly (n=4), 1.5 years
            // gives 6 periods.
            double periods = years*n;
            // Whole periods compound at rate/divisor/n percent each. Example: 1000 at 8% for 1.5
            // years quarterly gives 1000*1.02^6, about 1126.16; in months mode, 6 months quarterly
            // is 2 periods at 8/12/(1/3) = 2% each.
            double amount = principal*Math.pow((rate/divisor/n/100+1),Math.floor(periods));
            // Fraction of a period left after the whole ones.
            double r = periods -Math.floor(periods);

            // simple interest for the remaining part of a period
            if(r>0)
            {
                // r/n turns the leftover periods back into years (or months), charged at the
                // yearly (or monthly) rate. Example: 1000 at 8% for 1.1 years yearly compounds
                // once to 1080, then adds 0.08*1080*about 0.1, about 8.64, for about 1088.64.
                amount = amount + (rate/100/divisor*amount*(r/n));
            }

            // Interest earned is the total minus the principal; only the labels carry the
            // highlight color.
            result = "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.interest_earned)+": </font>"+numberFormatter.format((amount-principal),2)+"<br>";
            result = result + "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.total_amount)+": </font>"+numberFormatter.format(amount,2);

        } else {
            result = "<font color="+themeColors.getErrorColor()+" >"+getString(R.string.enter_valid_values)+"</font>";

        }
        // One setText covers both the result and the error message.
        resultView.setText(HtmlHelper.fromHtml(result));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Format codes "0", "1" and "2" pick the default, an en-IN or a US formatter.
        String format = sharedPref.getString("format", "0");
        switch (format) {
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
        String theme = sharedPref.getString("theme", "0");

        // Themes "1" and "3" give dark colors and style, any other value light ones; setTheme
        // comes before setContentView so the inflated views use it.
        switch (theme) {
            case "0":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeLight);
                break;
            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeLight);
                break;
        }

        setContentView(R.layout.time_deposit);
        AdView mAdView = findViewById(R.id.adView);
        // Loads a banner into the layout's AdView; onResume may hide that view.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://calc-tools.example/fixed-deposit.php").build();
        mAdView.loadAd(adRequest);

        Spinner unitSpinner = findViewById(R.id.spinner1);
        // calculateFD treats position 0 as years and 1 as months.
        String[] list = new String[]{getString(R.string.years), getString(R.string.months)};
        ArrayAdapter<String> unitSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        unitSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitSpinnerAdapter);

        Spinner frequencySpinner = findViewById(R.id.frequency);
        // Order matches the n tables in calculateFD; quarterly, position 2, is preselected.
        String[] list2 = new String[]{getString(R.string.yearly), getString(R.string.half_yearly), getString(R.string.quarterly), getString(R.string.monthly)};
        ArrayAdapter<String> frequencySpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list2);
        frequencySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(frequencySpinnerAdapter);
        frequencySpinner.setSelection(2);

    }

    /**
     * Inflates the options menu and gives the first item the cross_white icon when this class name
     * is in the stored favorites, cross otherwise; with no stored list the icon is left as
     * inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);

        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String fav_list = sharedPref.getString("fav_list_debug", null);
        String class_name = this.getClass().getSimpleName();
        if (fav_list!=null){
            List<String> favoriteActivities = Arrays.asList(fav_list.split("\n"));
            if(favoriteActivities.contains(class_name)){
                menu.getItem(0).setIcon(R.drawable.cross_white);
            }
            else{
                menu.getItem(0).setIcon(R.drawable.cross);
            }
        }
        return true;
    }


    /**
     * Toggles this class name in the newline-separated favorites list, shows a toast and sets the
     * icon to match the new state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.favorite){

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String fav_list = sharedPref.getString("fav_list_debug", null);
            String class_name = this.getClass().getSimpleName();
            String new_fav_list ;
            if (fav_list!=null){
                String[] activities = fav_list.split("\n");
                List<String> favoriteActivities = Arrays.asList(activities);
                if(favoriteActivities.contains(class_name)){
                    new_fav_list = "";
                    // Rebuilds the list without this name, each kept entry followed by a newline
                    // that the trim below removes at the end.
                    for(int i=0 ; i< activities.length ; i++){
                        if(!activities[i].equals(class_name)){
                            new_fav_list = new_fav_list + activities[i]+"\n";
                        }
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.cross);
                }
                else{
                    new_fav_list = fav_list + "\n" + class_name;
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.cross_white);
                }
            }
            else{
                new_fav_list = class_name;
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT);
                toast.show();
                item.setIcon(R.drawable.cross_white);
            }
            // An emptied list is stored as null, which removes the key, so later reads get null.
            if(new_fav_list.equals("")){
                new_fav_list = null;
            }
            else{
                new_fav_list = new_fav_list.trim();
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", new_fav_list);
            // commit writes synchronously before returning.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        // ads stay hidden until the stored ad-free time has passed
        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long time = sharedPref.getLong("noad_until", 0);
        // No saved deadline shows the ad. Otherwise a deadline already passed shows it and one now
        // or later hides the AdView; only the sign of hours matters.
        if(time!=0 )
        {
            long diff = time - System.currentTimeMillis();
            double hours = diff / (1000.0 * 60 * 60);
            if(hours<0)
            {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

}
