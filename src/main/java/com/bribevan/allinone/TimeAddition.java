/*
 * Adds or subtracts an hours-and-minutes span to a 12-hour clock time and shows the resulting
 * clock time as colored HTML in a result view. onCreate reads the number-format and theme
 * preferences, applies the theme before inflating the layout, starts the banner loader and fills
 * the AM/PM and operation spinners whose positions calculateTime later reads. The options menu
 * adds or removes this activity's simple class name in a newline-separated favorites list kept in
 * the "favorites" preferences. onResume hides the ad container while a stored ad-free deadline
 * still lies in the future.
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

public class TimeAddition extends AppCompatActivity
{
    /**
     * Input and output views; calculateTime looks each one up again on every call instead of
     * relying on values set in onCreate.
     */
    EditText hourInput,minuteInput,addHoursInput,addMinutesInput;
    Spinner startAmPmSpinner,operationSpinner;
    TextView resultView;
    NumberFormatter numberFormatter;
    /**
     * Set in onCreate from the "theme" preference; supplies the highlight and error colors spliced
     * into the result HTML.
     */
    ThemeColors themeColors;


    /**
     * Click handler: checks the start time, converts it to a 24-hour hour, applies the span in the
     * chosen direction and writes the answer as "hh:mm AM" or "hh:mm PM".
     */
    public void calculateTime(View v)
    {
        int hour, minute, addHours, addMinutes, endHour;
        resultView = findViewById(R.id.result);
        startAmPmSpinner = findViewById(R.id.spinner1);
        operationSpinner = findViewById(R.id.operation);
        hourInput = findViewById(R.id.startHourInput);
        minuteInput = findViewById(R.id.startMinuteInput);
        addHoursInput = findViewById(R.id.addHoursInput);
        addMinutesInput = findViewById(R.id.addMinutesInput);

        try {
            hour = Integer.parseInt(hourInput.getText().toString());
            minute = Integer.parseInt(minuteInput.getText().toString());
            // Empty span fields count as zero, while empty start fields make parseInt throw and
            // end in the catch block with the error message.
            if(addHoursInput.getText().toString().length()==0)
            {
                addHours = 0;
            }
            else
            {
                addHours = Integer.parseInt(addHoursInput.getText().toString());
            }
            if(addMinutesInput.getText().toString().length()==0)
            {
                addMinutes = 0;
            }
            else
            {
                addMinutes = Integer.parseInt(addMinutesInput.getText().toString());
            }


            // Only the start time is range-checked (hour 1 to 12, minute 0 to 59); the span values
            // may be any integer parseInt accepts.
            if (hour >= 1 && minute >= 0 && hour <= 12 && minute <= 59) {

                int startHour, startMinute;

                // Position 0 is AM, as listed in onCreate. hour%12 maps 12 to 0, so 12 AM becomes
                // hour 0 and 12 PM becomes hour 12 in the other branch.
                if(startAmPmSpinner.getSelectedItemPosition()==0)
                {
                    startHour = hour%12;
                }
                else
                {
                    startHour = (hour%12)+12;
                }

                startMinute = minute;

                // Position 0 is addition. Example: 11:50 PM plus 1 h 20 m gives startHour 23;
                // minutes 70 carry one hour to 24 with minute 10; adding the hour gives 25;
                // endHour 25%12 is 1, shown as 01:10 AM.
                if(operationSpinner.getSelectedItemPosition()==0)
                {
                    if((startMinute+addMinutes)>=60)
                    {
                        startHour = startHour + ((startMinute+addMinutes)/60);
                        startMinute = (startMinute+addMinutes)%60;
                    }
                    else
                    {
                        startMinute = (startMinute+addMinutes);
                    }
                    startHour = startHour + addHours;
                    // startHour may pass 23 here; only its remainders modulo 12 and, further down,
                    // 24 are used, so whole days drop out.
                    endHour = startHour%12;
                }
                else
                {
                    // carry whole hours out of the minutes to subtract
                    addHours = addHours + addMinutes/60;
                    addMinutes = addMinutes%60;
                    // Borrow an hour when the minutes to take away exceed the start minutes.
                    if(startMinute<addMinutes)
                    {
                        startMinute = startMinute + 60;
                        startMinute = startMinute - addMinutes;
                        startHour = startHour -1;
                        startHour = startHour -addHours;
                    }
                    else
                    {
                        startMinute = startMinute - addMinutes;
                        startHour = startHour -addHours;
                    }
                    // wrap back into the previous day(s)
                    if(startHour<0)
                    {
                        // Adding one day more than the whole days in addHours lifts a negative
                        // hour back to 0 or above. Example: 1:15 AM minus 2 h 30 m gives minute 45
                        // and startHour 1-1-2 = -2, which becomes 22 and is shown as 10:45 PM.
                        startHour = startHour+(((addHours/24)+1)*24);
                    }
                    endHour = startHour%24;
                    endHour = endHour%12;
                }

                // A 12-hour clock has no hour 0, so midnight and noon are shown as 12.
                if(endHour==0)
                {
                    endHour = 12;
                }

                String  result;
                result = String.format("%02d", endHour)+":"+String.format("%02d", startMinute)+" ";
                // AM or PM comes from the 24-hour value, since endHour has already lost that
                // information.
                if (startHour%24 < 12)
                {
                    result = result + "AM";
                }
                else
                {
                    result = result + "PM";
                }
                // The color is placed in a font tag that HtmlHelper.fromHtml turns into styled
                // text.
                result = "<font color="+themeColors.getHighlightColor()+">"+result+"</font>";
                resultView.setText(HtmlHelper.fromHtml(result));

            } else {
                String result = "<font color="+themeColors.getErrorColor()+" >"+getString(R.string.enter_valid_values)+"</font>";
                resultView.setText(HtmlHelper.fromHtml(result));
            }
        } catch (NumberFormatException e) {
            // Non-numeric or empty start fields, or span text parseInt rejects, show the same
            // message as an out-of-range start time.
            String result = "<font color="+themeColors.getErrorColor()+" >"+getString(R.string.enter_valid_values)+"</font>";
            resultView.setText(HtmlHelper.fromHtml(result));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Format codes "0", "1" and "2" pick the default, an en-IN or a US formatter.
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

        // Themes "1" and "3" both give the dark colors and style, any other value the classic
        // light ones; setTheme runs before setContentView so the inflated views use the chosen
        // style.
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

        setContentView(R.layout.time_addition);
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // The loader fills the ad container; onResume may later hide that same container.
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, adContainerView);
        adBannerLoader.load();

        Spinner startAmPmSpinner = findViewById(R.id.spinner1);
        // Order matters: calculateTime treats position 0 as AM and 1 as PM.
        String[] list = new String[]{"AM", "PM"};
        ArrayAdapter<String> startAmPmSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        startAmPmSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startAmPmSpinner.setAdapter(startAmPmSpinnerAdapter);

        Spinner operationSpinner = findViewById(R.id.operation);
        // calculateTime treats position 0 as addition and 1 as subtraction.
        String[] operations = new String[]{getString(R.string.addition), getString(R.string.subtraction)};
        ArrayAdapter<String> operationSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operations);
        operationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operationSpinner.setAdapter(operationSpinnerAdapter);
    }


    /**
     * Inflates the options menu and gives its first item the cross_white icon when this class name
     * is in the stored favorites, cross otherwise; with no stored list the inflated icon stays as
     * it is.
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
            // Entries are simple class names separated by newlines, so contains matches whole
            // names only.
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
     * Toggles this activity in the favorites list, shows a toast and sets the icon to what
     * onCreateOptionsMenu would show for the new state.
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
                    // Rebuilds the list without this name, each kept entry followed by a newline;
                    // the trim below drops the last one.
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
                // No list stored yet, so the new list is just this name.
                new_fav_list = class_name;
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT);
                toast.show();
                item.setIcon(R.drawable.cross_white);
            }
            // An emptied list is stored as null, which SharedPreferences.Editor treats as removing
            // the key, so later reads get null again.
            if(new_fav_list.equals("")){
                new_fav_list = null;
            }
            else{
                new_fav_list = new_fav_list.trim();
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", new_fav_list);
            // commit writes synchronously, so the change is saved before the method returns.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        // ads stay hidden until the stored ad-free time has passed
        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until is compared with System.currentTimeMillis, so it holds a time in epoch
        // milliseconds; 0 means none was saved.
        long time = sharedPref.getLong("noad_until", 0);
        // No saved deadline shows the ads. Otherwise a negative difference, a deadline already
        // passed, shows them and a deadline now or later hides the container; only the sign of
        // hours matters.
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
