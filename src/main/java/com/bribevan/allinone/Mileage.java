/*
 * Computes fuel economy from a distance and a fuel amount, each entered with a unit chosen from a
 * spinner, and shows the result in one of five units chosen from a third spinner. onCreate builds
 * the three spinner adapters, and calculateMileage reads their selected positions, so the order of
 * the string arrays there fixes what each position means in the conversions. Inputs are normalised
 * to kilometres and litres, divided, and then scaled by a factor per output unit. Number
 * formatting and theme colours come from the default preferences. The options menu toggles this
 * screen in a newline-separated favorites list, and onResume hides the ad until a stored time has
 * passed.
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

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import util.HtmlHelper;

public class Mileage extends AppCompatActivity {

    Spinner distanceUnitSpinner, fuelUnitSpinner, distanceUnitSpinner2;
    EditText distanceField, fuelAmountField;
    TextView resultView;
    ThemeColors themeColors;
    NumberFormatter numberFormatter;

    /**
     * Both inputs are parsed first, and either failing shows the wrong-input message.
     * distanceKm is in kilometres, and fuelAmount is converted to litres, so kmPerLitre is
     * kilometres per litre.
     */
    public void calculateMileage(View v) {

        HtmlHelper.hideKeyboard(this);
        String html ;
        double distanceKm = 0.0;
        distanceUnitSpinner = (Spinner) findViewById(R.id.milageUnitSpinner);
        distanceUnitSpinner2 = (Spinner) findViewById(R.id.distanceUnitSpinner);
        distanceField = (EditText) findViewById(R.id.distanceField);

        fuelUnitSpinner = (Spinner) findViewById(R.id.fuelUnitSpinner);
        fuelAmountField = (EditText) findViewById(R.id.fuelAmountField);

        resultView = (TextView) findViewById(R.id.resultTextMileage);

        // Multipliers into litres for fuel spinner positions 0 and 1, gallon and imperial gallon,
        // and 1 for litres at position 2.
        double G = 4.54609, USG= 3.785411784, LITER= 1;
        // factors from kilometres per litre to the selected unit; the last two are applied to the inverse
        double[] ratioDouble = {2.352145833333333, 2.824809363318222, 1.0, 100.0, 42.51437074302721};

        double distance = 0.0, fuelAmount = 0.0;
        boolean exception = false;

        try {
            distance = Double.parseDouble(distanceField.getText().toString());
            fuelAmount = Double.parseDouble(fuelAmountField.getText().toString());
        } catch (NumberFormatException e) {
            exception = true;
        }

        if(!exception) {


            // Positions follow distanceUnits in onCreate: 0 is miles, multiplied by 1.609344, and
            // 1 is kilometres. Any other position leaves distanceKm at 0.
            switch (distanceUnitSpinner2.getSelectedItemPosition()) {
                case 0:
                    distanceKm = distance * 1.609344;
                    break;
                case 1:
                    distanceKm = distance;
                    break;
            }

            // Positions follow fuelUnits in onCreate: 0 gallon, 1 imperial gallon, 2 litre.
            // Without a valid selection the amount becomes 0.
            switch (fuelUnitSpinner.getSelectedItemPosition()) {

                case 0:
                    fuelAmount = fuelAmount*USG;
                    break;
                case 1:
                    fuelAmount = fuelAmount*G;
                    break;
                case 2:
                    fuelAmount = fuelAmount*LITER;
                    break;
                default:
                    fuelAmount = 0.0;
                    break;

            }

            // Double division does not throw: a fuel amount of 0 gives Infinity, or NaN when the
            // distance is also 0.
            double kmPerLitre = distanceKm/fuelAmount;
            int position = distanceUnitSpinner.getSelectedItemPosition();

            // Positions 0 to 2 are distance-per-fuel units and scale kmPerLitre directly; 3 and 4
            // are fuel-per-distance units and scale its inverse. Example: 400 km on 40 litres
            // gives 10, so position 0 yields about 23.52, position 2 yields 10, position 3 yields
            // (1/10)*100 = 10 and position 4 yields about 4.25. The unit label is the selected
            // spinner text in lower case.
            if(position<3)
                html =  "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.mileage) + ": </font>" +
                        numberFormatter.format(kmPerLitre*ratioDouble[position], 2) + " " + distanceUnitSpinner.getSelectedItem().toString().toLowerCase();
            else
                html =  "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.mileage) + ": </font>" +
                        numberFormatter.format((1/kmPerLitre)*ratioDouble[position], 2) + " " + distanceUnitSpinner.getSelectedItem().toString().toLowerCase();
            

        }
        else {

            // Reached when either field fails to parse as a double, an empty field included.
            html = "<font color=" + themeColors.getErrorColor() + " >" + getString(R.string.wrong_input) + "</font>";

        }

        resultView.setText(HtmlHelper.fromHtml(html));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String format = preferences.getString("format", "0");

        // Picks the NumberFormatter locale: "0" uses the default constructor, "1" English (India),
        // "2" US.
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

        String theme = preferences.getString("theme", "0");
        // This must run before setContentView so the layout inflates with the chosen theme; "1"
        // and "3" both give the dark theme, and anything else gives the classic one.
        switch (theme) {

            case "0":
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ECalcClassic);
                break;

            case "1":
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.ECalcDark);

        }

        setContentView(R.layout.mileage);

        // Loads the banner on each creation; onResume decides whether it is visible.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest request = adBuilder.build();
        adView.loadAd(request);

        // Array order defines the positions calculateMileage reads: the first three units scale
        // kmPerLitre and the last two its inverse, so reordering or adding units must be matched
        // in ratioDouble and in the branch on position.
        Spinner mileageSpinner = (Spinner) findViewById(R.id.milageUnitSpinner);
        String[] mileageUnits = new String[] { getString(R.string.miles_per_gallon), getString(R.string.mpg_uk), getString(R.string.kilometre_litre), getString(R.string.kilometre_100), getString(R.string.gallon_100_miles) };
        ArrayAdapter<String> mileageUnitSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mileageUnits);
        mileageUnitSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mileageSpinner.setAdapter(mileageUnitSpinnerArrayAdapter);

        Spinner distanceUnitSpinner = (Spinner) findViewById(R.id.distanceUnitSpinner);
        // Position 0 miles and 1 kilometres, matching the distance switch in calculateMileage.
        String[] distanceUnits = new String[] { getString(R.string.miles), getString(R.string.kilometre) };
        ArrayAdapter<String> distanceUnitSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distanceUnits);
        distanceUnitSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceUnitSpinner.setAdapter(distanceUnitSpinnerArrayAdapter);

        Spinner fuelUnitSpinner = (Spinner) findViewById(R.id.fuelUnitSpinner);
        // This order must match the fuel switch in calculateMileage, where each position picks its
        // multiplier into litres.
        String[] fuelUnits = new String[] { getString(R.string.gallon), getString(R.string.imperial_gallon), getString(R.string.liter) };
        ArrayAdapter<String> fuelUnitSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fuelUnits);
        fuelUnitSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fuelUnitSpinner.setAdapter(fuelUnitSpinnerArrayAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_details, menu);

        // Favorites are simple class names joined by newlines. When nothing is stored, the icon
        // from the menu resource stays, and getItem(0) relies on the favorite toggle being the
        // first menu item.
        SharedPreferences favSharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favorites = favSharedPreferences.getString("fav_list_debug", null);
        String currentActivity = this.getClass().getSimpleName();

        if (favorites != null) {

            List<String> favList = Arrays.asList(favorites.split("\n"));
            if (favList.contains(currentActivity)) {
                menu.getItem(0).setIcon(R.drawable.ic_fav);

            } else menu.getItem(0).setIcon(R.drawable.ic_not_fav);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Toggles this screen in the favorites list: removal rebuilds the list without it, and
        // adding appends it after a newline.
        if (id == R.id.menu_fav) {

            SharedPreferences favSharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = favSharedPreferences.getString("fav_list_debug", null);
            String currentActivity = this.getClass().getSimpleName();
            String save = null;

            if (favList != null) {

                String[] favArray = favList.split("\n");
                List<String> favItems = Arrays.asList(favArray);

                if (favItems.contains(currentActivity)) {

                    save = "";

                    // Example: "MenstrualCycle\nMileage" becomes "MenstrualCycle\n", which the
                    // trim below reduces to "MenstrualCycle".
                    for (int i = 0; i < favArray.length; i++) {

                        if (!(favArray[i]).equals(currentActivity)) {

                            save += (favArray[i]) + "\n";

                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.fav_removed), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_not_fav);

                } else {

                    save = favList + "\n" + currentActivity;
                    Toast.makeText(getApplicationContext(), getString(R.string.fav_saved), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_fav);


                }


            } else {

                save = currentActivity;
                Toast.makeText(getApplicationContext(), getString(R.string.fav_saved), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_fav);

            }

            // An empty result means this screen was the only favorite; storing null then removes
            // the key, so later reads see no list. commit writes synchronously before returning.
            if (!save.equals("")) save = save.trim();
            else save = null;

            SharedPreferences.Editor editor = favSharedPreferences.edit();
            editor.putString("fav_list_debug", save);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences savedSharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUNtil = savedSharedPreferences.getLong("noad_until", 0);
        // noad_until is a time in milliseconds, and 0 means no ad-free period. Dividing by an hour
        // keeps the sign, so the ad stays hidden exactly while that time is still ahead.
        if (noAdUNtil != 0 && !(((double) (noAdUNtil - System.currentTimeMillis()) / (60 * 60 * 1000)) < 0)) {

            findViewById(R.id.adView).setVisibility(View.GONE);

        } else {

            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        }

        super.onResume();
    }
}
