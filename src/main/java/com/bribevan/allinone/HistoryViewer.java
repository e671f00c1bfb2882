/*
 * Shows saved calculation history as a list and lets the user wipe it. onCreate applies the theme,
 * loads a banner, then reads one newline-separated string from the "calc_history" preferences,
 * turns each line into a HistoryEntry through parseHistory and decodeHtml, and hands them to a
 * HistoryAdapter. The clear menu action empties that preference and restarts the activity so the
 * list is rebuilt. onResume shows or hides the banner from the "noad_until" time in "saved_data".
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import util.AdBannerLoader;
import helpers.HistoryAdapter;
import helpers.HistoryEntry;

import java.util.ArrayList;

public class HistoryViewer extends AppCompatActivity{
	ThemeColors theme;
	SharedPreferences historyPrefs;
	SharedPreferences savedPrefs;
	long viewCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Select the theme
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "1" and "3" select the dark style; "2", "0" and any other value fall back to classic.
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

		setContentView(R.layout.history_viewer);

		// Kept in a field because onResume reads it; the lifecycle runs onCreate first, so it is
		// set by then.
		savedPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
		
		// Admob
		FrameLayout adContainer = (FrameLayout)findViewById(R.id.extra_ad);
		new AdBannerLoader(this, adContainer).load();

			
		
		ListView h_list = (ListView)findViewById(R.id.history_list);
		historyPrefs = getSharedPreferences("calc_history", MODE_PRIVATE);
		String saved_entry = historyPrefs.getString("h_entry", null);
		// With no stored history no adapter is set and the list stays empty.
		if(saved_entry != null){
			ArrayList<HistoryEntry> dataset = parseHistory(saved_entry);
			
			HistoryAdapter adapter = new HistoryAdapter(this, dataset);
			h_list.setAdapter(adapter);
		}
	}
	
	// Break down history items, retrieved from shared preferences, into HistoryEntry objects
	private ArrayList parseHistory(String stackEntry){
		ArrayList<HistoryEntry> dataset = new ArrayList<HistoryEntry>();
		
		String[] items = stackEntry.split("\n");
		for(int i=0; i<items.length; i++){
			HistoryEntry item = new HistoryEntry();
			// Retrieve the last index where a "=" occurs in the entry string.
			int x = items[i].toString().lastIndexOf('=');
			item.setTitle(decodeHtml(items[i].toString().substring(0, x).trim()));
			item.setValue(decodeHtml(items[i].toString().substring(x).trim()));
			
			dataset.add(item);
		}
		return dataset;
	}
	
	// Parse a string containing html tags
	private CharSequence decodeHtml(String htmlString){
		return Html.fromHtml(String.valueOf(htmlString), Html.FROM_HTML_MODE_LEGACY);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu, this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.history_viewer, menu);
		return true;
	}

	private void clearHistory(){
		// Clear all histories and refresh page
		SharedPreferences.Editor editorH = historyPrefs.edit();
		// Putting null removes the key, so the restarted onCreate reads null and shows an empty
		// list.
		editorH.putString("h_entry", null);
		editorH.commit();
		
		finish();
		this.startActivity(this.getIntent());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		if(id == R.id.menu_clear_all){
			clearHistory();
			return true;
		}else if(id == android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
		// Retrieve viewCount
		viewCount = savedPrefs.getLong("view_count", 0);		
			
		long adTime = savedPrefs.getLong("noad_until", 0);
		// Remove ads if it is unlocked
		if(System.currentTimeMillis() > adTime){
			findViewById(R.id.extra_ad).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.extra_ad).setVisibility(View.GONE);
		}
		super.onResume();
	}
	
}
