/*
 * Computes plaster quantities for a wall from its height and width, each given in metres or feet,
 * and shows area, a weight figure, a bag count and a dry volume as coloured HTML text. onCreate
 * reads the number-format and theme preferences into nFormat and theme, applies the theme before
 * inflating the layout, and fills both unit spinners; calculatePlaster relies on those fields. The
 * options menu toggles this screen's class name in a newline-separated favourites list kept in
 * shared preferences. onResume hides the ad container while a stored no-ad timestamp is still in
 * the future.
 */
package com.bribevan.allinone;

import android.content.Context;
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class Plaster extends AppCompatActivity {

    /**
     * These are looked up again on every calculatePlaster call rather than in onCreate, so they
     * stay unset until the first calculation.
     */
    EditText t1, t2;
    Spinner s1, s2;
    TextView resultText;
    /**
     * Set in onCreate from the "format" preference; calculatePlaster uses it for every number it
     * prints.
     */
    NumberFormatter nFormat;
    /**
     * Supplies the highlight and error colours placed in the HTML font tags; onCreate picks DARK
     * or CLASSIC together with the activity style.
     */
    ThemeColors theme;

    /**
     * Reads both lengths, converts them to metres, derives the plaster figures and writes the
     * result as HTML into resultText; the View argument is not used.
     */
    public void calculatePlaster(View v)
    {
        HtmlHelper.hideKeyboard(this);

        t1 = (EditText) findViewById(R.id.height);
        t2 = (EditText) findViewById(R.id.width);

        s1 = (Spinner) findViewById(R.id.spL1);
        s2 = (Spinner) findViewById(R.id.spL2);

        resultText = (TextView) findViewById(R.id.resultText);

        String outputText;
        boolean error = false;
        double height = 0.0, width = 0.0, area = 0.0, thickness = 0.0, vol = 0.0, kg = 0.0, bags = 0.0, dryVolume = 0.0;

        try {
            // An empty or non-numeric field throws here, and the error flag then skips the whole
            // calculation so that only the error line is shown.
            height = Double.parseDouble(t1.getText().toString());
            width = Double.parseDouble(t2.getText().toString());

        } catch (NumberFormatException e) {
            error = true;
        }

        if(!error) {
            // Spinner position 0 is metres and 1 is feet, matching the order of the unit arrays
            // built in onCreate; feet become metres through 0.3048, so 10 ft becomes 3.048 m.
            switch (s1.getSelectedItemPosition()) {
                case 0: height = height * 1.0; break;
                case 1: height = height * 0.3048; break;
            }

            switch (s2.getSelectedItemPosition()) {
                case 0: width = width * 1.0; break;
                case 1: width = width * 0.3048; break;
            }

            thickness = 0.027;        //volume per square metre of area

            // Worked example for a 3 m by 4 m wall: area 12, vol 0.324, kg 0.081 * 1506 = 121.986,
            // bags 81 / 33.2 = 2.44, dryVolume 0.3726.
            area = height * width;
            vol = area * thickness;
            // Both kg and bags first divide vol by 4 and then scale by fixed factors; when printed
            // they are rounded up with Math.ceil, so 121.986 shows as 122 and 2.44 shows as 3.
            kg = (vol / 4.0) * 1506.0;
            bags = ((vol / 4.0) * 1000.0) / 33.2;
            dryVolume = vol * 1.15;


            outputText = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.area) + ": </font>";
            // The output follows the input unit: if either length was in feet, area is shown in
            // square feet using 10.76391 ft² per m² (12 m² prints as about 129.17); otherwise it
            // is shown in square metres.
            if(s1.getSelectedItemPosition() == 1 || s2.getSelectedItemPosition() == 1) // If any length is in feet
                outputText = outputText + nFormat.format(area * 10.76391, 2) + " " + getString(R.string.square_feet).toLowerCase() + "<br>";
            else
                outputText = outputText + nFormat.format(area, 2) + " " + getString(R.string.square_metres).toLowerCase() + "<br>";


            outputText = outputText + "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.pwt) + ": </font>";
            // Weight and bag count are printed as whole numbers rounded upward whichever unit was
            // chosen.
            outputText = outputText + nFormat.format(Math.ceil(kg)) + "<br>";

            outputText = outputText + "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.pcb) + ": </font>";
            outputText = outputText + nFormat.format(Math.ceil(bags)) +"<br>";


            outputText = outputText + "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.occ) + ": </font>";
            // Dry volume switches to cubic feet by the same rule, using 35.3147 ft³ per m³, so
            // 0.3726 m³ becomes about 13.16 ft³.
            if(s1.getSelectedItemPosition() == 1 || s2.getSelectedItemPosition() == 1) // If any length is in feet
                outputText = outputText + nFormat.format(dryVolume * 35.3147, 2) + " " + getString(R.string.cubic_feet).toLowerCase() + "<br>";
            else
                outputText = outputText + nFormat.format(dryVolume, 2) + " " + getString(R.string.cubic_metres).toLowerCase() + "<br>";


        }else
        {

            outputText = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.entervalues) + "</font>";

        }

        // HtmlHelper.fromHtml turns the font tags into styled text before display.
        resultText.setText(HtmlHelper.fromHtml(outputText));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The format and theme choices both come from the default shared preferences and are read
        // each time the activity is created.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Number format: default locale, English (India) or US

        String prefFormat = sharedPref.getString("format", "0");
        switch (prefFormat) {
            case "0":
                nFormat = new NumberFormatter();
                break;
            case "1":
                nFormat = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                nFormat = new NumberFormatter(Locale.US);
                break;
        }


        int thmID;
        String prefTheme = sharedPref.getString("theme", "0");


        // Maps the stored theme string to an id: "1" and "3" give the dark ids 2 and 3, while "0"
        // and any other value, including "2", lead to the classic branch below.
        switch (prefTheme) {
            case "0":
                thmID = 0; //Default value
                break;
            case "1":
                thmID = 2; //Dark theme value
                break;
            case "3":
                thmID = 3; //Dark theme value
                break;
            default:
                thmID = -1;
                break;

        }


        // setTheme runs before setContentView so that the chosen style applies to the inflated
        // layout.
        if(thmID == 2 || thmID == 3) {
            theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
            setTheme(R.style.secondTheme);
        }
        else {
            theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
            setTheme(R.style.firstTheme);

        }

        setContentView(R.layout.activity_plastering);

        FrameLayout adContainer =  (FrameLayout) findViewById(R.id.ad_view_container);
        AdBannerLoader ads = new AdBannerLoader(this, adContainer);
        ads.load();

        // Adding items to list

        Spinner length1 = (Spinner) findViewById(R.id.spL1);
        // The order here defines the positions that calculatePlaster tests: 0 is metres and 1 is
        // feet.
        String[] units = {
                getString(R.string.metres),
                getString(R.string.feet)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        length1.setAdapter(adapter);

        Spinner length2l = (Spinner) findViewById(R.id.spL2);
        String[] units2 = {
                getString(R.string.metres),
                getString(R.string.feet),
        };
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        length2l.setAdapter(adapter2);

    }

    //Add to Favorites
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form_menu, menu);

        // Favourites are stored in the "favorites" file under fav_list_debug as class simple names
        // joined by newlines; when no list is stored, the icon stays as inflated.
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = sharedPref.getString("fav_list_debug", null);

        String calculatorName = this.getClass().getSimpleName();

        if(favList != null) {
            List<String> favoriteList = Arrays.asList(favList.split("\n"));

            if (favoriteList.contains(calculatorName))
                menu.getItem(0).setIcon(R.drawable.ic_favorite_black_24dp);
            else
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_black_24dp);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggles this screen in the favourites list and updates the icon and toast to match; any
        // other menu item goes to the superclass.
        if (item.getItemId() == R.id.menu_favorite) {
            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = sharedPref.getString("fav_list_debug", null);

            String calculatorName = this.getClass().getSimpleName();
            String newValue;

            //If already added, delete
            if(favList != null) {
                String[] favoriteList = favList.split("\n");

                // Removal rebuilds the list without this name, with a newline after each kept
                // entry; the trim below drops the last one, so "A\nPlaster\nB" becomes "A\nB".
                if(Arrays.asList(favoriteList).contains(calculatorName)) {
                    newValue = "";
                    for(int i=0; i < favoriteList.length; i++)
                    {
                        if(!favoriteList[i].equals(calculatorName))
                        {
                            newValue = newValue + favoriteList[i] + "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remfav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_border_black_24dp);

                }
                else { //If not present, Add it to Favorites
                    // The name is appended after a newline so that split("\n") on later reads
                    // finds it as its own entry.
                    newValue = favList + "\n" + calculatorName;
                    Toast.makeText(getApplicationContext(), getString(R.string.addfav), Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.ic_favorite_black_24dp);
                }

            }
            else { //If no favorites yet, set to current one
                newValue = calculatorName;
                Toast.makeText(getApplicationContext(), getString(R.string.addfav), Toast.LENGTH_SHORT).show();

                item.setIcon(R.drawable.ic_favorite_black_24dp);

            }

            // An empty result, left when this was the only favourite, is stored as null, which
            // removes the key so later reads see no list.
            String toSaveValue = null;
            if(!newValue.equals(""))
                        toSaveValue = newValue.trim();

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", toSaveValue);
            // commit writes synchronously, so the stored list is updated before this method
            // returns.
            editor.commit();

            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {

        SharedPreferences dataPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long ts = dataPref.getLong("noad_until", 0);

        // Ads show when no timestamp is stored or the timestamp has passed; dividing by the
        // milliseconds in an hour does not change the sign, so only whether noad_until is before
        // now matters.
        if(ts==0 || ((ts - System.currentTimeMillis()) / (3600.0 * 1000)) < 0 ) {
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        }
        super.onResume();
    }

}
