package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.HtmlHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Converts a height between centimetres and feet plus inches, refreshing the result after every
 * edit or unit switch rather than on a button press.
 */
public class HeightConverter extends AppCompatActivity{
	TextView resultView;
	NumberFormatter numberFormat;
	ThemeColors theme;
	RadioGroup unitGroup;
	EditText cmField;
	EditText feetField;
	EditText inchesField;
	/**
	 * The last value parsed from each field. An empty field counts as 0.0, so feet with no inches,
	 * or inches with no feet, still converts.
	 */
	Double cm;
	Double feet;
	Double inches;
		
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
		
		// The setTheme calls above have to run before this so the inflated views pick up the
		// chosen style.
		setContentView(R.layout.height_converter_view);
		
		// Admob loading
		AdView ad = (AdView)findViewById(R.id.adLayout);
		AdRequest request = new AdRequest.Builder()
		.setContentUrl("http://www.app-home.example/height-converter.php")
		.build();
		ad.loadAd(request);
		
		// Start at zero so updateResult has numbers to use before any field has been typed in.
		cm = 0.0;
		feet = 0.0;
		inches = 0.0;
		 
		unitGroup = (RadioGroup)findViewById(R.id.unitGroup);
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
					// Recompute right away so the shown result matches the newly chosen unit
					// without further typing.
					updateResult();
				}
			});
			
		cmField = (EditText)findViewById(R.id.cm_field);
		cmField.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4){}
				@Override
				public void onTextChanged(CharSequence p1, int p2, int p3, int p4){}
				@Override
				public void afterTextChanged(Editable p1){
					// Empty text is mapped to 0.0 rather than parsed, since parseDouble throws on
					// an empty string.
					if(p1.toString().length() > 0){
						cm = Double.parseDouble("0" + cmField.getText().toString());
					}else{
						cm = 0.0;
					}
					updateResult();
				}
			});
			
		feetField = (EditText)findViewById(R.id.ft_field);
		feetField.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4){}
				@Override
				public void onTextChanged(CharSequence p1, int p2, int p3, int p4){}
				@Override
				public void afterTextChanged(Editable p1){
					if(p1.toString().length() > 0){
						feet = Double.parseDouble("0" + feetField.getText().toString());
					}else{
						feet = 0.0;
					}
					updateResult();
				}
			});
			
		inchesField = (EditText)findViewById(R.id.in_field);
		inchesField.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4){}
				@Override
				public void onTextChanged(CharSequence p1, int p2, int p3, int p4){}
				@Override
				public void afterTextChanged(Editable p1){
					if(p1.toString().length() > 0){
						inches = Double.parseDouble("0" + inchesField.getText().toString());
					}else{
						inches = 0.0;
					}
					updateResult();
				}
			});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		String fav_data;
		
		SharedPreferences fSavedData = getSharedPreferences("favorites",0);
		fav_data = fSavedData.getString("fav_list_debug", null);
		
		// The simple class name is the key kept in the favorites list, one name per line.
		String current = this.getClass().getSimpleName();
		// With no saved list, the icon keeps the default from the menu resource.
		if(fav_data != null){
			// Check for current calc activity in preference list.
			List p = Arrays.asList(fav_data.split("\n"));
			if(p.contains(current)){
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
			String fav_data;
			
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
					// Rebuild the list without the current name. Each kept name gets a trailing
					// newline, which the trim below removes.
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
			
			// An emptied list is stored as null, so later reads take the "no favorites" branch.
			// For example, "A\nHeightConverter" minus this screen gives "A\n", which is stored as
			// "A".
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
	
	
	/**
	 * Rebuilds the HTML result from the stored field values for whichever unit is checked.
	 */
	public void updateResult(){
		int unitSet = unitGroup.getCheckedRadioButtonId();
		String result = "";
		resultView = (TextView)findViewById(R.id.resultView);
		// When no button is checked, the result stays empty and the view is cleared.
		switch(unitSet){
            case R.id.rbtn_cm:
                // For example, 170 cm / 100 / 0.3048 × 12 ≈ 66.93 in, rounded to 67 in, shown as
                // 5 ft 7 in.
                long totalInches = Math.round(cm/100/0.3048*12);
                result = "<font color="+ theme.getHighlightColor() +">" + numberFormat.formatWhole(totalInches / 12) + "</font> <i>ft</i>" + " ";
                result += " <font color="+ theme.getHighlightColor() +">" + numberFormat.format(totalInches % 12, 0) + "</font> <i>in</i>";
                break;
            case R.id.rbtn_ftIn:
                // For example, 5 ft 7 in gives (5 + 7/12) × 0.3048 × 100 ≈ 170.18 cm, formatted
                // with 0 decimals.
                result = "<font color="+ theme.getHighlightColor() +">" + numberFormat.format((feet + inches/12) * 0.3048 * 100, 0) + "</font> <i>cm</i>";
                break;
		}

		resultView.setText(HtmlHelper.fromHtml(result));
	}
}
