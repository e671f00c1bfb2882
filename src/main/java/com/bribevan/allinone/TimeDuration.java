/*
 * Finds the elapsed hours and minutes from one 12-hour clock time to another, each with its own
 * AM/PM spinner, and treats an end earlier than the start as falling on the next day.
 * calculateTime converts both times to minutes since midnight and prints the difference with unit
 * words from string resources. onCreate applies the format and theme preferences, inflates the
 * layout, starts the banner loader and fills both AM/PM spinners. The favorites toggle and the
 * ad-free check in onResume use the "favorites" and "saved_data" preferences.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class TimeDuration extends AppCompatActivity
{
    EditText startHourInput,startMinuteInput,endHourInput, endMinuteInput;
    Spinner startAmPmSpinner,endAmPmSpinner;
    TextView resultView;
    NumberFormatter numberFormatter;
    ThemeColors themeColors;


    /**
     * Click handler: checks both times, converts them to minutes since midnight and writes the gap
     * as hours and minutes.
     */
    public void calculateTime(View v)
    {
        int startHour, startMinute, endHour, endMinute;
        resultView = findViewById(R.id.result);
        startAmPmSpinner = findViewById(R.id.spinner1);
        endAmPmSpinner = findViewById(R.id.endAmPm);
        startHourInput = findViewById(R.id.startHourInput);
        startMinuteInput = findViewById(R.id.startMinuteInput);
        endHourInput = findViewById(R.id.endHourInput);
        endMinuteInput = findViewById(R.id.endMinuteInput);

        try {
            // All four fields are required; empty or non-numeric text throws and shows the error
            // message.
            startHour = Integer.parseInt(startHourInput.getText().toString());
            startMinute = Integer.parseInt(startMinuteInput.getText().toString());
            endHour = Integer.parseInt(endHourInput.getText().toString());
            endMinute = Integer.parseInt(endMinuteInput.getText().toString());

            // Hours must be 1 to 12 and minutes 0 to 59 for both times.
            if (startHour >= 1 && startMinute >= 0 && endHour >= 1 && endMinute >= 0 && startHour <= 12 && endHour <=12 && startMinute <= 59 && endMinute <= 59) {

                int start, end, hrs, min;
                String result;

                // Position 0 is AM. hour%12 turns 12 AM into 0 and 12 PM into 720, so start and
                // end run from 0 to 1439.
                if(startAmPmSpinner.getSelectedItemPosition()==0)
                {
                    start = (startHour%12)*60;
                }
                else
                {
                    start = ((startHour%12)*60)+ (12*60);
                }
                start = start + startMinute;

                if(endAmPmSpinner.getSelectedItemPosition()==0)
                {
                    end = (endHour%12)*60;
                }
                else
                {
                    end = ((endHour%12)*60)+ (12*60);
                }
                end = end + endMinute;

                // Equal times give 0 hours 0 minutes, not a full day.
                if (start <= end)
                {
                    hrs = (end-start)/60;
                    min = (end-start)%60;
                }
                else
                {
                    // end time falls on the next day
                    hrs = (end+(24*60)-start)/60;
                    // Example: 10:30 PM to 1:15 AM gives start 1350 and end 75; 75+1440-1350 = 165
                    // minutes, shown as 2 hours 45 minutes.
                    min = (end+(24*60)-start)%60;
                }

                // The unit words come from string resources and are lowercased.
                result = "<font color="+themeColors.getHighlightColor()+">"+getString(R.string.duration)+": </font>" +hrs+" "+getString(R.string.hours).toLowerCase()+" "+min+" "+getString(R.string.minutes).toLowerCase();

                resultView.setText(HtmlHelper.fromHtml(result));

            } else {
                String result = "<font color="+themeColors.getErrorColor()+" >"+getString(R.string.enter_valid_values)+"</font>";
                resultView.setText(HtmlHelper.fromHtml(result));
            }
        } catch (NumberFormatException e) {
            String result = "<font color="+themeColors.getErrorColor()+" >"+getString(R.string.enter_valid_values)+"</font>";
            resultView.setText(HtmlHelper.fromHtml(result));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String format = sharedPref.getString("format", "0");
        switch (format) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }
        String theme = sharedPref.getString("theme", "0");

        switch (theme) {
            case "0":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeLight);
                break;
            case "1":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeLight);
                break;
        }

        setContentView(R.layout.time_duration);
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, adContainerView);
        adBannerLoader.load();

        Spinner startAmPmSpinner = findViewById(R.id.spinner1);
        // Both AM/PM spinners use this array, so position 0 means AM for each.
        String[] list = new String[]{"AM", "PM"};
        ArrayAdapter<String> startAmPmSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        startAmPmSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startAmPmSpinner.setAdapter(startAmPmSpinnerAdapter);

        Spinner endAmPmSpinner = findViewById(R.id.endAmPm);
        ArrayAdapter<String> endAmPmSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        endAmPmSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endAmPmSpinner.setAdapter(endAmPmSpinnerAdapter);

    }


    /**
     * Inflates the options menu and gives the first item the cross_white icon when this class name
     * is in the stored favorites, cross otherwise; with no stored list the icon is left as
     * inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);

        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String fav_list = sharedPref.getString("fav_list_debug", null);
        String class_name = this.getClass().getSimpleName();
        if (fav_list!=null){
            List<String> favoriteActivities = Arrays.asList(fav_list.split("\n"));
            if(favoriteActivities.contains(class_name)){
                menu.getItem(0).setIcon(R.drawable.cross_white);
            }
            else{
                menu.getItem(0).setIcon(R.drawable.cross);
            }
        }
        return true;
    }


    /**
     * Toggles this class name in the newline-separated favorites list, shows a toast and sets the
     * icon to match the new state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.favorite){

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String fav_list = sharedPref.getString("fav_list_debug", null);
            String class_name = this.getClass().getSimpleName();
            String new_fav_list ;
            if (fav_list!=null){
                String[] activities = fav_list.split("\n");
                List<String> favoriteActivities = Arrays.asList(activities);
                if(favoriteActivities.contains(class_name)){
                    new_fav_list = "";
                    // Rebuilds the list without this name, each kept entry followed by a newline
                    // that the trim below removes at the end.
                    for(int i=0 ; i< activities.length ; i++){
                        if(!activities[i].equals(class_name)){
                            new_fav_list = new_fav_list + activities[i]+"\n";
                        }
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.cross);
                }
                else{
                    new_fav_list = fav_list + "\n" + class_name;
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.cross_white);
                }
            }
            else{
                new_fav_list = class_name;
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT);
                toast.show();
                item.setIcon(R.drawable.cross_white);
            }
            // An emptied list is stored as null, which removes the key, so later reads get null.
            if(new_fav_list.equals("")){
                new_fav_list = null;
            }
            else{
                new_fav_list = new_fav_list.trim();
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", new_fav_list);
            // commit writes synchronously before returning.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        // ads stay hidden until the stored ad-free time has passed
        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long time = sharedPref.getLong("noad_until", 0);
        // No saved deadline shows the ad container. Otherwise a deadline already passed shows it
        // and one now or later hides it; only the sign of hours matters.
        if(time!=0 )
        {
            long diff = time - System.currentTimeMillis();
            double hours = diff / (1000.0 * 60 * 60);
            if(hours<0)
            {
                findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
