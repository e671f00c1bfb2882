/*
 * A profit-margin calculator screen that solves for whichever of selling price, cost price or
 * margin the mode spinner selects. onCreate reads the number-format and theme preferences and sets
 * the theme before inflating the layout. It then starts a banner load and fills the mode spinner,
 * whose listener hides the input for the value being solved. calculateProfit reads the two inputs
 * for the current mode, computes the third value and writes one HTML-coloured line into textview4.
 * The action-bar star toggles this class's simple name in a newline-separated favourites list kept
 * in private preferences. onResume hides the ad frame while a stored no-ads deadline has not
 * passed.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import java.util.List;
import java.util.Locale;

public class ProfitMargin extends AppCompatActivity {

    /**
     * These view fields are looked up again with findViewById on every calculateProfit call rather
     * than cached in onCreate.
     */
    EditText costPriceInput, sellingPriceInput, marginInput;
    TextView resultView;
    Spinner modeSpinner;
    /**
     * Set in onCreate from the "format" preference: "0" uses the no-argument constructor, "1" an
     * en-IN locale and "2" Locale.US.
     */
    NumberFormatter numberFormatter;
    /**
     * Supplies the colour strings spliced into the result HTML: DARK when the theme preference is
     * "1" or "3", CLASSIC otherwise.
     */
    ThemeColors themeHelper;
    /**
     * Layout id names in the same order as the spinner items (selling price, cost price, margin),
     * so a spinner position indexes the field holding the value that will be calculated.
     */
    String[] fieldIds = {"txt_sp", "txt_cp", "txt_m"};
    /**
     * Scratch holder for ids resolved by name in the spinner listener; after the loop it holds the
     * last field made visible.
     */
    int visibleFieldId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings come from the default preferences, while favourites and the no-ads deadline
        // live in the separate "favorites" and "saved_data" files.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale_option = sharedPreferences.getString("format", "0");

        switch(locale_option){
            case "0":  numberFormatter = new NumberFormatter();
                break;
            case "1": numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        String selectedTheme = sharedPreferences.getString("theme", "0");

        switch(selectedTheme){
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                // setTheme has to run before setContentView so the inflated views pick up the
                // chosen style.
                setTheme(R.style.AppTheme2);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme1);
        }

        setContentView(R.layout.activity_profit_margin);
        // The banner loader is bound to the adBlock frame, the same view onResume shows or hides.
        util.AdBannerLoader bannerAdLoader = new util.AdBannerLoader(this, (FrameLayout) findViewById(R.id.adBlock));

        bannerAdLoader.load();

        Spinner spinner = (Spinner) findViewById(R.id.cmbMode);

        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] spinnerItems = {getString(R.string.lbl_selling_price), getString(R.string.lbl_cost_price), getString(R.string.lbl_margin)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // Starts in margin mode (index 2), so the listener hides txt_m and leaves selling and cost
        // price as inputs.
        spinner.setSelection(2);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hide the field being calculated and show the other inputs
                visibleFieldId = getResources().getIdentifier(fieldIds[position], "id", getPackageName());
                findViewById(visibleFieldId).setVisibility(View.GONE);

                // Re-showing the other two fields restores any field hidden by an earlier mode.
                for(int i = 0; i < fieldIds.length; i++){
                    if(i != position){
                        visibleFieldId = getResources().getIdentifier(fieldIds[i], "id", getPackageName());
                        findViewById(visibleFieldId).setVisibility(View.VISIBLE);
                    }
                }

                // Clearing the result keeps a value computed in the previous mode from being shown
                // under the new one.
                resultView = (TextView) findViewById(R.id.textview4);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calculation, menu);

        // Favourites are one string of simple class names joined by "\n" in a private "favorites"
        // file.
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = sharedPreferences.getString("fav_list_debug", null);
        String thisItem = this.getClass().getSimpleName();

        // With no stored list, the star keeps whatever icon the menu resource declares.
        if(favList != null){
            String[] favArray = favList.split("\n");
            List<String> favs = Arrays.asList(favArray);
            // Matching on whole split entries means a name that is only a prefix of another entry
            // does not count.
            if(favs.contains(thisItem)){
                // Item 0 of menu_calculation is the star that this method and
                // onOptionsItemSelected update.
                menu.getItem(0).setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
            }else{
                menu.getItem(0).setIcon(com.bribevan.allinone.R.drawable.ic_star_border_24dp);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each tap toggles this screen's membership in the list and flips the star icon to match.
        if(id == R.id.action_fav){
            String message = null;
            String newFavList = null;
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = sharedPreferences.getString("fav_list_debug", null);
            String thisItem = this.getClass().getSimpleName();

            if(favList != null){
                String[] favArray = favList.split("\n");
                List<String> favs = Arrays.asList(favArray);
                if(favs.contains(thisItem)){
                    message = getString(R.string.msg_removed_from_fav);
                    newFavList = "";
                    // The list is rebuilt from every other entry, each followed by "\n"; the
                    // trailing newline is trimmed below.
                    for(int i = 0; i < favArray.length; i++){
                        if(!favArray[i].equals(thisItem)){
                            newFavList = newFavList + favArray[i] + "\n";
                        }
                    }
                    item.setIcon(com.bribevan.allinone.R.drawable.ic_star_border_24dp);
                }else{
                    message = getString(R.string.msg_added_to_fav);
                    // Appends after a newline. For example, "Proportion" becomes
                    // "Proportion\nProfitMargin".
                    newFavList = favList + "\n" + thisItem;
                    item.setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
                }
            }else{
                message = getString(R.string.msg_added_to_fav);
                newFavList = thisItem;
                item.setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
            }

            // Example: removing ProfitMargin from "A\nProfitMargin\nB" builds "A\nB\n", which
            // trims to "A\nB".
            if(!newFavList.equals("")){
                newFavList = newFavList.trim();
            }else{
                // An emptied list is stored as null, which removes the key, so the next read gets
                // the null default and the next add starts a fresh list.
                newFavList = null;
            }

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", newFavList);
            // commit writes synchronously before the handler returns.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void calculateProfit(View view) {

        //Below is your code for calculating profit

        util.HtmlHelper.hideKeyboard(this);

        double profit = 0, costPrice = 0, sellingPrice = 0, margin = 0, percentMargin = 0;

        resultView = (TextView) findViewById(R.id.textview4);

        // modeId stays -1 when parsing fails, so the second switch produces no text and the error
        // line replaces it.
        int modeId = -1;
        String message = "";

        modeSpinner = (Spinner) findViewById(R.id.cmbMode);

        boolean isError = false;

        // Positions match the fieldIds order, and each case parses only the two inputs the
        // listener leaves visible.
        switch (modeSpinner.getSelectedItemPosition()){
            case 0:
                costPriceInput = (EditText) findViewById(R.id.txt_cp);
                marginInput = (EditText) findViewById(R.id.txt_m);

                try {
                    // parseDouble also throws on empty text, so a blank field sets isError.
                    costPrice = Double.parseDouble(costPriceInput.getText().toString());
                    margin = Double.parseDouble(marginInput.getText().toString());
                }catch (NumberFormatException e){
                    isError = true;
                }
                if(!isError) {
                    // Selling price is cost / (1 − margin/100): cost 80 at margin 20 gives 80 /
                    // 0.8 = 100. The result is copied into sellingPrice, which the output reads.
                    costPrice = costPrice / (1 - (margin / 100));

                    sellingPrice = costPrice;
                    message = getString(R.string.lbl_selling_price);
                    modeId = 0;
                }
                break;
            case 1:
                sellingPriceInput = (EditText) findViewById(R.id.txt_sp);
                marginInput = (EditText) findViewById(R.id.txt_m);

                try {
                    sellingPrice = Double.parseDouble(sellingPriceInput.getText().toString());
                    margin = Double.parseDouble(marginInput.getText().toString());
                }catch (NumberFormatException e){
                    isError = true;
                }

                if(!isError) {
                    // Takes the margin share off the selling price: 100 at margin 20 gives 100 −
                    // 20 = 80. The value is held in profit, which output case 1 prints under the
                    // cost-price label.
                    profit = sellingPrice - (margin / 100) * sellingPrice;

                    message = getString(R.string.lbl_cost_price);
                    modeId = 1;
                }
                break;
            case 2:
                costPriceInput = (EditText) findViewById(R.id.txt_cp);
                sellingPriceInput = (EditText) findViewById(R.id.txt_sp);

                try {
                    costPrice = Double.parseDouble(costPriceInput.getText().toString());
                    sellingPrice = Double.parseDouble(sellingPriceInput.getText().toString());
                }catch (NumberFormatException e){
                    isError = true;
                }

                if(!isError) {
                    profit = sellingPrice - costPrice;
                    // Margin is profit as a share of selling price: sp 100 and cp 80 give profit
                    // 20, then 20/100 × 100 = 20.
                    percentMargin = ((profit / sellingPrice) * 100);

                    message = getString(R.string.lbl_margin);
                    modeId = 2;
                }

                break;
        }

        String resultText = "";

        // modeId selects which computed value is printed; only the margin result gets a "%"
        // suffix.
        switch (modeId){
            case 0:
                resultText = "<font color=" + themeHelper.getHighlightColor() + ">" + message + ": </font>" + numberFormatter.format(sellingPrice, 2);
                break;
            case 1:
                resultText = "<font color=" + themeHelper.getHighlightColor() + ">" + message + ": </font>" + numberFormatter.format(profit, 2);
                break;
            case 2:
                resultText = "<font color=" + themeHelper.getHighlightColor() + ">" + message + ": </font>" + numberFormatter.format(percentMargin, 2) + "%";
                break;
        }

        // On a parse error, this line replaces whatever text was built.
        if(isError) resultText = "<font color=" + themeHelper.getErrorColor() + " >" +getString(R.string.err_invalidNumber)+"</font>";

        // HtmlHelper.fromHtml turns the font tags into coloured text for the TextView.
        resultView.setText(util.HtmlHelper.fromHtml(resultText));

    }

    @Override
    public void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until is a time in epoch milliseconds; 0, which is also the default when the key is
        // missing, means no ad-free period.
        long noAddUntilTime = sharedPreferences.getLong("noad_until", 0l);
        boolean showAds = true;

        if(noAddUntilTime != 0){
            // The hour value is only compared against zero. A deadline two hours ahead gives 2.0
            // and hides ads; one thirty minutes past gives −0.5 and shows them.
            double hoursRemaining = (noAddUntilTime - System.currentTimeMillis()) / (1000.0 * 60 * 60);
            if(hoursRemaining >= 0){
                showAds = false;
            }
        }

        if(showAds){
            findViewById(R.id.adBlock).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.adBlock).setVisibility(View.GONE);
        }

        // super.onResume runs after the ad visibility has been set.
        super.onResume();
    }

}
