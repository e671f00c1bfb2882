/*
 * Estimates the fuel needed and its cost for a trip from a distance, a fuel efficiency and a fuel
 * price, each in a unit picked from a spinner. onCreate applies the format and theme preferences,
 * loads the ad and fills the three spinners. calculateFuel reads the spinner positions: it
 * converts the distance to kilometers, gets liters from the efficiency unit and prices those
 * liters per the chosen volume unit. The favorites toggle and the ad-free check in onResume share
 * the preference keys used by the other screens.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bribevan.allinone.ThemeColors.ThemeStyle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

public class FuelCost extends AppCompatActivity {

    /**
     * Re-assigned from the layout on every calculateFuel call.
     */
    Spinner efficiencyUnitSpinner, distanceUnitSpinner, volumeUnitSpinner;
    EditText fuelEfficiencyInput, distanceInput, fuelPriceInput;
    TextView resultView;
	NumberFormatter formatter;
	ThemeColors colorTheme;

    //conversion factors of the efficiency units, indexed by spinner position
    final double[] efficiencyUnitValueArr = {1, 2.352145833333333, 2.824809363318222, 100, 10};
    
    /**
     * Converts everything to kilometers and liters, computes volume first and then cost, and shows
     * both or an error.
     */
    public void calculateFuel(View v) {
        HtmlHelper.hideKeyboard(this);
        
		efficiencyUnitSpinner = (Spinner) findViewById(R.id.spinner_fuel_efficiency);
		distanceUnitSpinner = (Spinner) findViewById(R.id.spinner_fuel_distance);
		volumeUnitSpinner = (Spinner) findViewById(R.id.spinner_fuel_quantity);

        //If any field cannot be parsed, say "Invalid input"
        boolean err_flag = false;
        // Zero defaults are never shown, because any parse failure switches to the error message.
        double distance_num = 0, efficiency_num = 0, fuelPrice_num = 0, resultFuelCost = 0, resultFuelVolume = 0;

        distanceInput = (EditText) findViewById(R.id.et_fuel_distance);
        fuelPriceInput = (EditText) findViewById(R.id.et_fuel_price);    
        fuelEfficiencyInput = (EditText) findViewById(R.id.et_fuel_efficiency);
        resultView = (TextView) findViewById(R.id.tv_result);

        // One try block covers all three fields, so the first bad field stops parsing and the
        // whole input counts as invalid.
        try {
            distance_num = Double.parseDouble(distanceInput.getText().toString());
            efficiency_num = Double.parseDouble(fuelEfficiencyInput.getText().toString());
            fuelPrice_num = Double.parseDouble(fuelPriceInput.getText().toString());      
        } catch (NumberFormatException e) {
            err_flag = true;
        }

        String result = "";
        if (!err_flag) {
            //If the input is okay then proceed
			switch(distanceUnitSpinner.getSelectedItemPosition()){
				// Miles are converted to kilometers; kilometers (position 1) pass through
				// unchanged.
				case 0: distance_num = distance_num * 1.609344; break;  //case miles
                case 1: distance_num = distance_num; //case km
			}

			switch(efficiencyUnitSpinner.getSelectedItemPosition()){
                // Positions 3 and 4 are liters per 100 or per 10 km, so liters = km × value /
                // base, e.g. 250 km at 8 l/100 km → 2000 / 100 = 20 l; distance_num is overwritten
                // by the product.
                case 4: case 3: distance_num *= efficiency_num; resultFuelVolume = distance_num/efficiencyUnitValueArr[efficiencyUnitSpinner.getSelectedItemPosition()];  break;  //consumption per distance

				// Positions 0 to 2 are divided by their table entry to give km per liter, and
				// liters = km / (km per liter), e.g. 300 km at 15 km/l → 20 l.
				case 2: case 1: case 0: resultFuelVolume = efficiency_num / efficiencyUnitValueArr[efficiencyUnitSpinner.getSelectedItemPosition()];  //km/l, mpg(US), mpg(UK)
                                        resultFuelVolume = distance_num/resultFuelVolume;
			}

			// The price is per the chosen volume unit, so liters × price is divided by liters per
			// gallon, e.g. 20 l at 4 per US gallon → 80 / 3.785411784 ≈ 21.13.
			switch(volumeUnitSpinner.getSelectedItemPosition()){
                case 0: resultFuelCost = (resultFuelVolume * fuelPrice_num) / 3.785411784;  break;  //Gallon (US)
                case 1: resultFuelCost = (resultFuelVolume * fuelPrice_num) / 4.54609; break;  //Gallon (UK)
                case 2: resultFuelCost = resultFuelVolume * fuelPrice_num;  //Liter
            }

			// Cost and volume are both formatted to two decimals, and the volume is always labeled
			// in liters whatever unit was chosen.
			result = "<font color=" + colorTheme.getHighlightColor() + ">" + getString(R.string.fuel_cost) + ": </font>" + formatter.format(resultFuelCost, 2) + "<br>" + "<font color=" + colorTheme.getHighlightColor() + ">" + getString(R.string.fuel_volume) + ": </font>" + formatter.format(resultFuelVolume, 2) + " " + getString(R.string.liters).toLowerCase();
        } 
        else {
            result = "<font color=" + colorTheme.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>";
        }

        resultView.setText(HtmlHelper.fromHtml(result));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Chooses the number formatter from the "format" preference; calculateFuel uses it for
		// both result values.
		switch(pref.getString("format", "0")){
			case "0": formatter = new NumberFormatter();  break;
			case "1": formatter = new NumberFormatter(new Locale("en", "in"));  break;
			case "2": formatter = new NumberFormatter(Locale.US);
		}

		// Only "0" and "1" are read here, and any other stored value falls to classic; setTheme
		// runs before setContentView so the layout picks it up.
		switch(pref.getString("theme", "0")){
			case "0": colorTheme = new ThemeColors(ThemeStyle.CLASSIC); this.setTheme(R.style.AppTheme);  break;
			case "1": colorTheme = new ThemeColors(ThemeStyle.DARK); this.setTheme(R.style.Dark);  break;
			default: colorTheme = new ThemeColors(ThemeStyle.CLASSIC); this.setTheme(R.style.AppTheme);
		}
            
        setContentView(R.layout.activity_fuel_cost);

        // The ad is requested directly with a content URL hint; onResume may then hide this view.
        AdView adView = (AdView) findViewById(R.id.ad_FuelCost);
        adView.loadAd(new AdRequest.Builder().setContentUrl("http://app-site.example/fuel-cost.php").build());
        
        Spinner spin1 = (Spinner) findViewById(R.id.spinner_fuel_distance),
                spin2 = (Spinner) findViewById(R.id.spinner_fuel_efficiency),
                spin3 = (Spinner) findViewById(R.id.spinner_fuel_quantity);
        // The order of these labels fixes the positions calculateFuel switches on: distance is
        // miles 0 and km 1, and volume is US gallon 0, UK gallon 1 and liter 2.
        String[] distall_strArr = new String[]{ getString(R.string.miles), getString(R.string.kilometer) };
        ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distall_strArr);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin1.setAdapter(adap);

        // The efficiency label order must match efficiencyUnitValueArr, which calculateFuel
        // indexes by the same position.
        String[] effi_strArr = new String[]{ getString(R.string.km_by_l), getString(R.string.US_mile_by_gal), getString(R.string.UK_mile_by_gal), getString(R.string.liter_by_100km), getString(R.string.liter_by_10km) };
        adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, effi_strArr);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin2.setAdapter(adap);

        String[] quant_strArr = new String[]{ getString(R.string.us_gal), getString(R.string.UK_gal), getString(R.string.liter) };
        adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quant_strArr);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin3.setAdapter(adap);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fav_menu, menu);

        // Reads the newline-separated favorites list; the icon changes only when a list exists.
        SharedPreferences fav_settings = getSharedPreferences("favorites", 0);
        String fav_list = fav_settings.getString("fav_list_debug", null);
        String thisClass = this.getClass().getSimpleName();

        if(fav_list != null){
            List<String> fav_list_arr = Arrays.asList(fav_list.split("\n"));
            if(fav_list_arr.contains(thisClass)) menu.getItem(0).setIcon(R.drawable.ic_fav_filled);
            else menu.getItem(0).setIcon(R.drawable.ic_fav_not);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.action_fav){
            SharedPreferences fav_settings = getSharedPreferences("favorites", 0);
            String fav_list = fav_settings.getString("fav_list_debug", null);          
            String thisClass = this.getClass().getSimpleName();

            // Adds this class name to the list or removes it, updating the icon and showing a
            // toast.
            if(fav_list != null){
                String[] fav_list_arr = fav_list.split("\n");
                if(Arrays.asList(fav_list_arr).contains(thisClass)){
                    fav_list = "";
                    for(int i=0; i < fav_list_arr.length; i++) if(!fav_list_arr[i].equals(thisClass)) fav_list += fav_list_arr[i] + "\n";

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.ic_fav_not);
                }
                else{
                    fav_list += "\n" + thisClass;

                    Toast.makeText(getApplicationContext(), getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.ic_fav_filled);
                }
            }
            else{
                fav_list = thisClass;

                Toast.makeText(getApplicationContext(), getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();

                item.setIcon(R.drawable.ic_fav_filled);
            }

            // The result is trimmed of edge newlines, or written as null when empty so the entry
            // is cleared.
            if(!fav_list.equals("")) fav_list = fav_list.trim();
            else fav_list = null;

            SharedPreferences.Editor editor = fav_settings.edit();
            editor.putString("fav_list_debug", fav_list);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // noad_until is an epoch-millisecond end time, and 0 means none was recorded.
        SharedPreferences userHasPurchased = getSharedPreferences("saved_data", 0);
        long ad_free_time = userHasPurchased.getLong("noad_until", 0);
        if(ad_free_time != 0){
            //An ad free period has been recorded
            long current_time = System.currentTimeMillis();
            // The ad stays hidden until the stored end time passes; only the sign of the
            // difference is used.
            double time_diff_hr = (double) (ad_free_time - current_time)/(1000*60*60);
            if(time_diff_hr < 0){ //Ad free period ended
                findViewById(R.id.ad_FuelCost).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.ad_FuelCost).setVisibility(View.GONE);
            }
        }
        else {
            //No ad free period recorded
            findViewById(R.id.ad_FuelCost).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
