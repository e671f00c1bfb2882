/*
 * Works out how much to save each month for retirement. calculateSaving reads seven numeric fields
 * and finds the value, at the start of retirement, of the yearly expenses grown by inflation. It
 * subtracts what current savings will have grown to by then and spreads the shortfall over monthly
 * deposits until retirement. onCreate must run first, since it sets the number formatter and theme
 * colours that the HTML result uses. The options menu adds or removes this screen's simple class
 * name in a newline-separated favorites list, and onResume hides the banner until a stored no-ad
 * deadline has passed.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import util.HtmlHelper;

public class RetirementSaving extends AppCompatActivity {

    /**
     * Input and output views, looked up again on each calculation rather than kept from onCreate.
     */
    EditText currentAge, retirementStartAge, retirementEndAge, monthlySaving, currentSavings, interestRate, inflationRate;
    TextView resultView;
    NumberFormatter numberFormatter;
	ThemeColors themeHelper;

    /**
     * All seven fields must parse, so an empty or non-numeric field throws NumberFormatException
     * and ends in the invalid-input message.
     */
    public void calculateSaving(View view) {
		HtmlHelper.hideKeyboard(this);
        monthlySaving = (EditText) findViewById(R.id.monthly_saving);
        retirementStartAge = (EditText) findViewById(R.id.retirement_start_age);
        currentAge = (EditText) findViewById(R.id.current_age);
        interestRate = (EditText) findViewById(R.id.interest_rate);
        inflationRate = (EditText) findViewById(R.id.inflation_rate);
        retirementEndAge = (EditText) findViewById(R.id.retirement_end_age);
        currentSavings = (EditText) findViewById(R.id.current_savings);
        resultView = (TextView) findViewById(R.id.result);
        int retStartAge = 0, currAge = 0, retEndAge = 0;
        double monthSavings = 0.0, currSavings = 0.0, infRate = 0.0, intRate = 0.0;
        boolean error = false;
        try {
            retStartAge = Integer.parseInt(retirementStartAge.getText().toString());
            currAge = Integer.parseInt(currentAge.getText().toString());
            retEndAge = Integer.parseInt(retirementEndAge.getText().toString());
            monthSavings = Double.parseDouble(monthlySaving.getText().toString());
            currSavings = Double.parseDouble(currentSavings.getText().toString());
            infRate = Double.parseDouble(inflationRate.getText().toString());
            intRate = Double.parseDouble(interestRate.getText().toString());
        } catch (NumberFormatException e) {
            error = true;
        }
        String output;
        // Current age must be below retirement start, and start below end. This leaves at least
        // one saving year and one retirement year, so the zero-interest branch below never divides
        // by zero.
        if (!error && currAge < retStartAge && retStartAge < retEndAge) {
            int ageDiff = retEndAge - retStartAge;
            // Inflation-adjusted yearly expenses over the retirement years
            double sum = 0.0;
            for (int i = 1; i <= ageDiff; i++) {
                // Year i's expenses, grown by inflation until then, are discounted back to the
                // start of retirement at the interest rate. Example: 1000 a month, 5% inflation,
                // 12% interest, 20 years to retirement and 10 retirement years give 227,115 in
                // total.
                sum += 12 * monthSavings * Math.pow((1 + infRate / 100), retStartAge - currAge + i) / Math.pow((1 + intRate / 100), i);
            }
            // Current savings grown until retirement
            double accSavings = currSavings * Math.pow((1 + intRate / 100), retStartAge - currAge);
            // Monthly rate equivalent to the yearly interest rate
            double ir = Math.pow((1 + (intRate / 100)), (double) 1 / 12) - 1;
            // The monthly deposit is the shortfall divided by the future-value factor of 12 ×
            // years monthly deposits. At 0% interest that factor is just the number of months: 20
            // years gives 240, so a shortfall of 240,000 needs 1,000 a month.
            double npv = ir == 0 ? (sum - accSavings) / (12 * (double) (retStartAge - currAge))
                    : (sum - accSavings) / ((Math.pow((1 + ir), 12 * (double) (retStartAge - currAge)) - 1) / ir);
            // Dividing by 1 + ir treats each deposit as made at the start of its month, so it
            // earns one more month of interest than the factor above assumes.
            npv /= 1 + ir;
            // The expense total is rounded to whole units before it is compared and shown.
            double s = Math.round(sum);
            NumberFormat.getInstance();
            // When grown savings exceed the rounded total, the shortfall is negative and the
            // warning is shown instead of a figure.
            if (accSavings > s) {
                output = getString(R.string.warning);
            } else {
                // The result is HTML for Html.fromHtml below: br tags separate the two lines, and
                // the monthly-saving label is wrapped in a font tag with the theme's highlight
                // colour.
                output = getString(R.string.total_monthly_saving) + ": " + numberFormatter.format(s) + "<br><br>" + "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.monthly_saving) + ": </font>" + numberFormatter.format(Math.round(npv));
            }
        } else {
            output = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>";
        }
        resultView.setText(Html.fromHtml(output, Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme comes before setContentView because a theme only applies to views inflated
        // after it is set.
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String format = sharedPreferences.getString("format", "0");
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
		String theme = sharedPreferences.getString("theme", "0");
        // Any theme value other than 1 falls through default to the classic theme.
        switch (theme) {
            default:
            case "0":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                this.setTheme(R.style.AppTheme);
                break;
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                this.setTheme(R.style.AppThemeDark);
                break;
        }
        setContentView(R.layout.activity_retirement_saving);
        // The banner is always loaded here, and onResume may hide it afterwards.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest addRequest = builder.setContentUrl("http://tools.example/retirement-planning.php").build();
        adView.loadAd(addRequest);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu item is treated as the favorite star, and its icon shows whether this
        // class's simple name is in the stored list. With no stored list, the icon is left as
        // inflated.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", 0);
        String oldFavorites = sharedPreferences.getString("fav_list_debug", null);
        String activityName = this.getClass().getSimpleName();
        if (oldFavorites != null) {
            List<String> favorites = Arrays.asList(oldFavorites.split("\n"));
            if (favorites.contains(activityName)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_on);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_star_off);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the star toggles this screen in the list. Example: removing from the stored
        // value A and RetirementSaving on two lines builds "A\n", which trim turns into A.
        // Removing the only entry leaves an empty string, which is stored as null, and that
        // removes the key.
        if (item.getItemId() == R.id.menu_action_favorite) {
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", 0);
            String oldFavorites = sharedPreferences.getString("fav_list_debug", null);
            String activityName = this.getClass().getSimpleName();
            String newFavorites;
            if (oldFavorites != null) {
                String[] favoritesArray = oldFavorites.split("\n");
                List<String> favorites = Arrays.asList(favoritesArray);
                if (favorites.contains(activityName)) {
                    newFavorites = "";
                    for (int i = 0; i < favoritesArray.length; i++) {
                        if (!favoritesArray[i].equals(activityName)) {
                            newFavorites += favoritesArray[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_off);
                } else {
                    // Adding appends after a newline, so the list stays one name per line.
                    newFavorites = oldFavorites + "\n" + activityName;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_on);
                }
            } else {
                newFavorites = activityName;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_on);
            }
            if (!newFavorites.equals("")) {
                newFavorites = newFavorites.trim();
            } else {
                newFavorites = null;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", newFavorites);
            // commit writes synchronously before returning.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
    public void onResume() {
		// noad_until is a deadline in epoch milliseconds, and 0 means none is set. Dividing by the
		// milliseconds in an hour does not change the sign, so the ad stays hidden until the
		// current time passes the deadline. For example, a deadline two hours ahead gives 2.0,
		// which hides it.
		SharedPreferences prefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
		long noAdTimeMillis = prefs.getLong("noad_until", 0);
		if (noAdTimeMillis != 0
			&& ((double) (noAdTimeMillis - System.currentTimeMillis())) / (1000 * 60 * 60) >= 0) {
			findViewById(R.id.adView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		}
        super.onResume();
    }

}
