/*
 * Converts a dog's age in whole years into a human-age figure and updates the result as the user
 * types. A TextWatcher reparses the age field after every edit into the shared age field and calls
 * updateResult, which rejects ages outside 1 to 18 and otherwise applies a piecewise formula.
 * Saved preferences choose the formatter and theme before the layout is inflated. The menu toggles
 * this screen's class name in a newline-separated favourites list, and onResume hides the ad view
 * while a stored no-ad deadline is in the future.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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

public class DogAge extends AppCompatActivity {
    /**
     * Last parsed age in years; afterTextChanged writes it and updateResult reads it, and 0 stands
     * for text that could not be parsed.
     */
    long age;
    TextView resultView;
    EditText ageField;
    NumberFormatter numberFormatter;
    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the default SharedPreferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the number format setting
        String numberFormatSetting = sharedPrefs.getString("format", "0");
        switch (numberFormatSetting) {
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

        // Get the theme setting
        String themeSetting = sharedPrefs.getString("theme", "0");
        // Only "1" selects the dark theme; every other value falls to the classic style. setTheme
        // runs before setContentView so the layout is inflated with it.
        switch (themeSetting) {
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ActivityTheme);
                break;
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.ActivityTheme_classic_dark);
                break;
        }
        setContentView(R.layout.activity_dogage);

        // The ad request is built and loaded every time the screen is created; onResume then
        // decides whether the view stays visible.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://site.example/dog-age.php")
                .build();
        mAdView.loadAd(adRequest);

        ageField = (EditText) findViewById(R.id.txt_age);

        // Only afterTextChanged does work; the other two callbacks are required by the TextWatcher
        // interface and are left empty.
        ageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field is reparsed on each edit, so deleting a digit updates the result
                // at once.
                try{
                    age = Long.parseLong(ageField.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    // Empty or non-numeric text, or a number too large for a long, becomes 0,
                    // which updateResult reports as out of range.
                    age = 0;
                }
                // Called on every text change, so the result view always reflects the current
                // field contents.
                updateResult();
            }
        });
    }

    /**
     * Shows a checked or unchecked heart on the first menu item depending on whether this class
     * name is in the stored favourites list; with no list stored, the icon is left as the menu
     * resource defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String savedFavSetting = sharedPreferences.getString("fav_list_debug", null);
        String id = this.getClass().getSimpleName();

        if (savedFavSetting != null) {
            List<String> favList = Arrays.asList( savedFavSetting.split("\n") );
            if (favList.contains(id)) {
                menu.getItem(0).setIcon(R.drawable.ic_heart_checked);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.ic_heart_unchecked);
            }
        }

        return true;
    }

    /**
     * Adds this class name to the favourites list or removes it, then updates the icon and shows a
     * toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_fav:
                SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
                String savedFavSetting = sharedPreferences.getString("fav_list_debug", null);
                String id = this.getClass().getSimpleName();
                String temp = null;

                // Update the favorite list

                if (savedFavSetting == null) {  // If there is no list
                    temp = id;
                    Toast.makeText(getApplicationContext(), getString(R.string.action_fav_done), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_heart_checked);
                }
                else {
                    List<String> favList = Arrays.asList( savedFavSetting.split("\n") );
                    if (favList.contains(id)) {  // If there is a list with target item
                        // Remove the selected item from the list
                        String newList = "";
                        for (int i = 0; i< favList.size(); i++) {
                            if ( ! favList.get(i).equals(id) ) {
                                newList = newList + favList.get(i) + "\n";
                            }
                        }
                        temp = newList;
                        Toast.makeText(getApplicationContext(), getString(R.string.action_fav_remove), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_heart_unchecked);
                    }
                    else {  // If there is a list without target item
                        // Add the selected item to the list
                        temp = savedFavSetting + "\n" + id;
                        Toast.makeText(getApplicationContext(), getString(R.string.action_fav_done), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_heart_checked);
                    }
                }

                // Removal leaves a trailing "\n", which trim strips; an empty list becomes null so
                // that putString deletes the key.
                if (!temp.equals("")) temp = temp.trim();   // Trim empty spaces around
                else temp = null;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("fav_list_debug", temp);
                // The write is synchronous, so the stored list is up to date as soon as this
                // returns.
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * noad_until holds an epoch-millisecond deadline. The ad view is shown when no deadline is
     * stored (0) or when it has passed, and is hidden otherwise.
     */
    @Override
    public void onResume() {
        //Check if ad should be displayed
        SharedPreferences sharedPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long hideAdUntil = sharedPrefs.getLong("noad_until", 0);
        long currentTime = System.currentTimeMillis();
        long timeDifference = hideAdUntil - currentTime;
        double hoursDifference = timeDifference / (double) 3600000;

        if ((hideAdUntil == 0 || hoursDifference < 0)){
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Reads the age field set by the text watcher and writes either an error or the human age into
     * txt_human_age, looking the view up again on each call.
     */
    public void updateResult() {
        String humanAge;
        resultView = (TextView) findViewById(R.id.txt_human_age);
        // Both ends are inclusive: 1 and 18 are accepted, while 0 (also used for unparseable text)
        // and 19 show the error.
        if (age<1 || age>18) {
            resultView.setText(Html.fromHtml("<font color="+themeHelper.getErrorColor()+" >" + getString(R.string.invalid_in_dage) + " 1 and 18!</font>", Html.FROM_HTML_MODE_LEGACY));
            return;
        }
        long years = age;
        // Ages 1 and 2 are multiplied by 12, so 1 gives 12 and 2 gives 24.
        if(years < 3) {
            years *= 12;
        } else {
            // From 3 up, each year past 2 adds 4 on top of 24: age 3 gives 28 and age 5 gives (5 -
            // 2) * 4 + 24 = 36.
            years -= 2;
            years *= 4;
            years += 24;
        }
        humanAge = Long.toString(years);
        resultView.setText(Html.fromHtml("<font color="+themeHelper.getHighlightColor()+">" + getString(R.string.hr_age) + ": </font>" + humanAge, Html.FROM_HTML_MODE_LEGACY));
    }
}
