/*
 * Brick and mortar calculator screen: onCreate applies the saved number-format and theme settings,
 * fills every unit and size spinner, and wires a radio group that swaps between a custom-brick
 * panel and a standard-size list. When calculateBricks runs, it reads the wall and brick fields
 * and converts them to meters and centimeters. It then estimates brick count, mortar volume, sand
 * and cement, and writes the figures as HTML into the result view. The formatter, theme colors and
 * radio group set in onCreate are state calculateBricks depends on, so onCreate must have run
 * first. The options menu toggles this screen's name in a shared favorites list, and onResume
 * hides the ad frame while a saved no-ad time lies in the future.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public class Brick extends AppCompatActivity {
	
	/**
	 * Handler for the calculate action; the view argument is unused. It reads all inputs fresh on
	 * each call, branches on the checked radio button, and builds result as HTML with labels in
	 * the theme's highlight color.
	 */
	public void calculateBricks(View view) {
		
		util.HtmlHelper.hideKeyboard(this);
		
		//Find IDs
		wallheightView = (EditText) findViewById(R.id.wallheight);
		// These fields are reassigned from the layout on every call, so the numbers always come
		// from the views as they are now.
		wallwidthView = (EditText) findViewById(R.id.wallwidth);
		unit1Spinner = (Spinner) findViewById(R.id.unitofwall1);
		unit2Spinner = (Spinner) findViewById(R.id.unitofwall2);
		orientationSpinner = (Spinner) findViewById(R.id.orientation);
		resultView = (TextView) findViewById(R.id.result);
		
		//Calculate
		String result="";
		// getCheckedRadioButtonId returns -1 when no button is checked; then neither branch runs
		// and the result view is set to empty text.
		int selGroup = radioGroup.getCheckedRadioButtonId();
		
		//brick size entered by the user
		if(selGroup==R.id.radio_inputbrick)
		{
			//getting id
			brickheightView = (EditText) findViewById(R.id.brickheight);
			brickwidthView = (EditText) findViewById(R.id.brickwidth);
			brickjointView = (EditText) findViewById(R.id.brickjoint);
			//unitbrick
			brickunitSpinner = (Spinner) findViewById(R.id.brickheightunits);
			// Brick unit spinners: position 0 is inches and is multiplied by 2.54 below, position
			// 1 is centimeters and is left as is; onCreate starts each one on centimeters.
			unit3Spinner = (Spinner) findViewById(R.id.brickwidthunits); 
			unit4Spinner = (Spinner) findViewById(R.id.brickjointunits); 

			
			//variables
			boolean problem=false;
			double wallheight=0.0,wallwidth=0.0,brickheight=0.0,brickwidth=0.0,brickjoint=0.0;
			double brickarea=0.0,brickdepth=0.0;
			double wallarea=0.0,wallbrick=0.0,mortararea=0.0,mortarvolumes=0.0,totalmortar=0.0;
			double cementpart=0.0,cementbag=0.0,sandweight=0.0;
							
			// An empty or non-numeric field throws NumberFormatException, which stops parsing and
			// sets problem, so the error text replaces the whole result. Values parsed before the
			// failure are not used. Zero and negative numbers parse fine and go through the
			// formulas unchanged.
			try{
				brickheight = Double.parseDouble(brickheightView.getText().toString());
				brickwidth = Double.parseDouble(brickwidthView.getText().toString());
				brickjoint = Double.parseDouble(brickjointView.getText().toString());
				wallheight = Double.parseDouble(wallheightView.getText().toString());
				wallwidth = Double.parseDouble(wallwidthView.getText().toString());
			}catch(NumberFormatException e){
				problem=true;
			}
			
			// From here on, wall lengths are in meters and brick lengths in centimeters whatever
			// the spinners show; only the display step converts back.
			if(problem==false){
				//calculate wall area
				switch (unit1Spinner.getSelectedItemPosition()) {
				// Position 0 is meters (factor 1), position 1 is feet at 0.3048 m per foot; any
				// other position leaves the value unchanged.
				case (0):
					wallheight = 1.0*wallheight;
					break;
				case (1):
					wallheight = 0.3048*wallheight;
					break;
				default:
					break;
				}
				
				switch (unit2Spinner.getSelectedItemPosition()) {
				case (0):
					wallwidth = 1.0*wallwidth;
					break;
				case (1):
					wallwidth = 0.3048*wallwidth;
					break;
				default:
					break;
				}
				
				// Area in square meters; for example, 3 m by 2 m gives 6.
				wallarea = wallheight*wallwidth;
				
				//brick dimensions in cm
				switch (unit3Spinner.getSelectedItemPosition()) {
				case (0):
					brickheight = 2.54*brickheight;
					break;
				case (1):
					brickheight = 1.0*brickheight;
					break;
				default:
					break;
				}
				
				switch (unit4Spinner.getSelectedItemPosition()) {
				case (0):
					brickwidth = 2.54*brickwidth;
					break;
				case (1):
					brickwidth = 1.0*brickwidth;
					break;
				default:
					break;
				}
				
				switch (brickunitSpinner.getSelectedItemPosition()) {
				case (0):
					brickjoint = 2.54*brickjoint;
					break;
				case (1):
					brickjoint = 1.0*brickjoint;
					break;
				default:
					break;
				}
				
				//brick face area in cm^2
				brickarea = brickheight*brickjoint;
				//brick width in m
				brickdepth = brickwidth*0.01;
				
				//brick number, with 1.27 cm joints around each brick
				wallbrick = Math.floor(wallarea/((brickheight+1.27)*(brickjoint+1.27)*0.0001));
				//wall area left for mortar
				mortararea = wallarea-brickarea*wallbrick*0.0001;
				
				//volume(m^3) of mortar
				if (orientationSpinner.getSelectedItemPosition()==0)
					mortarvolumes=mortararea*brickdepth;
				else {
					//two layers of bricks with a joint between them
					mortarvolumes=mortararea*brickdepth*2.0+wallarea*0.0127;
					// Both layers hold the same number of bricks, so the single-layer count is
					// doubled. The extra 0.0127 term above is a 1.27 cm joint across the whole
					// wall, so a 6 m² wall adds 0.0762 m³.
					wallbrick*=2.0;
				}
				
				// Worked example for a 3 m by 2 m wall, with brick height 20 cm, joint field 10 cm
				// and width 10 cm, in the first orientation. Each brick with its 1.27 cm joints
				// covers 21.27 × 11.27 = 239.71 cm², so floor(6 / 0.023971) = 250 bricks. The
				// bricks cover 200 × 250 × 0.0001 = 5 m², leaving 1 m² of mortar face and 1 × 0.1
				// = 0.1 m³ of mortar. The total adds 15%, giving 0.115 m³.
				totalmortar = mortarvolumes*1.15;
				// Cement and sand come from a quarter of the mortar volume without the 15% margin.
				// With 0.1 m³ that quarter is 0.025, giving 25 / 33.2 = 0.75 for cement and 0.025
				// × 1506 = 37.65 for sand, which the output rounds up to 1 and 38.
				cementpart = mortarvolumes/4.0;
				cementbag = cementpart*1000.0/33.2;
				sandweight = cementpart*1506.0;
				
				//Format final result
				//Wall area in m^2/ft^2
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_2dmesure)+": </font>";
				// Metric output appears only when both wall spinners show meters and all three
				// brick spinners show centimeters. Any foot or inch choice switches the area to
				// square feet (10.76391 per m²) and the volumes to cubic feet (35.3147 per m³);
				// the same test repeats for each converted line.
				if(unit1Spinner.getSelectedItemPosition()!=1 && unit2Spinner.getSelectedItemPosition()!=1 && unit4Spinner.getSelectedItemPosition()!=0 && unit3Spinner.getSelectedItemPosition()!=0 && brickunitSpinner.getSelectedItemPosition()!=0)
				result += numberFormatter.format(wallarea, 2) + " " + getString(R.string.unit_squaremeter).toLowerCase() + "<br>";
				else
				result += numberFormatter.format(wallarea*10.76391, 2) + " " + getString(R.string.unit_squarefeet).toLowerCase() + "<br>";
				//Bricks number
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_bricks)+": </font>";
				// Math.round turns the double count, already whole after floor and doubling, into
				// a long for formatWhole.
				result += numberFormatter.formatWhole(Math.round(wallbrick)) + "<br>";
			
				//m^3/ft^3
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_mortar)+": </font>";
				if(unit1Spinner.getSelectedItemPosition()!=1 && unit2Spinner.getSelectedItemPosition()!=1 && unit4Spinner.getSelectedItemPosition()!=0 && unit3Spinner.getSelectedItemPosition()!=0 && brickunitSpinner.getSelectedItemPosition()!=0)
				result += numberFormatter.format(mortarvolumes, 2) + " " + getString(R.string.unit_cubicmeter).toLowerCase() + "<br>";
				else
				result += numberFormatter.format(mortarvolumes*35.3147, 2) + " " + getString(R.string.unit_cubicfeet).toLowerCase() + "<br>";
				//sand and cement
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_sand)+": </font>";
				// Sand and cement are printed as whole numbers rounded up with Math.ceil, with no
				// unit label, and are never converted to imperial units.
				result += numberFormatter.formatWhole(Math.ceil(sandweight)) + "<br>";
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_cement)+": </font>";
				result += numberFormatter.formatWhole(Math.ceil(cementbag)) + "<br>";
			
				//ft^3/m^3
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_totalmortar)+": </font>";
				if(unit1Spinner.getSelectedItemPosition()!=1 && unit2Spinner.getSelectedItemPosition()!=1 && unit4Spinner.getSelectedItemPosition()!=0 && unit3Spinner.getSelectedItemPosition()!=0 && brickunitSpinner.getSelectedItemPosition()!=0)
				result += numberFormatter.format(totalmortar, 2) + " " + getString(R.string.unit_cubicmeter).toLowerCase() + "<br>";
				else
				result += numberFormatter.format(totalmortar*35.3147, 2) + " " + getString(R.string.unit_cubicfeet).toLowerCase() + "<br>";
				
			}
			else
			{
				// Discards any partial text and shows a single message in the theme's error color.
				result = "<font color="+themeColors.getErrorColor()+" >" + getString(R.string.minvaluetwo) + "</font>";
			}
		}
		
		//standard brick sizes
		else if(selGroup==R.id.radio_brick)
		{
			//getting id
			brickSpinner = (Spinner) findViewById(R.id.bricksize); 
	
			
			//variables
			boolean problem=false;
			// Only the two wall fields are parsed in this branch; brick dimensions come from the
			// chosen standard size, so the custom brick fields are ignored even if filled.
			double wallheight=0.0,wallwidth=0.0,brickwidth=0.0;
			double brickarea=0.0,bricksize=0.0;
			double wallarea=0.0,wallbrick=0.0,mortararea=0.0,mortarvolumes=0.0,totalmortar=0.0;
			double cementpart=0.0,cementbag=0.0,sandweight=0.0;
			
			try{
				wallheight = Double.parseDouble(wallheightView.getText().toString());
				wallwidth = Double.parseDouble(wallwidthView.getText().toString());
			}catch(NumberFormatException e){
				problem=true;
			}
			if(problem==false){
				//calculate wall area
				switch (unit1Spinner.getSelectedItemPosition()) {
				case (0):
					wallheight = 1.0*wallheight;
					break;
				case (1):
					wallheight = 0.3048*wallheight;
					break;
				default:
					break;
				}
				
				switch (unit2Spinner.getSelectedItemPosition()) {
				case (0):
					wallwidth = 1.0*wallwidth;
					break;
				case (1):
					wallwidth = 0.3048*wallwidth;
					break;
				default:
					break;
				}
				
				wallarea = wallheight*wallwidth;
				
				//standard size: face area and face area with joints in cm^2, width in m
				switch (brickSpinner.getSelectedItemPosition()) {
				// Each case stores the face area (length × height), the face area with a 1.27 cm
				// joint added to length and height, and the width in meters, all from the spinner
				// labels. For Aus: 23.0 × 7.6 = 174.8 cm², 24.27 × 8.87 = 215.2749 cm², width 0.11
				// m. The case order must match bo_items in onCreate.
				case(0): //Aus
					brickarea=174.79999999999998;
					bricksize=215.27489999999997;
					brickwidth=0.11;
					break;
				case(1): //Ind
					brickarea=157.32000000000002;
					bricksize=196.6519;
					brickwidth=0.107;
					break;
				case(2): //SA
					brickarea=162.06;
					bricksize=201.1379;
					brickwidth=0.106;
					break;
				case (3): //UK
					brickarea=139.75;
					bricksize=176.9229;
					brickwidth=0.1025;
					break;
				case (4): //US
					brickarea=110.58;
					bricksize=144.0699;
					brickwidth=0.092;
					break;
				}
				
				//brick number
				wallbrick=Math.floor(wallarea/(bricksize*0.0001));
				//wall area left for mortar
				mortararea = wallarea-brickarea*wallbrick*0.0001;
			
				//volume(m^3) of mortar
				if (orientationSpinner.getSelectedItemPosition()==0)
					mortarvolumes=mortararea*brickwidth;
				else {
					//two layers of bricks with a joint between them
					mortarvolumes=mortararea*brickwidth*2.0+wallarea*0.0127;
					// The count above divides by bricksize directly because that value already
					// includes the joints; it is then doubled for the two layers, as in the custom
					// branch.
					wallbrick*=2.0;
				}
				
				totalmortar = mortarvolumes*1.15;
				cementpart = mortarvolumes/4.0;
				cementbag = cementpart*1000.0/33.2;
				sandweight = cementpart*1506.0;
				
				//Format final result
				//Wall area in m^2/ft^2
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_2dmesure)+": </font>";
				// No brick unit is chosen in this branch, so the display unit depends only on the
				// two wall spinners.
				if(unit1Spinner.getSelectedItemPosition()!=1 && unit2Spinner.getSelectedItemPosition()!=1)
				result += numberFormatter.format(wallarea, 2) + " " + getString(R.string.unit_squaremeter).toLowerCase() + "<br>";
				else
				result += numberFormatter.format(wallarea*10.76391, 2) + " " + getString(R.string.unit_squarefeet).toLowerCase() + "<br>";
				//Bricks number
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_bricks)+": </font>";
				result += numberFormatter.formatWhole(Math.round(wallbrick)) + "<br>";
			
				//m^3/ft^3
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_mortar)+": </font>";
				if(unit1Spinner.getSelectedItemPosition()!=1 && unit2Spinner.getSelectedItemPosition()!=1)
				result += numberFormatter.format(mortarvolumes, 2) + " " + getString(R.string.unit_cubicmeter).toLowerCase() + "<br>";
				else
				result += numberFormatter.format(mortarvolumes*35.3147, 2) + " " + getString(R.string.unit_cubicfeet).toLowerCase() + "<br>";
				//sand and cement
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_sand)+": </font>";
				result += numberFormatter.formatWhole(Math.ceil(sandweight)) + "<br>";
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_cement)+": </font>";
				result += numberFormatter.formatWhole(Math.ceil(cementbag)) + "<br>";
					
				//ft^3/m^3
				result += "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.brick_totalmortar)+": </font>";
				if(unit1Spinner.getSelectedItemPosition()!=1 && unit2Spinner.getSelectedItemPosition()!=1)
				result += numberFormatter.format(totalmortar, 2) + " " + getString(R.string.unit_cubicmeter).toLowerCase() + "<br>";
				else
				result += numberFormatter.format(totalmortar*35.3147, 2) + " " + getString(R.string.unit_cubicfeet).toLowerCase() + "<br>";
					
				}
				else
				{
					// Reached when a wall field is empty or not a number.
					result = "<font color="+themeColors.getErrorColor()+" >" + getString(R.string.minvaluetwo) + "</font>";
				}
		}			
		
		//display
		resultView.setText(util.HtmlHelper.fromHtml(result));

	}
	
	/**
	 * radioGroup is assigned once in onCreate; the other view and spinner fields are assigned only
	 * inside calculateBricks and stay null until its first run, and brickSpinner only once the
	 * standard-size branch has run.
	 */
	RadioGroup radioGroup;
	EditText brickheightView;
	EditText brickwidthView;
	EditText brickjointView;
	EditText wallheightView;
	EditText wallwidthView;
	Spinner unit3Spinner;
	Spinner brickunitSpinner;
	Spinner unit4Spinner;
	Spinner unit1Spinner;
	Spinner unit2Spinner;
	Spinner orientationSpinner;
	Spinner brickSpinner;
	TextView resultView;
	/**
	 * Created in onCreate from the format preference and used to render every number in the
	 * result.
	 */
	NumberFormatter numberFormatter;
	/**
	 * Chosen along with the theme; it supplies the label highlight color and the error color.
	 */
	ThemeColors themeColors;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Number format from settings
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference value 0 uses the default constructor, 1 an English-India locale and 2 the US
		// locale.
		switch(sharedPref.getString("format", "0")) {
			case "0": numberFormatter = new NumberFormatter();
				  break;
			case "1": numberFormatter = new NumberFormatter(new Locale("en", "in"));
				  break;
			case "2": numberFormatter = new NumberFormatter(Locale.US);
				  break;
			}
			
		// Theme things
		switch (sharedPref.getString("theme", "0")) {
			// Theme values 1 and 3 select the dark style, and anything else the classic one.
			// setTheme runs before setContentView so the style applies to the inflated views.
			case "1": 
			case "3": themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
				  setTheme(R.style.CustomStyle_Actionbar_Dark);
				  break;
			default: themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
				 setTheme(R.style.CustomStyle_Actionbar);
			}
		
		setContentView(R.layout.masonrycalculate);
		
		//AD
		new util.AdBannerLoader(this, (FrameLayout) findViewById(R.id.ad_frame)).load();
		
		//masonry dimension
		//Wall
		Spinner orientationSpinner;
		// This local variable hides the orientationSpinner field and is reused for every spinner
		// set up below, so these setups leave the fields unset; calculateBricks finds the same
		// views again by ID.
		orientationSpinner = (Spinner) findViewById(R.id.unitofwall1);
		// Index 0 is meters and index 1 is feet, matching the factors in calculateBricks; both
		// wall spinners share this array.
		String[] wall_items = new String[]{
			getString(R.string.i_unit_meter),
			getString(R.string.i_unit_foot)};
		ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, wall_items);
		adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orientationSpinner.setAdapter(adapter7);

		orientationSpinner = (Spinner) findViewById(R.id.unitofwall2);
		ArrayAdapter<String> adapter8 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, wall_items);
		adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orientationSpinner.setAdapter(adapter8);
		
		orientationSpinner = (Spinner) findViewById(R.id.orientation);
		String[] dir_items = new String[]{
				getString(R.string.masonryvertical),
				getString(R.string.masonryhorizontal)};		
			ArrayAdapter<String> adapter9 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, dir_items);
			adapter9.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orientationSpinner.setAdapter(adapter9);			

			
        //brick_variable

			orientationSpinner = (Spinner) findViewById(R.id.brickwidthunits);
			// Index 0 is inches and index 1 is centimeters; each setSelection(1) below starts a
			// brick unit spinner on centimeters.
			String[] bt_items = new String[]{
				getString(R.string.i_unit_inches),
				getString(R.string.i_unit_centimeter)};		    

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, bt_items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orientationSpinner.setAdapter(adapter);		    
			orientationSpinner.setSelection(1);

			
			
			orientationSpinner = (Spinner) findViewById(R.id.brickjointunits);
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, bt_items);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orientationSpinner.setAdapter(adapter2);
			orientationSpinner.setSelection(1);

			orientationSpinner = (Spinner) findViewById(R.id.brickheightunits);
			ArrayAdapter<String> adapterx = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, bt_items);
			adapterx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orientationSpinner.setAdapter(adapterx);    
			orientationSpinner.setSelection(1);

			
			
			// The label order fixes the spinner positions that calculateBricks maps to its
			// hard-coded sizes, so reordering here requires reordering those cases.
			String[] bo_items = new String[]{
				"Aus (23.0 x 11.0 x 7.6 cm)",
				"Ind (22.8 x 10.7 x 6.9 cm)",
				"SA (22.2 x 10.6 x 7.3 cm)",
				"UK (21.5 x 10.25 x 6.5 cm)",
				"US (19.4 x 9.2 x 5.7 cm)"};		    
			orientationSpinner = (Spinner) findViewById(R.id.bricksize);
			

			ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, bo_items);
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orientationSpinner.setAdapter(adapter3);
		
			

		//control which layout appears when selecting radios
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Shows the standard-size panel or the custom-brick panel and hides the other; any other
		// checked ID changes nothing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId==R.id.radio_brick) {
          
					findViewById(R.id.layout_file2).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_file3).setVisibility(View.GONE);
							
				}else if (checkedId==R.id.radio_inputbrick)
					{
						findViewById(R.id.layout_file3).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_file2).setVisibility(View.GONE);
					}

		}
			
		});
		

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment, menu);
        
        // Favorites are one newline-separated string under fav_list_debug in the favorites
        // preferences, and this screen appears in it by its simple class name.
        SharedPreferences settings = getSharedPreferences("favorites", 0);
        String fav_list = settings.getString("fav_list_debug", null);
        String calc_name = this.getClass().getSimpleName();
        // With no stored list, the menu item keeps the icon from the menu resource.
        if (fav_list != null) {
        	Collection<String> c = Arrays.asList(fav_list.split("\n"));
        	if (c.contains(calc_name))
        		menu.getItem(0).setIcon(R.drawable.ic_action_star_on);
        	else
        		menu.getItem(0).setIcon(R.drawable.ic_action_star_off);
        }
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.action_favourites:
        	// Get Favorites list
    		SharedPreferences settings = getSharedPreferences("favorites", 0);
    		String fav_list = settings.getString("fav_list_debug", null);
    		// Check if this calc is a favorite and add/remove
    		String calc_name = this.getClass().getSimpleName();
    		if (fav_list != null) {
    			String[] calcs_array = fav_list.split("\n");
    			if (Arrays.asList(calcs_array).contains(calc_name)) {
    				// Rebuilds the list without this name: entries A, Brick, C become A and C,
    				// each followed by a newline, and the trim below drops the last newline.
    				fav_list = "";
    				for (int i=0; i<calcs_array.length; i++) {
    					if (!calcs_array[i].equals(calc_name))
    						fav_list += calcs_array[i] + "\n";
    				}
    				Toast.makeText(getApplicationContext(), getString(R.string.toast_removed_favorite), Toast.LENGTH_SHORT).show();
    				item.setIcon(R.drawable.ic_action_star_off);
    			} else {
    				// Appends this name after a newline, so a stored list A becomes A, newline,
    				// Brick.
    				fav_list += "\n" + calc_name;
    				Toast.makeText(getApplicationContext(), getString(R.string.toast_added_favorite), Toast.LENGTH_SHORT).show();
                	item.setIcon(R.drawable.ic_action_star_on);
    			}
    		} else {
    			fav_list = calc_name;
    			Toast.makeText(getApplicationContext(), getString(R.string.toast_added_favorite), Toast.LENGTH_SHORT).show();
            	item.setIcon(R.drawable.ic_action_star_on);
    		}
    		// Store Favorites list
    		fav_list = fav_list.equals("") ? null : fav_list.trim();
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString("fav_list_debug", fav_list);
    		// commit writes synchronously and its boolean result is ignored.
    		editor.commit();
    		return true;
        default: return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onResume() {
		SharedPreferences nagScreen = getSharedPreferences("saved_data", 0);
		// noad_until holds a time in milliseconds since the epoch; 0, which is also the default
		// when the key is unset, means the ad frame is shown.
		long nextNagTime = nagScreen.getLong("noad_until", 0);
		if (nextNagTime == 0) findViewById(R.id.ad_frame).setVisibility(View.VISIBLE);
		else {
			// Dividing by 3,600,000 gives hours, but only the sign matters: a past time shows the
			// ad frame again and a future one hides it. A time two hours ahead gives 2.0 and hides
			// it.
			double hoursUntil = (nextNagTime - System.currentTimeMillis()) / 3600000.0;
			if (hoursUntil < 0) findViewById(R.id.ad_frame).setVisibility(View.VISIBLE);
			else findViewById(R.id.ad_frame).setVisibility(View.GONE);
		}		
		super.onResume();
	}
	
}
