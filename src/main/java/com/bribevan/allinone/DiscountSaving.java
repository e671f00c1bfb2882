/*
 * Runs a three-way discount calculator: a spinner picks whether list price, sale price or discount
 * percentage is computed, and the other two values come from text fields. Saved preferences choose
 * the number formatter and the theme in onCreate, before the layout is inflated. The spinner
 * listener hides the field for the value being computed and clears the old result, and
 * calculateDiscountSaving later reads the same spinner position to pick the formula. The options
 * menu keeps this screen's class name in a newline-separated favourites list, and onResume hides
 * the ad container while a stored no-ad deadline is still in the future.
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
import android.widget.AdapterView;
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

public class DiscountSaving extends AppCompatActivity {
    EditText listPriceField;
    EditText salePriceField;
    EditText discountField;
    Spinner calcTypeSpinner;
    TextView resultView;
    NumberFormatter numberFormatter;
    ThemeColors themeHelper;
    /**
     * Resource id names in spinner order: position 0 (list price) maps to txt_lp, 1 (sale price)
     * to txt_sp and 2 (discount) to txt_d, so the index of the chosen calculation is also the
     * index of the field to hide.
     */
    String[] viewIds = new String[]{"txt_lp", "txt_sp", "txt_d"};
    /**
     * Scratch holder for ids resolved by name in the spinner listener; it is overwritten on every
     * lookup and holds no lasting state.
     */
    int selectedViewId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the default SharedPreferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the number format setting
        String numberFormatSetting = sharedPrefs.getString("format", "0");
        // "0" keeps the default NumberFormatter, "1" uses the en-IN locale and "2" uses the US
        // locale; numberFormatter is only used later to print results with two decimals.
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
        // Any value other than "1" or "3" falls to the classic theme, because default matches
        // whatever the listed cases do not, wherever it sits in the switch; themeHelper supplies
        // the error and highlight colours used in the result markup.
        switch (themeSetting) {
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ActivityTheme);
                break;
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.ActivityTheme_classic_dark);
                break;
        }

        // setTheme must run before this inflation, or the layout would be built with the manifest
        // theme instead of the chosen one.
        setContentView(R.layout.activity_discount_savings);

        // Display the banner ad
        AdBannerLoader adLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adContainner));
        // Loading always starts here; whether the container is shown is decided separately in
        // onResume.
        adLoader.load();

        // Set up the calculation type spinner
        Spinner spinner = (Spinner) findViewById(R.id.select_calc_type);
        String[] spinnerContents = new String[] {getString(R.string.select_p), getString(R.string.select_s), getString(R.string.select_d)};
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerContents);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // Sale price (position 1) is the initial calculation, so txt_sp starts hidden once the
        // listener fires for this selection.
        spinner.setSelection(1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                //set visibity for elements
                // Get the selected view id
                selectedViewId = getResources().getIdentifier(viewIds[position], "id", getPackageName());
                // Hide the selected view
                findViewById(selectedViewId).setVisibility(View.GONE);

                // Show the other views
                for (int i=0; i<viewIds.length; i++) {
                    // Every field except the one at the selected position is made visible again,
                    // so switching from sale price to discount shows txt_sp and hides txt_d.
                    if (i != position) {
                        selectedViewId = getResources().getIdentifier(viewIds[i], "id", getPackageName());
                        findViewById(selectedViewId).setVisibility(View.VISIBLE);
                    }
                }
                //clear previous calculation
                resultView = (TextView) findViewById(R.id.txt_result);
                // The shown result belonged to the previous calculation type, so it is cleared to
                // avoid showing a value that no longer matches the visible fields.
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Takes a View so it can be wired as a click handler; the argument is not read. It re-reads
     * the spinner position and parses only the two fields that are visible for that position.
     */
    public void calculateDiscountSaving(View view) {
        HtmlHelper.hideKeyboard(this);
        double listPrice   = 0;
        double salePrice   = 0;
        double discount    = 0;

        resultView = (TextView) findViewById(R.id.txt_result);

        // The result starts as the error message and invalidInput is cleared only after both
        // parses succeed, so an empty or non-numeric field leaves the error text in place.
        boolean invalidInput = true;
        String result = "<font color="+themeHelper.getErrorColor()+" >" + getString(R.string.invalid_input) + "</font>";

        calcTypeSpinner = (Spinner) findViewById(R.id.select_calc_type);
        int selectedItemPosition = calcTypeSpinner.getSelectedItemPosition();
        switch(selectedItemPosition) {
            case 0: // Calculating List Price
                salePriceField = (EditText) findViewById(R.id.txt_sp);
                discountField = (EditText) findViewById(R.id.txt_d);
                try {
                    salePrice    = Double.parseDouble(salePriceField.getText().toString());
                    discount     = Double.parseDouble(discountField.getText().toString());
                    // Reached only if both Double.parseDouble calls succeed; either one throwing
                    // NumberFormatException skips this line.
                    invalidInput = false;
                } catch (NumberFormatException e) {
                }
                if (!invalidInput) {
                    // Example: sale 80 with discount 20 gives 80 / (1 - 0.2) = 100. A discount of
                    // 100 makes the divisor zero, and double division then yields Infinity rather
                    // than throwing.
                    double price = salePrice / (1- discount/100);
                    result = "<font color="+themeHelper.getHighlightColor()+">" + getString(R.string.select_p) + ": </font>" + numberFormatter.format(price, 2);
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
            case 1: // Calculating Sale Price
                listPriceField = (EditText) findViewById(R.id.txt_lp);
                discountField = (EditText) findViewById(R.id.txt_d);
                try {
                    listPrice    = Double.parseDouble(listPriceField.getText().toString());
                    discount     = Double.parseDouble(discountField.getText().toString());
                    invalidInput = false;
                } catch (NumberFormatException e) {
                }

                if (!invalidInput) {
                    // Example: list 100 with discount 20 gives 100 * (1 - 0.2) = 80.
                    double price = listPrice * (1 - discount/100);
                    result = "<font color="+themeHelper.getHighlightColor()+">" + getString(R.string.sale_price) + ": </font>" + numberFormatter.format(price, 2);
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
            case 2: // Calculating Discount Percentage
                listPriceField = (EditText) findViewById(R.id.txt_lp);
                salePriceField = (EditText) findViewById(R.id.txt_sp);

                try {
                    listPrice    = Double.parseDouble(listPriceField.getText().toString());
                    salePrice     = Double.parseDouble(salePriceField.getText().toString());
                    invalidInput = false;
                } catch (NumberFormatException e) {
                }

                if (!invalidInput) {
                    // Example: list 100 with sale 80 gives 100 * (1 - 0.8) = 20, shown with a "%"
                    // suffix.
                    double price = 100 * (1 - (salePrice/listPrice));
                    result = "<font color="+themeHelper.getHighlightColor()+">" + getString(R.string.select_d) + ": </font>" + numberFormatter.format(price, 2) + "%";
                }
                resultView.setText(HtmlHelper.fromHtml(result));
                break;
        }

    }

    /**
     * Sets the favourite icon on the first menu item from the stored list. When nothing is stored,
     * the icon the menu resource defines is left unchanged.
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
            // The list is stored as class simple names joined by "\n", so splitting gives one
            // entry per favourite screen.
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
     * Toggles this screen in the favourites list and flips the heart icon to match, showing a
     * toast for the new state.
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
                    // No stored list yet, so the new list is just this class name.
                    temp = id;
                    Toast.makeText(getApplicationContext(), getString(R.string.action_fav_done), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_heart_checked);
                }
                else {
                    List<String> favList = Arrays.asList( savedFavSetting.split("\n") );
                    // The contains check means the name is never added twice, and the removal loop
                    // drops every entry equal to it.
                    if (favList.contains(id)) {  // If there is a list with target item
                        // Remove the selected item from the list
                        String newList = "";
                        // Each kept entry is followed by "\n". Example: "A\nDiscountSaving"
                        // becomes "A\n", and the trim below turns it into "A".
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

                // An empty string means the last favourite was removed; it becomes null, and
                // putString with a null value removes the key so later reads see no list.
                if (!temp.equals("")) temp = temp.trim();   // Trim empty spaces around
                else temp = null;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("fav_list_debug", temp);
                // commit writes synchronously, so a menu rebuilt right after this sees the new
                // list.
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        //Check if ad should be displayed
        SharedPreferences sharedPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until is an epoch-millisecond deadline in the "saved_data" preferences; 0 means no
        // deadline is stored.
        long hideAdUntil = sharedPrefs.getLong("noad_until", 0);
        long currentTime = System.currentTimeMillis();
        long timeDifference = hideAdUntil - currentTime;
        double hoursDifference = timeDifference / (double) 3600000;

        // A negative hour difference means the deadline has passed. Example: a deadline two hours
        // ago gives -2, so the ad container is shown.
        if ((hideAdUntil == 0 || hoursDifference < 0)){
            findViewById(R.id.adContainner).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.adContainner).setVisibility(View.GONE);
        }

        super.onResume();
    }
}
