/*
 * Computes wood volume in cubic feet from a length, width and height typed by the user, each in
 * its own unit picked from a spinner. onCreate reads the number format and theme from the default
 * preferences, then fills the three unit spinners in one fixed order that calculateCft relies on.
 * calculateCft converts each dimension to metres, multiplies them and divides by the cubic metres
 * in a cubic foot. The options menu toggles this screen's name in a newline-separated favourites
 * list, and onResume hides the ad container while a stored end time lies ahead.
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
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class WoodCft extends AppCompatActivity {
	ThemeColors theme;
	Spinner lengthUnit;
	Spinner widthUnit;
	Spinner heightUnit;
	EditText lengthInput;
	EditText widthInput;
	EditText heightInput;
	TextView resultView;
	/**
	 * Picked in onCreate from the "format" preference and used to print the volume with two
	 * decimals.
	 */
	NumberFormatter formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Values "0", "1" and "2" choose the default formatter, an English-India locale or the US
		// locale.
		String format = pref.getString("format", "0");
		switch (format) {
	        case "0":
	            formatter = new NumberFormatter();
	            break;
	
	        case "1":
	        	formatter = new NumberFormatter(new Locale("en", "in"));
	            break;
	
	        case "2":
	        	formatter = new NumberFormatter(Locale.US);
	            break;
		}
        
        String theme = pref.getString("theme", "0");
        // Theme values "1" and "3" select the dark style; anything else falls back to the classic
        // one. setTheme runs before setContentView, so the layout is inflated with the chosen
        // style.
        switch (theme) {
	        case "1":
	        case "3":
	        	this.theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
	        	setTheme(R.style.AppDarkTheme);
	        	break;
	
	        case "0":
	        case "2":
	        default:
	        	this.theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
	            setTheme(R.style.AppTheme);
	        	break;
        }
        
        setContentView(R.layout.activity_wood_cft);
        
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adViewContainer)).load();
        
		Spinner lengthSpinner = (Spinner) findViewById(R.id.lengthUnit);
        // Item positions 0 to 3 (feet, inch, metre, centimetre) are the cases that calculateCft
        // switches on, so this order must match there.
        String[] spinnerArray = new String[] {getString(R.string.length_feet), getString(R.string.length_inch), 
        		getString(R.string.length_meter), getString(R.string.length_centimeter)};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        lengthSpinner.setAdapter(spinnerArrayAdapter);
        
        Spinner widthSpinner = (Spinner) findViewById(R.id.widthUnit);
        spinnerArray = new String[] {getString(R.string.length_feet), getString(R.string.length_inch), 
        		getString(R.string.length_meter), getString(R.string.length_centimeter)};
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        widthSpinner.setAdapter(spinnerArrayAdapter);
        
        Spinner heightSpinner = (Spinner) findViewById(R.id.heightUnit);
        spinnerArray = new String[] {getString(R.string.length_feet), getString(R.string.length_inch), 
        		getString(R.string.length_meter), getString(R.string.length_centimeter)};
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        heightSpinner.setAdapter(spinnerArrayAdapter);
	}
	
	/**
	 * The View parameter is not read. Views are looked up again on each call instead of being
	 * cached in onCreate.
	 */
	public void calculateCft (View view) {
		HtmlHelper.hideKeyboard(this);
		heightUnit = (Spinner) findViewById(R.id.heightUnit);
		lengthUnit = (Spinner) findViewById(R.id.lengthUnit);
		widthUnit = (Spinner) findViewById(R.id.widthUnit);
		lengthInput = (EditText) findViewById(R.id.lengthInput);
		widthInput = (EditText) findViewById(R.id.widthInput);
		heightInput = (EditText) findViewById(R.id.heightInput);
		resultView = (TextView) findViewById(R.id.resultView);
		
		double height, width, length;
		boolean error = false;
		
		// If any one of the three fields is empty or not a number, all three are reset to 0 and
		// only the error message is shown.
		try {
			length = Double.parseDouble(lengthInput.getText().toString());
			width = Double.parseDouble(widthInput.getText().toString());
			height = Double.parseDouble(heightInput.getText().toString());
		}
		catch (NumberFormatException e) {
			error = true;
			length = 0;
			width = 0;
			height = 0;
		}
		
		String output;
		if (!error) {
			// Each dimension is scaled to metres by its own spinner position; an unknown position
			// leaves the value unchanged.
			switch (lengthUnit.getSelectedItemPosition()) {
		    	case 0: //ft
		    		length = 0.3048 * length;
		    		break;
		    	
		    	case 1: //in (1m = 39.3700787 in)
		    		length = length * 0.0254;
		         	break;
		        
		    	case 2: //m
		    		length = length * 1;
		    		break;
		    		
		    	case 3: //cm (1m = 100cm)
		    		length = 0.01 * length;
		    		break;
		    	
		    	default:
		        	break;
			}
			
			switch (widthUnit.getSelectedItemPosition()) {
		    	case 0: //ft
		    		width = 0.3048 * width;
		    		break;
		    	
		    	case 1: //in (1m = 39.3700787 in)
		    		width = width * 0.0254;
		         	break;
		        
		    	case 2: //m
		    		width = width * 1;
		    		break;
		    		
		    	case 3: //cm (1m = 100cm)
		    		width = 0.01 * width;
		    		break;
		    	
		    	default:
		        	break;
			}
			
			switch (heightUnit.getSelectedItemPosition()) {
		    	case 0: //ft
		    		height = 0.3048 * height;
		    		break;
		    	
		    	case 1: //in (1m = 39.3700787 in)
		    		height = height * 0.0254;
		         	break;
		        
		    	case 2: //m
		    		height = height * 1;
		    		break;
		    		
		    	case 3: //cm (1m = 100cm)
		    		height = 0.01 * height;
		    		break;
		    	
		    	default:
		        	break;
			}
			
			// cubic metres to cubic feet
			double cft = (length * width * height) / 0.028316846592;
			// Example: 12 in on every side gives 0.3048 m each, 0.028316846592 m³, so exactly 1.00
			// cubic foot; 1 m on every side gives about 35.31.
			output = "<font color=" + theme.getHighlightColor() + ">" +  getString(R.string.volume_wood) + ": </font>" +
					formatter.format(cft, 2) + " " + getString(R.string.unit_volumecft).toLowerCase();
		}
		else
			output = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.erryInput) + "</font>";
			
		resultView.setText(HtmlHelper.fromHtml(output));
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.dia_menu, menu);
		
		// A newline-separated list of simple class names under "fav_list_debug"; when no list is
		// stored, the icon set by the menu resource stays.
		SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
		String favList = favPref.getString("fav_list_debug", null);
		String className = this.getClass().getSimpleName();
		
		if (favList != null) {
			String[] favClassNames = favList.split("\n");
			if (Arrays.asList(favClassNames).contains(className))
				menu.getItem(0).setIcon(R.drawable.ic_action_star_yellow);
			else
				menu.getItem(0).setIcon(R.drawable.ic_action_star);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggles this class's simple name in the favourites list and swaps the star icon to
		// match.
		if (item.getItemId() == R.id.favorite) {
			SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
			String favList = favPref.getString("fav_list_debug", null);
			String className = this.getClass().getSimpleName();
			
			if (favList != null) {
				String[] favClassNames = favList.split("\n");
				if (Arrays.asList(favClassNames).contains(className)) {
					// Rebuilds the list without this name; each kept entry ends in a newline,
					// which trim removes below.
					String newFavList = "";
					for (int i = 0; i < favClassNames.length; i++)
						if (!favClassNames[i].equals(className))
							newFavList += favClassNames[i] + "\n";
					
					favList = newFavList;
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.favDeleted), Toast.LENGTH_SHORT);
					toast.show();
					item.setIcon(R.drawable.ic_action_star);
				}
				else {
					// Appends after a newline so the list stays one name per line.
					favList = favList + "\n" + className;
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.favAdded), Toast.LENGTH_SHORT);
					toast.show();
					item.setIcon(R.drawable.ic_action_star_yellow);
				}
			}
			else {
				favList = className;
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.favAdded), Toast.LENGTH_SHORT);
				toast.show();
				item.setIcon(R.drawable.ic_action_star_yellow);
			}
			
			// An empty list is written as null, which SharedPreferences treats as removing the
			// key, so onCreateOptionsMenu later finds no list.
			if (!favList.equals(""))
				favList = favList.trim();
			else
				favList = null;
			
			SharedPreferences.Editor editor = favPref.edit();
			editor.putString("fav_list_debug", favList);
			// commit writes synchronously, so the list is stored before the next screen reads it.
			editor.commit();
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		// "noad_until" holds an end time in milliseconds; 0 means no ad-free period was recorded.
		SharedPreferences prefs = getSharedPreferences("saved_data", MODE_PRIVATE);
		long noadUntil = prefs.getLong("noad_until", 0);
		if (noadUntil != 0) {
			// Example: an end time two hours ahead gives 2.0, so the container is hidden (8 is
			// GONE); once the time passes the value turns negative and it is shown again (0 is
			// VISIBLE).
			double hours = (noadUntil - System.currentTimeMillis()) / 3600000.0;
	        if (hours < 0)
	        	findViewById(R.id.adViewContainer).setVisibility(0);
	        else
	        	findViewById(R.id.adViewContainer).setVisibility(8);
		}
		else
			findViewById(R.id.adViewContainer).setVisibility(0);
		
		super.onResume();
	}
}
