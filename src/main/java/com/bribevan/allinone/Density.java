/*
 * Converts a density value between the thirteen units in unitNames, in either direction between
 * two linked input fields. Each unit position has a factor in convertUnits, and a value moves
 * between units by multiplying by the source factor and dividing by the target factor. Editing a
 * field converts into the other field, and changing a unit spinner recomputes that spinner's own
 * field from the other field. Each watcher is detached while convertUnits writes to its field, so
 * the write does not start the reverse conversion. Both spinner positions are persisted in the
 * convPref preferences and restored in onCreate, and the chosen locale drives both parsing and the
 * displayed decimal separator.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class Density extends AppCompatActivity {
	/**
	 * Stores theme colors
	 */
	ThemeColors themeColors;

	/**
	 * Names of units
	 */
	String[] unitNames;

	/**
	 * Parsed input value
	 */
	Double inputValue;

	/**
	 * Listener for first unit
	 */
	TextWatcher firstWatcher, /**
	 * Listener for second unit
	 */
	secondWatcher;

	/**
	 * EditText control for first input
	 */
	EditText firstField, /**
	 * EditText control for second input
	 */
	secondField;

	/**
	 * For unit selection
	 */
	Spinner firstUnitSpinner, /**
	 * For unit selection
	 */
	secondUnitSpinner;

	/**
	 * Number formatter used for locale settings
	 */
	NumberFormatter numberFormatter;

	/**
	 * Stores the last unit selections
	 */
	SharedPreferences settings;

	/**
	 * Key prefix for the saved unit selections
	 */
	String prefKeyPrefix = "density_i_";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locale
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The chosen locale is kept in loc so that the input fields are set up with the same
		// locale as numberFormatter.
		Locale loc = Locale.getDefault();
		String format = prefs.getString("format", "0");
		switch (format) {
			case "0":
				loc = Locale.getDefault();
				break;
			case "1":
				loc = new Locale("en", "in");
				break;
			case "2":
				loc = Locale.US;
				break;
		}
        numberFormatter = new NumberFormatter(loc);

		// Theme
		String theme = prefs.getString("theme", "0");
		// Values "1" and "3" select the dark style and everything else the classic one; setTheme
		// must come before setContentView to take effect on the layout.
		switch (theme) {
			case "1":
			case "3":
				themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
				setTheme(R.style.Dark);
				break;
			case "2":
			case "0":
			default:
				themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
				setTheme(R.style.Classic);
				break;
		}

		// convPref holds the last unit positions under keys made from prefKeyPrefix plus "u1" or
		// "u2".
		settings = getSharedPreferences("convPref", 0);
		setContentView(R.layout.activity_density);

        // Show ad
        AdBannerLoader adBannerLoader = new AdBannerLoader(this,
            (FrameLayout)findViewById(R.id.adFrame));
        adBannerLoader.load();

		// A position in this array is also the index into the factors table in convertUnits, so
		// the two must keep the same order and length.
		unitNames = new String[] {getString(R.string.gcm3), getString(R.string.kgm3), getString(R.string.gml),
			getString(R.string.lbft3), getString(R.string.lbincubic), getString(R.string.lbmlliter),
			getString(R.string.lbmlgallon), getString(R.string.lbmlcubicyard), getString(R.string.lbuscubicquart),
			getString(R.string.lbusliquidquart), getString(R.string.lbusliquidpint), getString(R.string.lbuknaptha),
			getString(R.string.lbukpetrol)};

		firstUnitSpinner = (Spinner) findViewById(R.id.spinnerFirstSystem);
		ArrayAdapter<String> unit_adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				unitNames);
		unit_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		firstUnitSpinner.setAdapter(unit_adapter);
		firstUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// A new first unit recomputes the first field from the second, so the value in the
				// second field stays as typed.
				convertUnits(1);
				// Persist selection
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(prefKeyPrefix + "u1", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// Set first unit to kg/m^3
		int u1_position = Arrays.asList(unitNames).indexOf(
				getString(R.string.kgm3));
		// Load last selection
		u1_position = settings.getInt(prefKeyPrefix + "u1", u1_position);
		// A saved position past the end of the array falls back to 0.
		if (u1_position >= unitNames.length) {
			u1_position = 0;
		}
		firstUnitSpinner.setSelection(u1_position);

		secondUnitSpinner = (Spinner) findViewById(R.id.spinnerSecondSystem);
		unit_adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				unitNames);
		unit_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		secondUnitSpinner.setAdapter(unit_adapter);
		secondUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// A new second unit recomputes the second field from the first.
				convertUnits(2);
				// Persist selection
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(prefKeyPrefix + "u2", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// Default second unit
		u1_position = Arrays.asList(unitNames).indexOf(
				getString(R.string.gml));
		// Load last selection
		u1_position = settings.getInt(prefKeyPrefix + "u2", u1_position);
		// The same variable is reused for the second spinner, with the same bounds rule.
		if (u1_position >= unitNames.length) {
			u1_position = 0;
		}
		secondUnitSpinner.setSelection(u1_position);

		// Watchers for first and second input text fields
		firstWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Convert from first to second
				convertUnits(2);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		// Mirror of firstWatcher. The two would trigger each other endlessly if convertUnits did
		// not detach the target field's watcher before writing to it.
		secondWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Convert from second to first
				convertUnits(1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		firstField = (EditText) findViewById(R.id.iFirstSystemValue);
		// Only digits, '.' and ',' can be typed, so a minus sign or an exponent cannot be entered.
		firstField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        // The field gets the same locale that numberFormatter parses with.
        DecimalInputHelper.applyLocale(firstField, loc);
		firstField.addTextChangedListener(firstWatcher);

		secondField = (EditText) findViewById(R.id.iSecondSystemValue);
		secondField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(secondField, loc);
		secondField.addTextChangedListener(secondWatcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Favorites are one string of class simple names separated by newlines; the star is filled
		// when this activity's name is among them.
		SharedPreferences settings = getSharedPreferences("favorites", 0);
		String fav_list = settings.getString("fav_list_debug", null);
		String class_name = this.getClass().getSimpleName();

		if (fav_list != null) {
			List<String> fav = Arrays.asList(fav_list.split("\n"));
			if (fav.contains(class_name)) {
				menu.getItem(0).setIcon(R.drawable.ic_star_white_36dp);
			} else {
				menu.getItem(0).setIcon(R.drawable.ic_star_border_white_36dp);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.add_to_shortcuts) {
			// Toggles this activity in the favorites list: a missing name is appended after a
			// newline, and a present one is removed by rebuilding the list from the other entries.
			String result;
			// Get list from prefs
			SharedPreferences settings = getSharedPreferences("favorites", 0);
			String fav_list = settings.getString("fav_list_debug", null);

			// Current class's name
			String class_name = this.getClass().getSimpleName();

			// Check if a list is already saved
			if (fav_list != null) {
				String[] fav = fav_list.split("\n");
				// Check if the item is already in the list
				if (!Arrays.asList(fav).contains(class_name)) {
					result = fav_list + "\n" + class_name;
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context, getString(R.string.favorites_added), Toast.LENGTH_SHORT);
					toast.show();
					item.setIcon(R.drawable.ic_star_white_36dp);
				} else {
					result = "";
					//Iterate through array and remove current item
					for (int i = 0; i < fav.length; i++) {
						if (!fav[i].equals(class_name))
							result += fav[i] + "\n";
					}
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context, getString(R.string.favorites_removed), Toast.LENGTH_SHORT);
					toast.show();
					item.setIcon(R.drawable.ic_star_border_white_36dp);
				}
			} else {
				result = class_name;
				Context context = getApplicationContext();
				Toast toast = Toast.makeText(context, getString(R.string.favorites_added), Toast.LENGTH_SHORT);
				toast.show();
				item.setIcon(R.drawable.ic_star_white_36dp);
			}

			// Removing the only entry leaves an empty string, which is stored as null so the key
			// reads back absent; otherwise trim drops the trailing newline left by the rebuild.
			if (!result.equals("")) {
				result = result.trim();
			} else {
				result = null;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("fav_list_debug", result);
			editor.commit();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		SharedPreferences sPref = getSharedPreferences("saved_data", 0);
		// noad_until is a wall-clock time in milliseconds, and 0 means none was stored; the banner
		// stays hidden only while that time lies in the future.
		long noAdUntil = sPref.getLong("noad_until", 0L);
		long now = System.currentTimeMillis();
		double hoursLeft = (noAdUntil - now) / 3600000.0d;
		if (noAdUntil == 0L || hoursLeft < 0.d) {
			findViewById(R.id.adFrame).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.adFrame).setVisibility(View.GONE);
		}

		super.onResume();
	}

	/**
	 * Converts from one unit to another
	 */
	public void convertUnits(int target) {
		// Conversion factors
		double[] factors = {
				1000.d,
				1.d,
				1000.d,
				1.001153961d,
				1729.994044d,
				6.236023291d,
				7.489151707d,
				16.01846337d,
				27679.90471d,
				99.77637266d,
				119.8264273d,
				515.3788184d,
				890574.598195d
		};

		// A target of 1 writes into the first field from the second, 2 does the reverse, and any
		// other value does nothing. Example: a value of 2 at position 0 (factor 1000) converted to
		// position 1 (factor 1) gives 2 × 1000 / 1 = 2000, and converting back gives 2000 × 1 /
		// 1000 = 2.
		if (target == 1) { // From second to first
			try {
				// Parsing uses the locale chosen in onCreate; a NumberFormatException clears the
				// first field instead.
				inputValue = numberFormatter.parse(secondField.getText().toString()).doubleValue();
			} catch (NumberFormatException ne) {
				inputValue = null;
			}

			if (inputValue != null) {
				double result = inputValue * factors[secondUnitSpinner.getSelectedItemPosition()]
					/ factors[firstUnitSpinner.getSelectedItemPosition()];
				// After HtmlHelper rounds and formats the number, any '.' is swapped for the
				// locale's decimal separator, so the written text uses the same separator the
				// field accepts.
				result = HtmlHelper.round(result);
				// Without detaching firstWatcher, this setText would fire convertUnits(2) and
				// overwrite the second field that the user is editing.
				firstField.removeTextChangedListener(firstWatcher);
				firstField.setText(HtmlHelper.format(result).replace('.', numberFormatter.decimalSeparator));
				firstField.addTextChangedListener(firstWatcher);
			} else {
				firstField.removeTextChangedListener(firstWatcher);
				firstField.setText("");
				firstField.addTextChangedListener(firstWatcher);
			}
		} else if (target == 2) { // From first to second
			try {
				// Parses the first field with the same locale; a NumberFormatException clears the
				// second field.
				inputValue = numberFormatter.parse(firstField.getText().toString()).doubleValue();
			} catch (NumberFormatException ne) {
				inputValue = null;
			}

			if (inputValue != null) {
				double result = inputValue * factors[firstUnitSpinner.getSelectedItemPosition()]
					/ factors[secondUnitSpinner.getSelectedItemPosition()];
				result = HtmlHelper.round(result);
				// Without detaching secondWatcher, this write would call convertUnits(1) and
				// rewrite the first field.
				secondField.removeTextChangedListener(secondWatcher);
				secondField.setText(HtmlHelper.format(result).replace('.', numberFormatter.decimalSeparator));
				secondField.addTextChangedListener(secondWatcher);
			} else {
				secondField.removeTextChangedListener(secondWatcher);
				secondField.setText("");
				secondField.addTextChangedListener(secondWatcher);
			}
		}
	}
}
