/*
 * Activity that computes the volume of one of ten solids from sizes typed into per-shape input
 * groups. onCreate reads the number format and theme from default shared preferences, sets the
 * layout, loads the ad banner and fills the shape spinner. Choosing a shape shows only that
 * shape's input group and clears the result. calculateArea, the calculate button's handler, parses
 * the selected shape's fields, computes and rounds the volume, and shows it with theme colours and
 * the chosen formatter. The menu toggles this activity in a newline-separated favourites list, and
 * onResume hides the ad view while a saved ad-free time is still ahead.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class VolumeCalculator extends AppCompatActivity {
	NumberFormatter formatter;
	ThemeColors theme;
	TextView resultView;
	Spinner spinner;
	/**
	 * Index order must match the spinner entries built in onCreate, and each name must have a
	 * layout view with id "v_" plus that name, because the selection listener looks groups up by
	 * this string.
	 */
	String[] shapeNames = {"cube", "cuboid", "cone", "cylinder", "sphere", "prism", "pyramid", "cone_frustum", "pyramid_frustum", "horizontal_cylinder"};
	/**
	 * Overwritten on every lookup in the selection listener, so after a selection it holds the
	 * last group id looked up, not necessarily the visible one.
	 */
	int currentViewId = 0;

	//Code of calculate button
	public void calculateArea(View view) {
		// The keyboard is hidden first so the result line is not covered once it is written.
		HtmlHelper.hideKeyboard(this);
		spinner = findViewById(R.id.shapesSpinner);
		resultView = findViewById(R.id.resultView);
		EditText textField;
		double length = 0, width = 0, height = 0, depth = 0, res = 0;
		boolean error = false;

		// Positions match shapeNames, and each case reads only the fields of its own input group.
		switch(spinner.getSelectedItemPosition()) {
			case 0://CUBE
				textField = findViewById(R.id.lengthTextField);
				try {
					// An empty or non-numeric field throws NumberFormatException, which sets error
					// instead of computing a volume.
					length = Double.parseDouble(textField.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				// If parsing fails, res is not computed and the result line shows an error instead.
				if(!error) {
					res = length * length * length;
				}
				break;
			case 1://CUBOID
				EditText textField2;
				textField = findViewById(R.id.lengthTextField1);
				textField2 = findViewById(R.id.widthTextField);
				EditText textField3 = findViewById(R.id.heightTextField);
				try {
					length = Double.parseDouble(textField.getText().toString());
					width = Double.parseDouble(textField2.getText().toString());
					height = Double.parseDouble(textField3.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					res = length * width * height;
				}
				break;
			case 2://CONE
				textField = findViewById(R.id.lengthTextField2);
				textField2 = findViewById(R.id.heightTextField2);
				try {
					length = Double.parseDouble(textField.getText().toString());
					height = Double.parseDouble(textField2.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					// length is used as the base radius; for r=3 and h=4 this gives pi*9*4/3 =
					// 12pi, about 37.6991.
					res = Math.PI * length * length * height / 3;
				}
				break;
			case 3://CYLINDER
				textField = findViewById(R.id.lengthTextField3);
				textField2 = findViewById(R.id.heightTextField3);
				try {
					length = Double.parseDouble(textField.getText().toString());
					height = Double.parseDouble(textField2.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					res = Math.PI * length * length * height;
				}
				break;
			case 4://SPHERE
				textField = findViewById(R.id.radiusTextField);
				try {
					length = Double.parseDouble(textField.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					// length is the radius; for r=3 this gives 4/3*pi*27 = 36pi, about 113.0973.
					res = Math.PI * length * length * length * 4 / 3;
				}
				break;
			case 5://PRISM
				textField = findViewById(R.id.sideA);
				textField2 = findViewById(R.id.sideB);
				EditText textField4 = findViewById(R.id.sideC);
				EditText textField5 = findViewById(R.id.heightTextField5);
				try {
					length = Double.parseDouble(textField.getText().toString());
					width = Double.parseDouble(textField2.getText().toString());
					depth = Double.parseDouble(textField4.getText().toString());
					height = Double.parseDouble(textField5.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					//Triangle base area by Heron's formula, times the prism height
					double s = (length + width + depth) / 2;
					// For sides 3, 4, 5 and height 10, s=6, the root is sqrt(3*6*2*1) = 6 and the
					// volume is 60. Sides that cannot form a triangle make the product negative,
					// so the result is NaN and error stays false.
					res = Math.sqrt((s-length) * s * (s-width) * (s-depth)) * height;
				}
				break;
			case 6://PYRAMID
				textField = findViewById(R.id.lengthTextField6);
				textField2 = findViewById(R.id.widthTextField6);
				textField3 = findViewById(R.id.heightTextField6);
				try {
					length = Double.parseDouble(textField.getText().toString());
					width = Double.parseDouble(textField2.getText().toString());
					height = Double.parseDouble(textField3.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					// Rectangular base, so sides 3 and 4 with height 5 give 60/3 = 20.
					res = length * width * height / 3;
				}
				break;
			case 7://CONE FRUSTUM
				textField = findViewById(R.id.radiusTextField2);
				textField2 = findViewById(R.id.radiusTextField3);
				textField3 = findViewById(R.id.heightTextField7);
				try {
					length = Double.parseDouble(textField.getText().toString());
					width = Double.parseDouble(textField2.getText().toString());
					height = Double.parseDouble(textField3.getText().toString());
				} catch (NumberFormatException e) {
					error = true;
				}

				if(!error) {
					// length and width are the two radii; for R=2, r=1 and h=3 this gives
					// pi*3*(4+2+1)/3 = 7pi, about 21.9911.
					res = Math.PI * height * (length * length + length * width + width * width) / 3;
				}
				break;
			case 8://PYRAMID FRUSTUM
				textField = findViewById(R.id.lengthTextField8);
				textField2 = findViewById(R.id.widthTextField3);
				textField4 = findViewById(R.id.lengthTextField4);
				textField5 = findViewById(R.id.widthTextField4);
				EditText textField6 = findViewById(R.id.heightTextField4);
				try {
					length = Double.parseDouble(textField.getText().toString());
					width = Double.parseDouble(textField2.getText().toString());
					// Here length by width is one base area, height by depth is the other, and
					// height3 is the frustum height.
					height = Double.parseDouble(textField4.getText().toString());
					depth = Double.parseDouble(textField5.getText().toString());
					double height3 = Double.parseDouble(textField6.getText().toString());
					// Computed inside the try, so a parse failure skips it and error decides the
					// output. A 4x4 base, 2x2 top and height 3 give 3*(16+8+4)/3 = 28.
					res = height3 * (length * width + Math.sqrt(length * width * height * depth) + height * depth) / 3;
				} catch (NumberFormatException e) {
					error = true;
				}
				break;
			case 9://HORIZONTAL CYLINDER
				textField = findViewById(R.id.radiusTextField4);
				textField2 = findViewById(R.id.lengthTextField9);
				textField3 = findViewById(R.id.height2TextField);
				try {
					length = Double.parseDouble(textField.getText().toString());
					width = Double.parseDouble(textField2.getText().toString());
					height = Double.parseDouble(textField3.getText().toString());
					// length is the radius, width the cylinder length and height the fill depth;
					// the segment area is multiplied by the length. For r=1, depth 1 and length 2,
					// acos(0) = pi/2 and the root term is 0, giving pi. A depth outside 0 to 2r
					// puts the acos argument outside -1..1 and yields NaN.
					res = width * (length * length * Math.acos((length-height)/length) - (length-height) * Math.sqrt(2*length*height-height*height));
				} catch (NumberFormatException e) {
					error = true;
				}
				break;
		}

		//Display result
		if (error) {
			// Returns early so the rounding and the volume text are never built from the unset
			// res.
			resultView.setText(Html.fromHtml("<font color=" + theme.getErrorColor() + ">" + getString(R.string.invalid_input) + "</font>", Html.FROM_HTML_MODE_LEGACY));
			return;
		}
		// Rounds to four decimals: 37.69911 becomes 376991.1, rounds to 376991 and divides back to
		// 37.6991.
		double roundedRes = Math.round(res * 10000) / 10000.0;
		String resString = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.volume) + ": </font>" + formatter.format(roundedRes) + " " + getString(R.string.cubicunits);
		resultView.setText(Html.fromHtml(resString, Html.FROM_HTML_MODE_LEGACY));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Apply formatting
		SharedPreferences mSaved = PreferenceManager.getDefaultSharedPreferences(this);

		//Format
		String formatPref = mSaved.getString("format", "0");
		// "0" uses the formatter's no-argument constructor, "1" an English-India locale and "2"
		// the US locale.
		switch (formatPref) {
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

		//Theming
		String themePref = mSaved.getString("theme", "0");
        // "1" and "3" both select the dark style and any other value the classic one; setTheme
        // runs before setContentView so the layout inflates with that style.
        switch (themePref) {
            case "0":
            default: {
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Theme_classic);
                break;
            }
            case "1":
            case "3": {
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Theme_dark);
                break;
            }
        }

		//Set content view
		setContentView(R.layout.activity_volume_calculator);

		//Add ad view
		AdBannerLoader adBannerLoader = new AdBannerLoader(this, findViewById(R.id.adView));
		adBannerLoader.load();

		spinner = findViewById(R.id.shapesSpinner);

		String[] spinnerArray = {getString(R.string.cube), getString(R.string.cuboid), getString(R.string.cone),
				getString(R.string.cylinder), getString(R.string.sphere), getString(R.string.prism_name),
				getString(R.string.pyramid), getString(R.string.cone_frustum), getString(R.string.pyramid_frustum),
				getString(R.string.horizontal_cylinder)};

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				// Resolves the view id from its resource name, shows the selected group, then
				// hides every other group so only one set of inputs is visible.
				currentViewId = getResources().getIdentifier("v_" + shapeNames[position], "id", getPackageName());
				findViewById(currentViewId).setVisibility(View.VISIBLE);
				for (int k = 0; k < shapeNames.length; k++) {
					if (k != position) {
						currentViewId = getResources().getIdentifier("v_" + shapeNames[k],"id",getPackageName());
						findViewById(currentViewId).setVisibility(View.GONE);
					}
				}

				resultView = findViewById(R.id.resultView);
				// The old result belongs to the previous shape, so it is cleared on each
				// selection.
				resultView.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView parent) {

			}
		});
	}

	//Toolbar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// Favourites are the activities' simple class names joined by newlines under one key; when
		// no list exists the menu keeps its inflated icon.
		SharedPreferences favoritesData = getSharedPreferences("favorites", Context.MODE_PRIVATE);
		String list = favoritesData.getString("fav_list_debug", null);
		String activityName = this.getClass().getSimpleName();
		if (list != null) { //At least one item added
			String[] array = list.split("\n");
			List<String> arrayList = Arrays.asList(array);
			if (arrayList.contains(activityName)) {
				menu.getItem(0).setIcon(R.drawable.ic_featured_grey);
			} else {
				menu.getItem(0).setIcon(R.drawable.ic_feature_grey);
			}
		}

		return true;
	}

	//Actionbar button options
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_favourite) {
			SharedPreferences favoritesData = getSharedPreferences("favorites", Context.MODE_PRIVATE);
			String list = favoritesData.getString("fav_list_debug", null);
			String activityName = this.getClass().getSimpleName();
			String toastText;
			if (list != null) { //At least one item added
				String[] array = list.split("\n");
				List<String> arrayList = Arrays.asList(array);
				if (arrayList.contains(activityName)) {
					String temp = "";
					// Rebuilds the list without this activity, giving each kept entry a trailing
					// newline that is trimmed before saving.
					for (int i = 0; i < array.length; i++) {
						if (!array[i].equals(activityName)) {
							temp = temp + array[i] + "\n";
						}
					}
					list = temp;
					toastText = getString(R.string.feature_removed);
					item.setIcon(R.drawable.ic_feature_grey);
				} else {
					// Appended only when absent, because the contains check above sends present
					// names to the removal branch.
					list = list + "\n" + activityName;
					toastText = getString(R.string.feature_added);
					item.setIcon(R.drawable.ic_featured_grey);
				}
			} else { //First item
				list = activityName;
				toastText = getString(R.string.feature_added);
				item.setIcon(R.drawable.ic_featured_grey);
			}
			//Toast
			Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();

			// Removing the only entry leaves an empty string, which is stored as null; putString
			// with null removes the key, so the next toggle takes the first-item branch.
			if(!list.equals("")) {
				list = list.trim();
			} else {
				list = null;
			}

			//Save the new list
			SharedPreferences.Editor editor = favoritesData.edit();
			editor.putString("fav_list_debug", list);
			// commit writes synchronously, so the saved list is current before the handler
			// returns.
			editor.commit();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	//Hide ads when user disable ads, and show if otherwise
	@Override
	public void onResume() {
		//Hide the ad view while the ad-free period is still running.
		SharedPreferences adStatus = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
		long noAdTime = adStatus.getLong("noad_until", 0); //Time in millis until which ads stay hidden. 0 = not disabled
		if(noAdTime != 0) {
			// Divides the remaining milliseconds by 3.6E06 to get hours, though only the sign is
			// used; an end time two hours ahead gives 2.0 and keeps the ad view hidden.
			double noadRemaining = (noAdTime - System.currentTimeMillis()) / 3.6E06;
			if(noadRemaining < 0) {
				//Ad-free period has expired
				findViewById(R.id.adView).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.adView).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		}

		// Visibility is set before the superclass call, so the ad view state is already decided
		// when the activity resumes.
		super.onResume();
	}
}
