/*
 * Converts an energy in watt-hours to a charge in milliampere-hours at a chosen voltage and shows
 * the result as the user types. onCreate reads the number-format and theme preferences, applies
 * the theme before inflating the layout, then attaches text watchers. Each watcher stores its
 * parsed field in a shared double and calls updateResult, so both inputs always feed the same
 * calculation. The options menu toggles this screen's entry in a newline-separated favorites list
 * kept in shared preferences. onResume hides or shows the banner depending on a stored ad-free
 * deadline.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import util.HtmlHelper;

public class KwhAh extends AppCompatActivity {
    EditText voltageField, wattHoursField;
    TextView resultView;
    /**
     * Start-up values used until a field holds a parsable number: voltage defaults to 12 V and
     * energy to 0 Wh, so an untouched screen computes 0 mAh.
     */
    double voltage = 12.0,wattHours = 0;
    ThemeColors theme;
    NumberFormatter numberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Preference "0" uses the default formatter, "1" the en-IN locale and "2" US; any other
        // stored value leaves numberFormat unset.
        String localpreference = settings.getString("format", "0");
        switch (localpreference) {
            case "0":
                numberFormat = new NumberFormatter();
                break;
            case "1":
                numberFormat = new NumberFormatter(new Locale("en", "in"));  //Indian format
                break;
            case "2":
                numberFormat = new NumberFormatter(Locale.US);  //US format
                break;
        }

        String Theme = settings.getString("theme", "0");  //Default Theme is classic
        switch (Theme) {
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                // The theme must be set before setContentView so the inflated views pick up its
                // styles.
                setTheme(R.style.AppBaseTheme);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppBaseThemeDark);
                break;
        }

        setContentView(R.layout.watt_hour_to_ampere_hour);

        AdView mAdView = findViewById(R.id.adView);
        // Builds a banner request tagged with a content page address and starts loading it into
        // the layout's ad view.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://site.example/kwh-ah.php").build();
        mAdView.loadAd(adRequest);

        voltageField = (EditText) findViewById(R.id.your_voltage);
        voltageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int countAfter) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Reads the whole field text rather than the Editable argument; an empty or
                    // partial entry such as "." throws and falls back below.
                    voltage = Double.parseDouble(voltageField.getText().toString());
                } catch (NumberFormatException e) {
                    // A cleared or unparsable voltage reverts to 12 V instead of keeping the
                    // previous value.
                    voltage = 12.0;
                }
                // Recomputes on every edit, so the result always reflects both fields' current
                // values.
                updateResult();
            }
        });

        wattHoursField = (EditText)findViewById(R.id.your_watt_hours);
        wattHoursField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int countAfter) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    wattHours = Double.parseDouble(wattHoursField.getText().toString());
                }catch (NumberFormatException e){
                    // A cleared or unparsable energy counts as 0 Wh, giving a result of 0 mAh.
                    wattHours = 0;
                }
                updateResult();
            }
        });



    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calculator, menu);
        // Favorites are stored as one string of simple class names separated by newlines under the
        // "fav_list_debug" key.
        SharedPreferences sharedpref = getSharedPreferences("favorites",MODE_PRIVATE);
        String favorite_list_string = sharedpref.getString("fav_list_debug", null);
        String classname = this.getClass().getSimpleName();
        if(favorite_list_string != null) {
            List<String> favorite_list = Arrays.asList(favorite_list_string.split("\n"));
            if (favorite_list.contains(classname)) {
                // Only the first menu item's icon is changed; with no stored list the icon stays
                // as the menu resource defines it.
                menu.getItem(0).setIcon(R.drawable.ic_star_black_24dp);
            } else menu.getItem(0).setIcon(R.drawable.ic_star_border_black_24dp);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.favorite) {
            String favorite_list_string;
            SharedPreferences sharedpref = getSharedPreferences("favorites",MODE_PRIVATE);
            favorite_list_string = sharedpref.getString("fav_list_debug", null);
            String classname =this.getClass().getSimpleName();
            if(favorite_list_string != null){
                List<String> favorite_list = Arrays.asList(favorite_list_string.split("\n"));
                // Removal rebuilds the list without this class; for "KwhAh\nLandArea" the loop
                // yields "LandArea\n", which the trim below turns into "LandArea".
                if(favorite_list.contains(classname)){
                    String csvString = "";
                    String[] favorites = favorite_list_string.split("\n");
                    for (int i = 0; i < favorites.length; i++) {
                        if (!favorites[i].equals(classname)) {
                            csvString += favorites[i]+ '\n';
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.favremoved), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_border_black_24dp);
                    favorite_list_string = csvString;
                }else {
                    // Appending to an existing list, for example "LandArea" becomes
                    // "LandArea\nKwhAh".
                    favorite_list_string += "\n"+classname;
                    Toast.makeText(getApplicationContext(), getString(R.string.favadded), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_black_24dp);
                }
            }else{
                // With no stored list this class becomes the only entry.
                favorite_list_string =classname;
                Toast.makeText(getApplicationContext(), getString(R.string.favadded), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_black_24dp);
            }

            // Remove leading and trailing whitespace
            if (!favorite_list_string.equals("")) {
                // Trimming drops the trailing newline left by the removal loop; an empty result is
                // turned into null instead.
                favorite_list_string = favorite_list_string.trim();
            } else favorite_list_string = null;

            SharedPreferences.Editor editor = sharedpref.edit();
            // Writing null removes the key, so an empty favorites list reads back as null next
            // time.
            editor.putString("fav_list_debug",favorite_list_string);
            // commit writes synchronously, so the new list is stored before the method returns.
            editor.commit();
            return true;
        }

        // Items other than the favorite toggle go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The ad-free deadline is an epoch time in milliseconds; 0 means none was ever stored.
        SharedPreferences showads = getSharedPreferences("saved_data", MODE_PRIVATE);
        long noad_until = showads.getLong("noad_until",0);
        // Hide the ad while the ad-free period has not yet expired
        if (noad_until!=0 &&  (noad_until - System.currentTimeMillis() )/3600000.0 >= 0) {
            // The hour division does not change the sign, so the banner stays hidden up to and
            // including the deadline's millisecond.
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }else {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
        }
        // The visibility is settled before the superclass resume runs.
        super.onResume();
    }

    public void updateResult(){
        resultView = (TextView)findViewById(R.id.result);
        String s;
        // Zero or negative voltage would divide by zero or give a negative charge, so it shows the
        // invalid-voltage message instead.
        if(voltage>0)
        {
            // Watt-hours divided by volts gives Ah, times 1000 mAh: 120 Wh at 12 V gives 10000,
            // which Math.round keeps as a whole number before formatting.
            double ans = wattHours/voltage*1000;
            // Example: 50 Wh at 3.7 V gives 13513.51, rounded to 13514 and shown as a whole number
            // in the locale's grouping.
            s = "<font color=" + theme.getHighlightColor()+">"+getString(R.string.ampere_hours)+": </font>"+
                    numberFormat.formatWhole(Math.round(ans))+ " "+getString(R.string.mAh);
        } else s  = "<font color=" + theme.getErrorColor()+" >"+getString(R.string.status_invalid_voltage)+"</font>";
        // The label colours are embedded as HTML font tags, so the string is parsed to styled text
        // rather than set raw.
        resultView.setText(HtmlHelper.fromHtml(s));
    }



}
