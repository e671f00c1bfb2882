/*
 * Shows electrical power as the product of a voltage and a current typed into two fields, and
 * refreshes the result on every edit. Each field's watcher parses its text into a field of the
 * activity, falls back to a default when parsing fails, and then calls updateResult. updateResult
 * multiplies the two stored values and renders one themed HTML line. onCreate picks the number
 * formatter and theme from default shared preferences before the layout is inflated. A star menu
 * item toggles this class's simple name in a newline-separated favorites list, and onResume hides
 * the banner while a stored no-ad deadline lies in the future.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

public class AhKwh extends AppCompatActivity {
    EditText voltageInput;
    EditText amperesInput;
    TextView resultView;
    /**
     * Starts at 12 V, so typing only a current already gives a power; for example, 5 A shows 60.
     * The voltage watcher returns to 12 whenever its text fails to parse, including when the field
     * is emptied.
     */
    double voltage = 12.0;
    double amperes = 0;

    ThemeColors theme;
    NumberFormatter numberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set number format
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses the formatter's no-argument constructor, "1" the en-IN locale and "2" the US
        // locale.
        String format = pref.getString("format", "0");

        switch (format) {
            case "0":
                numberFormat = new NumberFormatter();
                break;
            case "1":
                numberFormat = new NumberFormatter(new Locale("en", "in")); // en_in
                break;
            case "2":
                numberFormat = new NumberFormatter(Locale.US);
                break;

        }

        // Set theme
        String theme_key = pref.getString("theme", "0");
        // Theme "0" and any unlisted value, including "2", give the classic style, while "1" and
        // "3" give the dark one. setTheme runs before setContentView because a style only applies
        // to views inflated after it is set.
        switch (theme_key) {
            case "0":
                // Classic theme
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.StyleClassic);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.StyleDark);
                break;
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.StyleDark);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.StyleClassic);
        }

        setContentView(R.layout.ah_kwh);

        // Load the banner ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The request is built with a content URL and loaded into the banner from the layout;
        // onResume may still hide this view.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://converter.example/ah-kilowatt-hour.php").build();
        mAdView.loadAd(adRequest);

        voltageInput = (EditText) findViewById(R.id.input_voltage);
        voltageInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            // Reads the whole field rather than the Editable argument. Empty or unparseable text,
            // for example after deleting the last digit, makes Double.parseDouble throw, which
            // resets voltage to 12 before the result is recomputed.
            public void afterTextChanged(Editable c) {
                try {
                    voltage = Double.parseDouble(voltageInput.getText().toString());
                } catch (NumberFormatException e) {
                    voltage = 12.0; // default value is 12V
                }
                updateResult();
            }
        });

        amperesInput = (EditText) findViewById(R.id.input_amperes);
        amperesInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            // Same flow as the voltage field, but empty or unparseable text sets the current to 0,
            // so the shown power becomes 0.
            public void afterTextChanged(Editable c) {
                try {
                    amperes = Double.parseDouble(amperesInput.getText().toString());
                } catch (NumberFormatException e) {
                    amperes = 0; // default value is 0
                }
                updateResult();
            }
        });
    }

    /**
     * Inflates the menu and colors its first item gold when this class's simple name is among the
     * newline-separated entries stored under "fav_list_debug", and white when it is not. With no
     * stored list, the icon from the menu resource is left as is.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lb, menu);
        SharedPreferences prefs = getSharedPreferences("favorites", 0);
        final String FAVORITES_LIST = "fav_list_debug";
        String favoritesList = prefs.getString(FAVORITES_LIST, null);
        String calcName = this.getClass().getSimpleName();
        if (favoritesList != null) {
            final List<String> list = Arrays.asList(favoritesList.split("\n"));
            if (list.contains(calcName)) {
                // already a favorite
                menu.getItem(0).setIcon(R.drawable.star_gold2);
            } else
                menu.getItem(0).setIcon(R.drawable.star_white2);
        }
        return true;
    }


    /**
     * Toggles this activity in the favorites list and saves synchronously with commit. Removal
     * rebuilds the list without this name; for example, "Angle\nAhKwh" becomes "Angle\n", and then
     * "Angle" after trim. Adding appends "\n" plus the name, or starts a new list that holds only
     * the name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorites) {
            // Get and set favorite
            SharedPreferences prefs = getSharedPreferences("favorites", 0);
            final String FAVORITES_LIST = "fav_list_debug";
            String favoritesList = prefs.getString(FAVORITES_LIST, null);
            String calcName = this.getClass().getSimpleName();
            if (favoritesList != null) {
                final List<String> list = Arrays.asList(favoritesList.split("\n"));
                if (list.contains(calcName)) {
                    // Iterates all the elements of list and appends it to form string
                    favoritesList = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).equals(calcName))
                            favoritesList += list.get(i) + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.star_white2);
                } else {
                    // add to favorite
                    favoritesList += "\n" + calcName;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.star_gold2);
                }
            } else {
                // add to favorite
                favoritesList = calcName;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.star_gold2);
            }

            // A list emptied by removing its only entry is stored as null rather than as an empty
            // string, so later reads see no list and take the new-list branch.
            favoritesList = (favoritesList.equals("")) ? null : favoritesList.trim();

            // Save edit
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(FAVORITES_LIST, favoritesList);
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // "noad_until" is a wall-clock time in milliseconds, and 0 means none was saved, so the
        // banner stays visible. Only the sign of the difference matters: a deadline one hour ahead
        // gives 3,600,000 ms, or 1.0 hours, and hides the banner, while any past deadline shows it
        // again.
        SharedPreferences prefs = getSharedPreferences("saved_data", 0);
        long nag_time = prefs.getLong("noad_until", 0);
        if (nag_time != 0) {
            long l = nag_time - System.currentTimeMillis();
            double diffInHours = l / (60 * 60 * 1000.0);

            if (diffInHours < 0) { // nag time is passed
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE); // hide ad
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Recomputes power from the stored fields rather than from the edit boxes, so it still shows a
     * value when one box is empty; for example, an empty voltage box and 2.5 A display 30. The
     * label is wrapped in a font tag colored with the theme's highlight color and rendered as
     * HTML, and the unit name is lowercased. The result view is looked up again on every call.
     */
    public void updateResult() {
        resultView = (TextView) findViewById(R.id.result);
        String display1 = "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.unit_power) + ": </font>"
                + numberFormat.format((amperes * voltage),2) + " " + getString(R.string.unit_watt).toLowerCase();
        resultView.setText(HtmlHelper.fromHtml(display1));
    }

}
