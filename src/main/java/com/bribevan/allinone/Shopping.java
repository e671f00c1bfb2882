/*
 * A price and quantity calculator screen for weight, volume, length, area and count units.
 * calculatePQ turns the quantity and factor inputs into a rate per selected "to" unit, using
 * per-category conversion tables that line up index for index with the unit lists that
 * updateUnitOptions loads into both unit spinners. It then either divides an entered price by that
 * rate or multiplies an entered amount by it, and shows the result as themed HTML. onCreate must
 * set the formatter and theme colors before any calculation, since calculatePQ reads both fields.
 * The menu star toggles this class's simple name in a newline-separated favorites preference.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class Shopping extends AppCompatActivity {
    // widgets
    Spinner categorySpinner, fromUnitSpinner, toUnitSpinner;
    /**
     * These widget fields are looked up again inside calculatePQ on each call and reassigned by
     * the listeners in onCreate, so they always point at the views of the current layout.
     */
    EditText quantityInput, factorInput, reverseInput, forwardInput;
    TextView resultView;
    // class properties
    NumberFormatter numberFormatter;
    /**
     * Chosen in onCreate from the theme preference; its highlight and error colors are put as
     * plain text into the font tags of the result message.
     */
    ThemeColors themeHelper;

    /**
     * perform price & quantity calculations here
     */
    public void calculatePQ(View view) {
        // All inputs are re-read from their views here rather than cached, so the result always
        // reflects what is on screen when the method runs.
        HtmlHelper.hideKeyboard(this);
        // get all the relevant widgets
        categorySpinner = findViewById(R.id.PQCategorySpinner);
        fromUnitSpinner = findViewById(R.id.fromUnitSpinner);
        toUnitSpinner = findViewById(R.id.toUnitSpinner);
        quantityInput = findViewById(R.id.quantityInput);
        factorInput = findViewById(R.id.factorInput);
        reverseInput = findViewById(R.id.reverseInput);
        forwardInput = findViewById(R.id.forwardInput);
        resultView = findViewById(R.id.resultView);
        // define unit conversion ratios for different units (weight, in kilograms, by default)
        double[] factor = new double[]{1, 0.001, 1000, 0.028349523125, 0.45359237, 907.18474, 1016.0469088};
        // Chosen category
        int selectedCategory = categorySpinner.getSelectedItemPosition();
        // Each table holds the size of one unit in the category's base unit, and its order must
        // match the unit list for the same category in updateUnitOptions. Positions 0 to 4 follow
        // the category order set in onCreate. Position 0 (weight) keeps the default table in
        // kilograms.
        switch (selectedCategory) {
            case 1:
                // Volume (cubic meters)
                factor = new double[]{0.001, 1e-06, 1e-06, 1, 2.95735295625e-05, 0.000473176473, 0.000946352946, 0.003785411784, 0.0005506104713575, 0.001101220942715, 0.00880976754172, 0.03523907016688, 1.6387064e-05, 0.028316846592, 0.764554857984};
                break;
            case 2:
                // Length (meters)
                factor = new double[]{1, 0.01, 1000, 0.0254, 0.3048, 0.9144, 1609.344};
                break;
            case 3:
                // Area (square meters)
                factor = new double[]{1, 0.0001, 10000, 1e6, 0.00064516, 0.09290304, 0.83612736, 4046.8564224, 2.589988110336e6};
                break;
            case 4:
                // Count
                factor = new double[]{1, 2, 12};
                break;
        }
        String message;
        double quantity, customMargin, perUnit;
        // An empty input or a lone "." counts as blank, so the quantity falls back to 100 and the
        // factor falls back to 1.
        if (quantityInput.getText().toString().length() > 0 && !quantityInput.getText().toString().equals(".")) {
            quantity = Double.parseDouble(quantityInput.getText().toString());
        } else quantity = 100;
        if (factorInput.getText().toString().length() > 0 && !factorInput.getText().toString().equals("."))
            customMargin = Double.parseDouble(factorInput.getText().toString());
        else customMargin = 1;
        // Rate per one "to" unit, found as quantity divided by the factor input and scaled by the
        // ratio of the two unit sizes. Example: quantity 100 and factor 1 with from = kilogram (1)
        // and to = gram (0.001) gives 100 × 0.001 / 1 = 0.1 per gram. A factor input of 0 makes
        // the rate infinite.
        perUnit = quantity * (factor[toUnitSpinner.getSelectedItemPosition()] / factor[fromUnitSpinner.getSelectedItemPosition()]) / customMargin;
        // values below 1 are rounded to 5 decimals, others to 2
        if (reverseInput.getText().toString().length() > 0 && !reverseInput.getText().toString().equals(".")) {
            // The price box has priority: when both boxes hold text, only the price is used. In
            // practice the text watchers keep at most one of them filled. Price ÷ rate gives an
            // amount in "to" units, for example 5 ÷ 0.1 = 50 grams. Results below 1 are rounded to
            // five decimals (0.123456 becomes 0.12346) and others to two (12.345 becomes 12.35).
            double userPrice = Double.parseDouble(reverseInput.getText().toString());
            message = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.quantity) + ": </font>" + numberFormatter.format(userPrice / perUnit < 1 ? Math.round(userPrice / perUnit * 100000) / 100000.0 : Math.round(userPrice / perUnit * 100) / 100.0) + " " + toUnitSpinner.getSelectedItem().toString();
        } else if (forwardInput.getText().toString().length() > 0 && !forwardInput.getText().toString().equals(".")) {
            // Amount × rate gives a price, for example 50 grams × 0.1 = 5. No unit name is
            // appended here, unlike the quantity branch above.
            double userQuantity = Double.parseDouble(forwardInput.getText().toString());
            message = "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.price) + ": </font>" + numberFormatter.format(userQuantity * perUnit < 1 ? Math.round(userQuantity * perUnit * 100000) / 100000.0 : Math.round(userQuantity * perUnit * 100) / 100.0);
        } else message = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.alert_enter_status) + "</font>";
        // The message is HTML, so the font tags colour only the label, or the whole alert when
        // neither box is filled.
        resultView.setText(HtmlHelper.fromHtml(message));
    }

    /**
     * lifecycle event
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apply the user number format preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored value of "1" selects an Indian English locale and "2" selects US formatting.
        // The default "0" uses the formatter's no-argument constructor.
        switch (sharedPreferences.getString("format", "0")) {
            case "0": numberFormatter = new NumberFormatter(); break;
            case "1": numberFormatter = new NumberFormatter(new Locale("en", "in")); break;
            case "2": numberFormatter = new NumberFormatter(Locale.US); break;
        }
        // apply the user theme preference
        switch (sharedPreferences.getString("theme", "0")) {
            // The theme must be set before setContentView so that the inflated views pick it up.
            // Values "1" and "3" both map to the dark style, and any other value maps to the
            // classic style.
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.MainTheme1);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.MainTheme0);
        }
        setContentView(R.layout.page_shopping);
        // load the ad banner
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adbanner));
        adBannerLoader.load();
        // define the actions for the categoryTypeSpinner
        final Spinner categoryTypeSpinner = findViewById(R.id.PQCategorySpinner);
        // populate the categoryTypeSpinner
        String[] categories = new String[]{getString(R.string.weight), getString(R.string.volume), getString(R.string.length), getString(R.string.area), getString(R.string.count)};
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryTypeSpinner.setAdapter(categoryAdapter);
        // Picking a category reloads both unit spinners and clears the old result. A result left
        // on screen would refer to units that are no longer shown.
        categoryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // perform some actions when the user makes a selection in the categoryTypeSpinner
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateUnitOptions(position);
                // reset the result
                resultView = findViewById(R.id.resultView);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Weight units are loaded right away, so the unit spinners already have entries before the
        // first calculation.
        updateUnitOptions(0);
        // input activity
        reverseInput = findViewById(R.id.reverseInput);
        // Typing into one box empties the other and the result. This keeps exactly one calculation
        // direction active. Emptying the other box fires its own watcher, but that watcher sees
        // zero length and does nothing, so the two watchers cannot trigger each other in a loop.
        reverseInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (reverseInput.getText().toString().length() > 0) {
                    // clear the other text box
                    EditText etForward = findViewById(R.id.forwardInput);
                    etForward.setText("");
                    resultView = findViewById(R.id.resultView);
                    resultView.setText("");
                }
            }
        });
        forwardInput = findViewById(R.id.forwardInput);
        forwardInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (forwardInput.getText().toString().length() > 0) {
                    // clear the other text box
                    EditText etReverse = findViewById(R.id.reverseInput);
                    etReverse.setText("");
                    resultView = findViewById(R.id.resultView);
                    resultView.setText("");
                }
            }
        });
    }

    /**
     * create the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the options menu
        this.getMenuInflater().inflate(R.menu.tool_favorite, menu);
        // display a filled star if the current page is in favorites
        SharedPreferences mSharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // A missing key means there are no favorites yet. In that case neither branch below runs,
        // and the star keeps the icon it has in the inflated menu.
        String fav_list = mSharedPreferences.getString("fav_list_debug", null);	// class names separated by newlines
        final String classname = this.getClass().getSimpleName();
        if (fav_list != null) {
            // The check matches whole lines, so another class name that merely contains this one
            // as a substring is not counted as a match.
            if (Arrays.asList(fav_list.split("\n")).contains(classname)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_filled_24dp);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.ic_star_border_24dp);
            }
        }
        return true;
    }

    /**
     * define what happens when an option menu item is selected
     * 
     * if the star is touched, add the current page to the favorites list
     * if it was in the fav list, remove it
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            // add or remove from the favorites page
            SharedPreferences mSharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String fav_list = mSharedPreferences.getString("fav_list_debug", null);	// class names separated by newlines
            final String classname = this.getClass().getSimpleName();
            String newValue;
            // A tap toggles membership: the name is removed if present, appended with a newline if
            // absent, or stored alone when the list does not exist yet. The star icon and a toast
            // reflect the new state each time.
            if(fav_list != null) {	// already has some favorites
                String[] fav_array = fav_list.split("\n");
                if( Arrays.asList(fav_array).contains(classname) ) {
                    String temp = "";
                    // Every other entry is rebuilt with a trailing newline, so "A\nShopping"
                    // becomes "A\n". The trim below then turns it into "A".
                    for(int i = 0; i < fav_array.length; i++) {
                        if(!fav_array[i].equals(classname)) {
                            temp += fav_array[i] + "\n";
                        }
                    }
                    newValue = temp;
                    Toast.makeText(getApplicationContext(), getString(R.string.alert_removedfav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_border_24dp);
                }
                else {
                    newValue = fav_list + "\n" + classname;
                    Toast.makeText(getApplicationContext(), getString(R.string.alert_addedfav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_filled_24dp);
                }
            }
            else {
                newValue = classname;	// just classname
                Toast.makeText(getApplicationContext(), getString(R.string.alert_addedfav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_filled_24dp);
            }
            // If this class was the only favorite, the rebuilt list is "". Storing null instead
            // makes SharedPreferences remove the key, which returns the list to the "no favorites"
            // state that onCreateOptionsMenu checks for.
            if(!newValue.equals("")) {
                newValue = newValue.trim();	// strip leading and trailing delimiters
            } else {
                newValue = null;	// an empty list removes the entry from prefs
            }
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("fav_list_debug", newValue);
            // commit writes synchronously, so the stored list is already updated by the time the
            // menu is drawn again.
            mEditor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        // hide the ad banner while the ad-free period lasts
        SharedPreferences mSharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // The ad-free end time is in epoch milliseconds, and 0 means none was stored. The
        // remaining time is converted to hours. The banner is hidden while that value is zero or
        // positive, and shown once the time has passed or when no time is set.
        long ts = mSharedPreferences.getLong("noad_until", 0);
        Double tsleft = (ts - System.currentTimeMillis()) / (1000.0 * 60 * 60);
        if(ts != 0 && !(tsleft < 0)) {
            findViewById(R.id.adbanner).setVisibility(View.GONE);
        } else findViewById(R.id.adbanner).setVisibility(View.VISIBLE);
        // The banner's visibility is set again on every resume, so the banner reappears as soon as
        // the screen returns after the ad-free time has run out.
        super.onResume();
    }
    /**
     * helper function to convert html to readable format
     */
    public Spanned toHtml(String str) { return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY); }

    /**
     * update options for the unit conversion spinners
     */
    public void updateUnitOptions(int categoryPosition) {
        // populate the unit identifiers (weight by default)
        CharSequence[] units = new CharSequence[]{getString(R.string.kilogram), getString(R.string.gram), getString(R.string.tonne), getString(R.string.ounce), getString(R.string.pound), getString(R.string.ton_us), getString(R.string.ton_uk)};
        // Each list must have the same length and order as the matching factor table in
        // calculatePQ (7, 15, 7, 9 and 3 entries), because calculatePQ indexes the table by
        // spinner position. Superscript units are built with toHtml so the spinners display styled
        // text.
        switch (categoryPosition) {
            case 1:
                // Volume
                units = new CharSequence[]{getString(R.string.liter), getString(R.string.milliliter), toHtml("cm<sup><small>3</small></sup>"), toHtml("m<sup><small>3</small></sup>"), getString(R.string.fluidounce_us), getString(R.string.pint_us), getString(R.string.quart_us), getString(R.string.gallon_us), "pint (US dry)", "quart (US dry)", "peck (US dry)", "bushel (US dry)", toHtml("in<sup><small>3</small></sup>"), toHtml("ft<sup><small>3</small></sup>"), toHtml("yd<sup><small>3</small></sup>")};
                break;
            case 2:
                // Length
                units = new CharSequence[]{getString(R.string.meter), getString(R.string.centimeter), getString(R.string.kilometer), getString(R.string.inch), getString(R.string.foot), getString(R.string.yard), getString(R.string.mile)};
                break;
            case 3:
                // Area
                units = new CharSequence[]{toHtml("m<sup><small>2</small></sup>"), toHtml("cm<sup><small>2</small></sup>"), getString(R.string.hectare), toHtml("km<sup><small>2</small></sup>"), toHtml("in<sup><small>2</small></sup>"), toHtml("ft<sup><small>2</small></sup>"), toHtml("yd<sup><small>2</small></sup>"), getString(R.string.acre), toHtml("mi<sup><small>2</small></sup>")};
                break;
            case 4:
                // Count
                units = new CharSequence[]{"piece", "pair", "dozen"};
                break;
        }
        // populate the unit conversion spinners with a shared adapter
        Spinner fromUnitSpinner = findViewById(R.id.fromUnitSpinner);
        // Both spinners share one adapter, so they always offer the same units. A new adapter
        // resets each spinner to its first entry after a category change.
        final ArrayAdapter<CharSequence> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromUnitSpinner.setAdapter(unitAdapter);
        Spinner toUnitSpinner = findViewById(R.id.toUnitSpinner);
        toUnitSpinner.setAdapter(unitAdapter);
    }
}
