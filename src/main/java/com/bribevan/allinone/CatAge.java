/*
 * Recomputes a cat's human-equivalent age each time its single input field changes. A TextWatcher
 * added in onCreate parses the text into catAgeYears and calls showHumanAge, which reads that
 * field and writes either the age or a range error as HTML-coloured text. onCreate builds theme
 * from the default preferences and sets the style before inflating the layout. The theme must
 * exist before the first edit because showHumanAge uses its colours. The favorites menu toggles
 * this class's name in the newline-separated "favorites" list, and onResume hides the ad view only
 * while "noad_until" lies in the future.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Converts a cat's age in years to a human-equivalent age, recalculated as the user types. Only 1
 * to 21 years give a result.
 */
public class CatAge extends AppCompatActivity {
    /**
     * Holds the view with id monthEditText, although its text is read as whole years.
     */
    EditText ageInput;
    TextView resultView;
    /**
     * Holds the last parsed age and is shared by the text listener and showHumanAge; 0 stands for
     * empty or unparsable text.
     */
    long catAgeYears;

    NumberFormatter dbf;
    /**
     * Supplies the highlight and error colours for showHumanAge.
     */
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the number format.
        String dbfType = getPrefs.getString("format", java.lang.String.valueOf(0));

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

        // Only "1" selects dark, and every other value falls to classic. setTheme runs before
        // setContentView so that the inflated layout uses it.
        switch (themeType) {
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.CalculatorTheme);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.CalculatorDarkTheme);
                break;
        }

        setContentView(R.layout.activity_cat_age);
        ((AdView) findViewById(R.id.adView)).loadAd(
                new AdRequest.Builder()
                        .setContentUrl("http://app.example/cat-age.php").build());

        // The listener below is attached to this field.
        ageInput = findViewById(R.id.monthEditText);

        // Only afterTextChanged acts, so every completed edit, deletions included, triggers a
        // fresh result.
        ageInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                try {
                    // Empty text, decimals such as "2.5" and values beyond the long range all
                    // throw NumberFormatException and become 0, which showHumanAge reports as out
                    // of range.
                    catAgeYears = Long.parseLong(ageInput.getText().toString());
                } catch( NumberFormatException e ) {
                    catAgeYears = 0;
                }
                showHumanAge();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_something, menu);

        // The first menu item shows the selected icon when this class's simple name is a whole
        // entry in the stored list, and keeps its menu icon when no list exists.
        SharedPreferences sh = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = sh.getString("fav_list_debug", null);
        String className = this.getClass().getSimpleName();
        if (favList != null) {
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

            // The list is removed from when it contains this class, appended to when it does not,
            // and started with this name alone when no list exists.
            if (favList != null) {
                String[] favArray = favList.split("\n");
                if (Arrays.asList(favArray).contains(className)) {
                    // Remove the current item from the favorite items.
                    cleanFavString = "";
                    // Copies all other entries with trailing newlines, and the trim below removes
                    // the final one.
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
            // An emptied list is stored as null, which removes the key, and commit writes
            // synchronously.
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
        // "noad_until" is epoch milliseconds. A past value or 0 shows the ad view, and a future
        // value hides it.
        if (adFreePeriod != 0 && (adFreePeriod - System.currentTimeMillis()) / (1000.0 * 60 * 60) < 0)
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else if (adFreePeriod == 0)
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.adView).setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Maps cat years to human years: 1 year is 15, 2 years is 24, and each later year adds 4.
     */
    public void showHumanAge() {
        // The view is looked up on every call. Any age outside 1 to 21, including the 0 from a
        // failed parse and negative entries, takes the error branch.
        resultView = findViewById(R.id.textViewHumanAge);
        String htmlText;
        long humanAge = 0;
        if (catAgeYears > 0 && catAgeYears <= 21) {
            if (catAgeYears < 3) {
                if (catAgeYears == 1)      humanAge = 15;
                else if (catAgeYears == 2) humanAge = 24;
            } else {
                // For example, 12 years gives (12 - 2) * 4 + 24 = 64, and 21 years gives 100.
                humanAge = (catAgeYears - 2) * 4 + 24;
            }
            htmlText = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.xml_cat_age) + ": </font>"
                    + Long.toString(humanAge);
        } else {
            // The error text joins a string resource with a literal range suffix, so this suffix
            // and the bound of 21 above must change together.
            htmlText = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.xml_invalid_amount) + " 1 and 21!</font>";
        }

        // Uses the platform two-argument Html.fromHtml, which exists from API level 24, instead of
        // HtmlHelper.fromHtml.
        resultView.setText( Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY) );
    }
}
