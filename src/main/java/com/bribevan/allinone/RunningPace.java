/*
 * Works out running pace from a distance and a finish time. calculatePace converts the distance to
 * metres by the distance spinner's position and turns hours, minutes and seconds into total
 * seconds. Dividing the two gives seconds per metre, which is then scaled to the unit chosen in
 * the pace spinner. onCreate must run first: it sets the formatter and theme colours and fills
 * both spinners, and the conversion tables depend on the spinners' item order. The options menu
 * toggles this screen in a newline-separated favorites list, and onResume hides the ad container
 * until a stored no-ad deadline passes.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class RunningPace extends AppCompatActivity {

    EditText distanceInput, minutesInput, hoursInput, secondsInput;
    Spinner distanceUnitSpinner, paceUnitSpinner;
    TextView resultView;
    NumberFormatter numberFormatter;
	ThemeColors themeHelper;

    /**
     * Views are looked up on each call, and the spinners' selected positions drive both unit
     * conversions.
     */
    public void calculatePace(View view) {
		HtmlHelper.hideKeyboard(this);
		paceUnitSpinner = (Spinner) findViewById(R.id.pace_unit_spinner);
        distanceUnitSpinner = (Spinner) findViewById(R.id.distance_unit_spinner);
        distanceInput = (EditText) findViewById(R.id.distance_input);
        hoursInput = (EditText) findViewById(R.id.time_hours_input);
        minutesInput = (EditText) findViewById(R.id.time_minutes_input);
        secondsInput = (EditText) findViewById(R.id.time_seconds_input);
        resultView = (TextView) findViewById(R.id.result);
		// Converts seconds per metre into each pace unit of the spinner
		double[] paceMultiplier = {0.03728227153424003, 1.0, 1.0936132983377078, 0.001, 0.0006213711922373339, 0.06, 0.01,
				0.010936132983377079};
		double distance = 0;
		int hours = 0, minutes = 0, seconds = 0;
		boolean invalidInputError = false;
		// An empty or non-numeric distance, or a time that is not a whole number, shows the
		// invalid-input message.
		try {
			distance = Double.parseDouble(distanceInput.getText().toString());
			// Blank time fields count as zero, so a time can be given in minutes only. The
			// distance field has no such default and must parse.
			hours = hoursInput.getText().toString().length() > 0 ? Integer.parseInt(hoursInput.getText().toString()) : 0;
			minutes = minutesInput.getText().toString().length() > 0 ? Integer.parseInt(minutesInput.getText().toString()) : 0;
			seconds = secondsInput.getText().toString().length() > 0 ? Integer.parseInt(secondsInput.getText().toString()) : 0;
		} catch (NumberFormatException e) {
			invalidInputError = true;
		}
		String output;
		if (!invalidInputError) {
			// Distance in metres
			switch (distanceUnitSpinner.getSelectedItemPosition()) {
				case 0 : distance *= 1609.344;
					break;
				case 1 : distance *= 1000;
					break;
				case 2 :
					break;
				case 3 : distance *= 0.9144;
					break;
				default : distance = 0;
					break;
			}
			// Total time in whole seconds, for example 1 h 2 min 3 s gives 3723.
			int time = 3600 * hours + 60 * minutes + seconds;
			// pu indexes paceMultiplier, whose order must match the pace spinner items set in
			// onCreate: index 1 is seconds per metre and index 3 is seconds per kilometre.
			int pu = paceUnitSpinner.getSelectedItemPosition();
			// Dividing by the multiplier converts seconds per metre into the chosen unit. For
			// example, 5 km in 25 minutes is 1500 s over 5000 m, or 0.3 s/m, and dividing by 0.001
			// gives 300 seconds per kilometre.
			double pace = time / distance / paceMultiplier[pu];
			// Rounds to three decimals, for example 300.12345 becomes 300.123.
			pace = (Math.round(pace * 1000)) / ((double) 1000);
			// The unit label is the selected pace spinner text, the same selection that chose the
			// multiplier.
			output = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.result) + ": </font>" + numberFormatter.format(pace) + " " + paceUnitSpinner.getSelectedItem().toString();
		} else {
			output = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>";
		}
		resultView.setText(Html.fromHtml(output, Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before setContentView so that the inflated views pick it up.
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
        // Values 1 and 3 both select the dark theme, and any other value falls through to classic.
        switch (theme) {
            default:
            case "0":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                this.setTheme(R.style.AppTheme);
                break;
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                this.setTheme(R.style.AppThemeDark);
                break;
        }
		setContentView(R.layout.activity_running_pace);
		// The banner goes into adContainer, which onResume shows or hides.
		new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adContainer)).load();
		Spinner spinner1 = (Spinner) findViewById(R.id.pace_unit_spinner);
		// This order must stay aligned with paceMultiplier in calculatePace.
		String[] items1 = {getString(R.string.min_mile), getString(R.string.sec_m), getString(R.string.health_sec_yd), getString(R.string.sec_km), getString(R.string.sec_mile), getString(R.string.min_km), getString(R.string.health_sec_100m), getString(R.string.health_sec_100yd)};
		ArrayAdapter<String> adapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		Spinner spinner2 = (Spinner) findViewById(R.id.distance_unit_spinner);
		// This order must match the distance switch cases in calculatePace.
		String[] items2 = {getString(R.string.mile), getString(R.string.km), getString(R.string.meter), getString(R.string.yard)};
		ArrayAdapter<String> adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu item is treated as the favorite star, and its icon reflects whether this
        // class's simple name is in the stored list. With no list, the icon is left as inflated.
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
        // Toggles this screen in the list. Removal rebuilds the list with a newline after each
        // remaining name and then trims it, and an empty result is stored as null, which removes
        // the key.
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
                    // Adding appends after a newline, keeping one name per line.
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
		// noad_until is a deadline in epoch milliseconds, and 0 means none is set. The hour
		// division keeps the sign, so the container stays hidden until the current time passes the
		// deadline.
		SharedPreferences prefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
		long noAdTimeMillis = prefs.getLong("noad_until", 0);
		if (noAdTimeMillis != 0
			&& ((double) (noAdTimeMillis - System.currentTimeMillis())) / (1000 * 60 * 60) >= 0) {
			findViewById(R.id.adContainer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
		}
        super.onResume();
    }

}
