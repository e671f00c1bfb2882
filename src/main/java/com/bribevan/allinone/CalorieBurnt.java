/*
 * Estimates the calories burnt over a distance. calculateCalBurnt reads a distance, a weight and
 * three spinner positions, converts them to miles and pounds, multiplies by a per-activity factor
 * and writes HTML-coloured text into the result view. onCreate must run first: it builds the
 * formatter dbf and the colour set theme from the default preferences, and it fills the spinners
 * whose positions the calculation decodes. The favorites menu adds or removes this class's simple
 * name in a newline-separated list in the "favorites" preferences. onResume shows or hides the ad
 * container based on a stored expiry time.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import util.AdBannerLoader;
import util.HtmlHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CalorieBurnt extends AppCompatActivity {
    /**
     * Each calculation looks these views up again, so these fields only hold the most recent
     * lookup and are not read anywhere else.
     */
    Spinner weightUnitSpinner;
    Spinner distanceUnitSpinner;
    Spinner activitySpinner;
    EditText distanceInput;
    EditText weightInput;
    TextView resultView;

    /**
     * Built in onCreate from the "format" preference, and every calorie result passes through it
     * with the argument 2.
     */
    NumberFormatter dbf;
    /**
     * Built in onCreate along with the activity style, and supplies the highlight and error
     * colours embedded in the result HTML.
     */
    ThemeColors theme;

    public void calculateCalBurnt(View view) {
        HtmlHelper.hideKeyboard(this);
        activitySpinner     = findViewById(R.id.activitySpinner);
        distanceUnitSpinner = findViewById(R.id.distanceUnitSpinner);
        weightUnitSpinner   = findViewById(R.id.weightUnitSpinner);
        distanceInput       = findViewById(R.id.distanceEditText);
        weightInput         = findViewById(R.id.weightEditText);
        resultView          = findViewById(R.id.textViewResult);

        // Both values stay 0.0 when parsing fails, and in that case the flag selects the error
        // message instead of a result.
        double distance = 0.0;
        double weight   = 0.0;
        String htmlText;

        boolean hasErrors = false;
        // Both fields must parse. An empty or non-numeric entry in either one throws
        // NumberFormatException and sets hasErrors, so the user never sees a partial result.
        try {
            distance = Double.parseDouble(distanceInput.getText().toString());
            weight   = Double.parseDouble(weightInput.getText().toString());
        } catch (NumberFormatException e) {hasErrors = true;}

        if (!hasErrors) {
            // Distance unit: 0=mile, 1=kilometer, 2=meter, 3=yard; converted to miles.
            switch (distanceUnitSpinner.getSelectedItemPosition()) {
                case 0: break;
                case 1: distance *= 0.621371;     break;
                case 2: distance *= 0.000621371;  break;
                case 3: distance *= 0.000568182;  break;
                // Any position outside the four filled in onCreate zeroes the distance, which
                // makes the final product 0.
                default:distance = 0.0;
            }

            // Calories per pound of body weight per mile for the selected activity.
            double metCount;
            switch (activitySpinner.getSelectedItemPosition()) {
                // These positions follow the activity spinner order set in onCreate: walking,
                // running, cycling, swimming.
                case 0: metCount = 0.653; break;
                case 1: metCount = 0.79; break;
                case 2: metCount = 0.28; break;
                case 3: metCount = 2.93; break;
                default: metCount = 0.0;
            }

            // Weight unit: 0=kilogram, 1=pound; converted to pounds.
            switch (weightUnitSpinner.getSelectedItemPosition()) {
                // The weight spinner lists kilogram at position 0, so kilograms are scaled to
                // pounds, and pounds at position 1 pass through unchanged.
                case 0: weight *= 2.20462; break;
                case 1: break;
                default: weight = 0.0;
            }

            // Calories burnt = miles * pounds * activity factor.
            double calorieCount = distance * weight * metCount;
            // The label sits inside a font tag with the theme's highlight colour, and
            // HtmlHelper.fromHtml turns this markup into styled text further down.
            htmlText = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.xml_cal_burnt) + ":</font> "
                    + dbf.format(calorieCount, 2)
                    + " " + getString(R.string.measure_calorie).toLowerCase();
        }
        else htmlText = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.xml_invalid_number) + "</font>";

        // The same view shows either the result or the invalid-number message, and each call
        // replaces the previous text.
        resultView.setText( HtmlHelper.fromHtml(htmlText) );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "format" and "theme" settings are stored as strings, and "0" is used when a key is
        // unset.
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the number format.
        String dbfType = getPrefs.getString("format", java.lang.String.valueOf(0));

        // Chooses the number grouping handed to NumberFormatter: the default constructor for "0",
        // the en-IN locale for "1", or US for "2".
        switch (dbfType)
        {
            case "0":
                dbf = new NumberFormatter();
                break;
            case "1":
                // Using Indian numbering system
                dbf = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                // Using US numbering system
                dbf = new NumberFormatter(Locale.US);
                break;
        }

        // Set the theme style
        String themeType = getPrefs.getString("theme", java.lang.String.valueOf(0));

        // Both "1" and "3" choose the dark colours and style, while "0" and any other value fall
        // to classic. setTheme runs before setContentView so that the inflated layout picks up the
        // chosen style.
        switch (themeType) {
            case "0":   // Classic theme
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.CalculatorTheme);
                break;
            case "1":    // Dark theme
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.CalculatorDarkTheme);
                break;
        }

        setContentView(R.layout.activity_calorie_burnt);
        // The loader is given the same FrameLayout that onResume later shows or hides.
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adViewRoot)).load();

        // Populate activity spinner
        Spinner spinner = findViewById(R.id.activitySpinner);
        // The order of these labels defines the positions that the factor switch in
        // calculateCalBurnt decodes, so reordering them means changing that switch as well.
        String[] items = new String[]{
                getString(R.string.spinner_cal_activity_walking),
                getString(R.string.spinner_cal_activity_running),
                getString(R.string.spinner_distance_activity_cycling),
                getString(R.string.spinner_distance_activity_swimming)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Populate distance spinner
        spinner = findViewById(R.id.distanceUnitSpinner);
        // This order must match the distance switch: mile 0, kilometer 1, meter 2, yard 3.
        items = new String[]{
                getString(R.string.spinner_distance_mile),
                getString(R.string.spinner_distance_kilometer),
                getString(R.string.spinner_distance_meter),
                getString(R.string.spinner_distance_yard)
        };
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Populate weight spinner
        spinner = (Spinner) findViewById(R.id.weightUnitSpinner);
        // This order must match the weight switch: kilogram 0, pound 1.
        items = new String[]{
                getString(R.string.spinner_weight_kilogram),
                getString(R.string.spinner_weight_pound)
        };
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_something, menu);

        // Favorites are kept in a private "favorites" file under "fav_list_debug" as a
        // newline-separated list of simple class names. With no stored list, the first menu item
        // keeps the icon from the menu resource.
        SharedPreferences sh = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = sh.getString("fav_list_debug", null);
        String className = this.getClass().getSimpleName();
        if (favList != null) {
            // Splitting on "\n" and matching exact strings means a name counts only when it is a
            // whole entry.
            List<String> favArray = Arrays.asList(favList.split("\n"));
            if (favArray.contains(className))
                menu.getItem(0).setIcon(R.drawable.ic_favorite_24);
            else
                menu.getItem(0).setIcon(R.drawable.ic_favorite_unselected);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            SharedPreferences sh = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList = sh.getString("fav_list_debug", null);
            String className = this.getClass().getSimpleName();
            String cleanFavString = null;       // New list of favorite items

            // There are three cases: the list exists and contains this class, so it is removed;
            // the list exists without it, so it is appended; or there is no list, so one is
            // started with this name alone.
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if (Arrays.asList(favArray).contains(className)) {
                    // Remove the current item from the favorite items.
                    cleanFavString = "";
                    // Every other name is copied with a trailing newline, and all copies of this
                    // class are dropped. For example, removing CatAge from "CatAge\nCalorieBurnt"
                    // builds "CalorieBurnt\n", which the trim below reduces to "CalorieBurnt".
                    for (int i = 0; i < favArray.length; i++)
                        if (!favArray[i].equals(className))
                            cleanFavString += favArray[i] + "\n";
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_unselected);
                } else {
                    // Add the current item to the favorites
                    cleanFavString = favList + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_added),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_24);
                }
            } else {
                // Add the current item to the favorites
                cleanFavString = className;
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_added),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_favorite_24);
            }

            // Store favorite string
            if (!cleanFavString.equals(""))
                cleanFavString = cleanFavString.trim();
            else
                cleanFavString = null;
            // A list that became empty is stored as null, which SharedPreferences treats as
            // removing the key, so the next read takes the start-a-new-list path. commit writes
            // synchronously before returning.
            SharedPreferences.Editor editor = sh.edit();
            editor.putString("fav_list_debug", cleanFavString);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Show ads if the ads-free period has expired.
        SharedPreferences getShared = getSharedPreferences("saved_data", MODE_PRIVATE);
        long adFreePeriod = getShared.getLong("noad_until", 0);
        // "noad_until" holds epoch milliseconds. A past time gives a negative hour difference and
        // shows the ads, and 0 (never set) also shows them. Only a future time hides the
        // container; for example, a value one hour ahead gives 1.0 and GONE.
        if (adFreePeriod != 0 && (adFreePeriod - System.currentTimeMillis()) / (1000.0 * 60 * 60) < 0)
            findViewById(R.id.adViewRoot).setVisibility(View.VISIBLE);
        else if (adFreePeriod == 0)
            findViewById(R.id.adViewRoot).setVisibility(View.VISIBLE);
        else findViewById(R.id.adViewRoot).setVisibility(View.GONE);
        super.onResume();
    }
}
