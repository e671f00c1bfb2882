/*
 * Tells the zodiac sign for a day and month, recomputing the result whenever the month spinner's
 * selection or the day field changes. The day typed is kept in a field that the text watcher
 * updates before it calls updateResult, which also reads the spinner's position. updateResult
 * looks up a per-month table giving the last day of the first sign and the two signs that share
 * the month, and checks the day against that month's length first. The theme, favourites menu and
 * ad visibility work as in the other tool screens, with only theme "1" selecting the dark style.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

public class ZodiacSign extends AppCompatActivity {
	ThemeColors theme;
	TextView resultView;
	Spinner signSpinner;
	/**
	 * Day last taken from the day field; it starts at 1 and falls back to 1 when the field is
	 * emptied, so a result shows before anything is typed.
	 */
	int dayValue = 1;
	EditText dayInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = pref.getString("theme", "0");
        switch (theme) {
            case "1":
            	this.theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
            	setTheme(R.style.AppDarkTheme);
            	break;

            case "0":
            default:
            	this.theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
            	break;
        }
        
        setContentView(R.layout.activity_zodiacsign);
        
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().setContentUrl("http://app-site.example/zodiac.php").build());
        
		Spinner spinner = (Spinner) findViewById(R.id.signType);
        // Spinner positions 0 to 11 follow calendar order and index the month table in
        // updateResult.
        String[] spinnerArray = new String[] {getString(R.string.january), getString(R.string.february), getString(R.string.march),
        		getString(R.string.april), getString(R.string.may), getString(R.string.june), getString(R.string.july),
        		getString(R.string.august), getString(R.string.september), getString(R.string.october), getString(R.string.november),
        		getString(R.string.december)};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateResult();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        dayInput = (EditText) findViewById(R.id.dayInput);
        dayInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only empty text is treated specially; the text is parsed as a whole number.
				if (s.toString().length() > 0)
			     	dayValue = Integer.parseInt(dayInput.getText().toString());
			     else
			     	dayValue = 1;
				
			     updateResult();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.dia_menu, menu);
		
		// Same favourites display as the other screens: the star is yellow when this class's
		// simple name is in the stored newline-separated list.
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
		// Adds or removes this class's simple name in the shared favourites list; an emptied list
		// is stored as null, which removes the key.
		if (item.getItemId() == R.id.favorite) {
			SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
			String favList = favPref.getString("fav_list_debug", null);
			String className = this.getClass().getSimpleName();
			
			if (favList != null) {
				String[] favClassNames = favList.split("\n");
				if (Arrays.asList(favClassNames).contains(className)) {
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
			
			if (!favList.equals(""))
				favList = favList.trim();
			else
				favList = null;
			
			SharedPreferences.Editor editor = favPref.edit();
			editor.putString("fav_list_debug", favList);
			editor.commit();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		// Shows the ad view (0 is VISIBLE) unless a stored end time in milliseconds is still
		// ahead, in which case it is hidden (8 is GONE).
		SharedPreferences prefs = getSharedPreferences("saved_data", MODE_PRIVATE);
		long noadUntil = prefs.getLong("noad_until", 0);
		if (noadUntil != 0) {
			double hours = (noadUntil - System.currentTimeMillis()) / 3600000.0;
	        if (hours < 0)
	        	findViewById(R.id.adView).setVisibility(0);
	        else
	        	findViewById(R.id.adView).setVisibility(8);
		}
		else
			findViewById(R.id.adView).setVisibility(0);
		
		super.onResume();
	}
	
    /**
     * The table is rebuilt with localized sign names on every call, so its strings follow the
     * current locale.
     */
    public void updateResult() {
		resultView = (TextView) findViewById(R.id.resultView);
		// per month: last day of the first sign, first sign, second sign
		String[][] array = new String [12][];
		String[] temp;
		temp = new String[] {"19", getString(R.string.capricorn), getString(R.string.aquarius)}; array[0] = temp; //JANUARY
		temp = new String[] {"18", getString(R.string.aquarius), getString(R.string.pisces)};	array[1] = temp; //FEBRUARY
		temp = new String[] {"20", getString(R.string.pisces), getString(R.string.aries)};	array[2] = temp; //MARCH
		temp = new String[] {"19", getString(R.string.aries), getString(R.string.taurus)};	array[3] = temp; //APRIL
		temp = new String[] {"20", getString(R.string.taurus), getString(R.string.gemini)};	array[4] = temp; //MAY
		temp = new String[] {"20", getString(R.string.gemini), getString(R.string.cancer)};	array[5] = temp; //JUNE
		temp = new String[] {"22", getString(R.string.cancer), getString(R.string.leo)};	array[6] = temp; //JULY
		temp = new String[] {"22", getString(R.string.leo), getString(R.string.virgo)};	array[7] = temp; //AUGUST
		temp = new String[] {"22", getString(R.string.virgo), getString(R.string.libra)};	array[8] = temp; //SEPTEMBER
		temp = new String[] {"22", getString(R.string.libra), getString(R.string.scorpio)};	array[9] = temp; //OCTOBER
		temp = new String[] {"21", getString(R.string.scorpio), getString(R.string.sagittarius)};	array[10] = temp; //NOVEMBER
		temp = new String[] {"21", getString(R.string.sagittarius), getString(R.string.capricorn)};	array[11] = temp; //DECEMBER
		
		signSpinner = (Spinner) findViewById(R.id.signType);
    	int type = signSpinner.getSelectedItemPosition();
    	String output;
    	
	    // Months 0, 2, 4, 6, 7, 9 and 11 allow up to 31 days, months 3, 5, 8 and 10 up to 30, and
	    // February up to 29, so leap days are accepted; 0 and negative days are rejected.
	    if (dayValue > 0 &&
	    		(((type == 0 || type == 2 || type == 4 || type == 6 || type == 7 || type == 9 || type == 11) && dayValue <= 31) ||
	    		((type == 3 || type == 5 || type == 8 || type == 10) && dayValue <= 30) ||
	    		(type == 1 && dayValue <= 29))) {
	    	String temp2;
	    	// Days up to the stored cut-off give the first sign and later days the second: March
	    	// 20 gives Pisces, March 21 gives Aries.
	    	if (dayValue <= Integer.parseInt(array[type][0]))
	    		temp2 = array[type][1];
	    	else
	    		temp2 = array[type][2];
	    	
	    	output = "<font color=" + theme.getHighlightColor() + ">" +  getString(R.string.sign) + ": </font>" + temp2;
	    }
	    else
	    	output = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.errInvalidDay) + "</font>";
				
		// The font tags colour the label with the theme's highlight colour, or the whole error
		// message with its error colour.
		resultView.setText(Html.fromHtml(output, Html.FROM_HTML_MODE_LEGACY));
    }
}
