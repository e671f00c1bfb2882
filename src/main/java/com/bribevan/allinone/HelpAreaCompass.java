/*
 * Applies the dark or classic style chosen in the default preferences, then shows the compass help
 * layout; no input or state is handled beyond that choice.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class HelpAreaCompass extends AppCompatActivity {
	ThemeColors theme;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Select the theme
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Values "1" and "3" pick the dark style, anything else the classic one; setTheme must
		// come before setContentView to reach the inflated views.
		switch(prefs.getString("theme", "0")) {
		case "1":
		case  "3":
			theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
			setTheme(R.style.DarkTheme);
			break;
		case "2":
			theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
			setTheme(R.style.ClassicTheme);
			break;
		case "0":
		default:
			theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
			setTheme(R.style.ClassicTheme);
			break;
		}
		
		setContentView(R.layout.help_area_compass);

	}
}
