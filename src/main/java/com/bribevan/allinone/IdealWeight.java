package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import util.HtmlHelper;

import java.util.Arrays;
import java.util.Locale;

/**
 * Gives the weight range matching a BMI of 18.5 to 24.99 for an entered height: kilograms for
 * centimetres, pounds for feet and inches.
 */
public class IdealWeight extends AppCompatActivity{
	TextView resultView;
	NumberFormatter numberFormat;
	ThemeColors theme;
	RadioGroup unitGroup;
	EditText cmField;
	EditText feetField;
	EditText inchesField;
		
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Select the number format pattern
		switch(prefs.getString("format", "0")) {
            case "1":
                numberFormat = new NumberFormatter(new Locale("en","in"));
                break;
            case "2":
                numberFormat = new NumberFormatter(Locale.US);
                break;
            case "0":
                numberFormat = new NumberFormatter();
                break;
		}
		// Select the theme
		switch(prefs.getString("theme", "0")) {
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkTheme);
                break;
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicTheme);
                break;
		}
		
		setContentView(R.layout.ideal_weight);
		
		// Admob loading
		AdView ad = (AdView)findViewById(R.id.adLayout);
		com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder()
		.setContentUrl("http://www.app-home.example/bmi.php")
		.build();
		ad.loadAd(request);
		
		unitGroup = (RadioGroup)findViewById(R.id.unitGroup);
		// This only swaps which input group is visible. The result is not recomputed until
		// calculateWeight runs again.
		unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
				public void onCheckedChanged(RadioGroup group, int checkedId ){
					
					if(checkedId == R.id.rbtn_cm){
						findViewById(R.id.cm).setVisibility(View.VISIBLE);
						findViewById(R.id.ftIn).setVisibility(View.GONE);
					}else if(checkedId == R.id.rbtn_ftIn){
						findViewById(R.id.ftIn).setVisibility(View.VISIBLE);
						findViewById(R.id.cm).setVisibility(View.GONE);
					}
				}
			});
	}
	
	/** Computes the healthy weight range for the entered height */
	public void calculateWeight(View view){
		HtmlHelper.hideKeyboard(this);
		
		resultView = (TextView)findViewById(R.id.resultView);

        boolean failed;
        double cm;
        double feet;
        double inches;
		String result;
		int unitSet = unitGroup.getCheckedRadioButtonId();
		switch(unitSet){
            case R.id.rbtn_cm:
                // Read the height in centimetres
                cmField = (EditText)findViewById(R.id.cm_field);
                failed = false;

                // Empty or non-numeric text throws NumberFormatException. The failed flag then
                // shows the field_empty message instead of a range.
                try{
                    cm = Double.parseDouble(cmField.getText().toString());
                }catch(NumberFormatException e1){
                    cm = 0;
                    failed = true;
                }

                if(!failed){
                    // Weights in kg for a BMI of 18.5 and 24.99
                    double kg_lower = 18.5 * (cm/100) * (cm/100);
                    double kg_higher = 24.99 * (cm/100) * (cm/100);
                    result = "<font color="+ theme.getHighlightColor() +">" + getString(R.string.ideal_weight) + ": </font>" +
                            numberFormat.format(kg_lower, 2) +" "+ getString(R.string.kg).toLowerCase() + " - " +
                            numberFormat.format(kg_higher, 2) +" "+ getString(R.string.kg).toLowerCase();
                }else{
                    result = "<font color="+ theme.getErrorColor() +" >" + getString(R.string.field_empty) + "</font>";
                }
                break;
            case R.id.rbtn_ftIn:
                // Read the height in feet and inches
                feetField = (EditText)findViewById(R.id.ft_field);
                inchesField = (EditText)findViewById(R.id.in_field);

                failed = false;

                try{
                    feet = Double.parseDouble(feetField.getText().toString());
                }catch(NumberFormatException e1){
                    feet = 0.0;
                    failed = true;
                }
                // Inches are only read when feet could be parsed
                if(!failed){
                    // An empty inches field counts as zero, so a height in whole feet is accepted.
                    // A bad feet value alone fails the whole reading.
                    try{
                        inches = Double.parseDouble(inchesField.getText().toString());
                    }catch(NumberFormatException e2){
                        // Provide inches as zero in case no response
                        inches = 0;
                    }
                    // For example, 5 ft 7 in gives 5.5833 × 0.3048 = 1.7018 m.
                    double m = (feet + inches/12) * 0.3048;
                    // Weights in lb for a BMI of 18.5 and 24.99
                    double lb_lower = 18.5 * m * m / 0.45359237;
                    double lb_higher = 24.99 * m * m / 0.45359237;
                    result = "<font color="+ theme.getHighlightColor() +">" + getString(R.string.ideal_weight) + ": </font>" +
                            numberFormat.format(lb_lower, 2) +" "+ getString(R.string.lb).toLowerCase() + " - " +
                            numberFormat.format(lb_higher, 2) +" "+ getString(R.string.lb).toLowerCase();
                }else{
                    result = "<font color="+ theme.getErrorColor() +" >" + getString(R.string.field_empty) + "</font>";
                }
                break;
            // With no unit checked, the result view is cleared.
            default:
                result = "";
                break;

		}
		// Apply HTML coloring to result text appeared on the screen
		resultView.setText(HtmlHelper.fromHtml(result));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		String fav_data;
		
		SharedPreferences fSavedData = getSharedPreferences("favorites",0);
		fav_data = fSavedData.getString("fav_list_debug", null);
		
		// The simple class name is the key kept in the favorites list, one name per line. With no
		// saved list, the icon keeps its menu default.
		String current = this.getClass().getSimpleName();
		if(fav_data != null){
			// Check for current calc activity in preference list.
			if(Arrays.asList(fav_data.split("\n")).contains(current)){
				menu.getItem(0).setIcon(R.drawable.favorite_show);
			}else{
				menu.getItem(0).setIcon(R.drawable.favorite_hide);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		// Toggle the current calculation in favorites.
		if (id == R.id.action_favourite) {
			String fav_data = null;
			
			SharedPreferences fSavedData = getSharedPreferences("favorites",0);
			
			fav_data = fSavedData.getString("fav_list_debug", null);
		
			String current = this.getClass().getSimpleName();
			if(fav_data != null){
				// Split favorite string(fav_data) by line ("\n") and compare with current calculation
				// in case we can find out if this calculation is already in favorite
				String[] pref = fav_data.split("\n");
				// Check if pref contains current calc.
				// If found, the following action is to remove calc from favorites.
				if(Arrays.asList(pref).contains(current)){
					// Rebuild the list without this screen's name. The trailing newline is removed
					// by the trim below.
					fav_data = "";
					for(int i=0; i<pref.length; i++){
						// Append every item except the current calc, one per line.
						if(!pref[i].equals(current)){
							fav_data += pref[i] + "\n";
						}
					}
					// Pop out Toast to get notice of removal
					Toast.makeText(getApplicationContext(), getString(R.string.removed_favorites), Toast.LENGTH_SHORT).show();
					// Change the menu icon to be hollow
					item.setIcon(R.drawable.favorite_hide);
				}else{
					// Record this calculation as favorite on the back of previously saved.
					fav_data += "\n"+current;
					// Pop out Toast to get notice of addition
					Toast.makeText(getApplicationContext(), getString(R.string.added_favorites), Toast.LENGTH_SHORT).show();
					// Change the menu icon to be Favorite
					item.setIcon(R.drawable.favorite_show);
				}
			}else{
				// Take current calculation as only item in favorites.
				fav_data = current;
				// Pop out Toast to get notice of addition
				Toast.makeText(getApplicationContext(), getString(R.string.added_favorites), Toast.LENGTH_SHORT).show();
				// Change the menu icon to be Favorite
				item.setIcon(R.drawable.favorite_show);
			}
			
			// An emptied list is stored as null, so later reads take the "no favorites" branch
			// instead of splitting an empty string.
			if(!fav_data.equals("")){
				fav_data = fav_data.trim();
			}else{
				fav_data = null;
			}
			// Write into favorites
			SharedPreferences.Editor editor_fav = fSavedData.edit();
			editor_fav.putString("fav_list_debug", fav_data);
			// commit writes synchronously, so a screen opened next reads the updated list.
			editor_fav.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
		// Load the end of the ad-free period
		SharedPreferences pref = getSharedPreferences("saved_data", MODE_PRIVATE);
		long adTime = pref.getLong("noad_until", 0);
		// Remove ads if it is unlocked
		if(adTime != 0 && ((adTime - System.currentTimeMillis())/3.6E06) >= 0){
			findViewById(R.id.adLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
}
