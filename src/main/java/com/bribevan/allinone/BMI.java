/*
 * Computes body mass index from a height in centimetres or in feet and inches, and a weight in
 * kilograms or in stones and pounds, and shows it as colored HTML. onCreate reads the
 * number-format and theme preferences and applies the theme before inflating the layout. It then
 * loads a banner and fills two unit spinners whose listeners swap which input fields are visible.
 * calculateBMI reads the fields that match the current spinner positions, converts them to metres
 * and kilograms, and writes either the BMI or an error line. The menu toggles this screen in a
 * newline-separated favourites list, and onResume hides the banner while a stored ad-free deadline
 * lies ahead.
 */
package com.bribevan.allinone;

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

import util.AdBannerLoader;
import util.HtmlHelper;

public class BMI extends AppCompatActivity {

    /**
     * Spinner positions choose the unit: 0 is the metric entry and 1 the imperial one, following
     * the array order set in onCreate.
     */
    Spinner heightUnitSpinner;
    Spinner weightUnitSpinner;
    /**
     * These fields are looked up again inside calculateBMI on every call. feetInput and
     * inchesInput are also pointed at the stone and pound fields when weight is entered in stones
     * and pounds.
     */
    EditText heightCmInput;
    EditText feetInput;
    EditText inchesInput;
    EditText weightKgInput;

    /**
     * Supplies the color strings placed in the font tags of the result. onCreate chooses it from
     * the theme preference.
     */
    ThemeColors themeColors;

    /**
     * Formats the BMI number. onCreate chooses it from the format preference.
     */
    NumberFormatter numberFormatter;

    TextView resultView;

    /**
     * Each unparsable field, such as an empty one, is reset to "0" and counted as zero. The method
     * therefore always reaches the result step, and a missing value turns into the error message
     * instead of an exception.
     */
    public void calculateBMI(View view){

        HtmlHelper.hideKeyboard(BMI.this);

        resultView = (TextView) findViewById(R.id.bmi_result);

//height

        double feetValue = 0.0;
        // feetValue and inchesValue are reused later for stones and pounds, so both switches start
        // from zero.
        double inchesValue = 0.0;
        // Height is carried in metres from here on, whatever unit was entered.
        double heightM = 0.0;


        // Position 0 reads centimetres and position 1 reads feet and inches, matching the height
        // adapter order.
        switch (heightUnitSpinner.getSelectedItemPosition()){

            case 0:
                heightCmInput = (EditText) findViewById(R.id.height_cm_input_edit_text);
                try{
                    // Centimetres divided by 100 give metres, e.g. 180 becomes 1.8.
                    heightM = Double.parseDouble(heightCmInput.getText().toString())/100;

                }
                //if the field is empty to prevent crash.
                catch (NumberFormatException e){
                    // Writing "0" back shows the user the value that was used. Because zero fails
                    // the positive check below, the error text is shown.
                    heightCmInput.setText("0");
                    heightM = 0.0;
                }
                break;

            case 1:
                feetInput = (EditText) findViewById(R.id.feet_input_edit_text);
                inchesInput = (EditText) findViewById(R.id.inches_input_edit_text);

                try{
                    feetValue = Double.parseDouble(feetInput.getText().toString());
                }
                //if the field is empty to prevent crash.
                catch (NumberFormatException e){
                    feetInput.setText("0");
                    feetValue = 0.0;
                }

                try{
                    inchesValue = Double.parseDouble(inchesInput.getText().toString());

                }
                //if the field is empty to prevent crash.
                catch (NumberFormatException e){
                    inchesInput.setText("0");
                    inchesValue = 0.0;
                }

                // Inches become fractions of a foot, and each foot is 0.3048 m, e.g. 5 ft 10 in
                // gives (5 + 10/12) × 0.3048 ≈ 1.778 m.
                heightM = (feetValue + (inchesValue/12)) * 0.3048;

                break;

            default:
                // Positions other than 0 and 1 leave the height at zero, which produces the error
                // message.
                heightM = 0.0;

        }


//weight


        double weightKg = 0.0;

        // Position 0 reads kilograms directly; position 1 reads stones and pounds.
        switch(weightUnitSpinner.getSelectedItemPosition()){

            case 0:
                weightKgInput = (EditText) findViewById(R.id.weight_kg_input_edit_text);

                try{
                    weightKg = Double.parseDouble(weightKgInput.getText().toString());

                }
                //if the field is empty to prevent crash.
                catch (NumberFormatException e){
                    weightKgInput.setText("0");
                    weightKg = 0.0;
                }
                break;

            case 1:
                // The height variables and fields are reused here: feetInput and feetValue hold
                // stones, and inchesInput and inchesValue hold pounds.
                feetInput = (EditText) findViewById(R.id.stoanes_input_edit_text);
                inchesInput = (EditText) findViewById(R.id.pounds_input_edit_text);

                try{
                    feetValue = Double.parseDouble(feetInput.getText().toString());
                }
                //if the field is empty to prevent crash.
                catch (NumberFormatException e){
                    feetInput.setText("0");
                    feetValue = 0.0;
                }

                try{
                    inchesValue = Double.parseDouble(inchesInput.getText().toString());

                }
                //if the field is empty to prevent crash.
                catch (NumberFormatException e){
                    inchesInput.setText("0");
                    inchesValue = 0.0;
                }

                // One stone is 14 pounds and one pound is 0.45359237 kg, e.g. 11 st 4 lb gives 158
                // lb ≈ 71.67 kg.
                weightKg = (feetValue*14 + inchesValue)*0.45359237;
                break;

            default:
                weightKg = 0.0;
                break;
        }

        double BMI;

        String result;

        // Both values must be strictly positive. Zero from an empty field, or a negative entry,
        // shows the error text instead of dividing.
        if(heightM > 0 && weightKg > 0) {

            // Weight over height squared, e.g. 70 kg at 1.8 m gives 70 / 3.24 ≈ 21.60.
            BMI = weightKg / (heightM * heightM);

            // The label is wrapped in a font tag with the highlight color. The number passes
            // through numberFormatter with 2 as its second argument.
            result = "<font color=" + themeColors.getHighlightColor() + ">" + getString(R.string.bmi)
                    + ": </font>" + numberFormatter.format(BMI, 2);//convert double to string

        }
        else{
            result = "<font color=" + themeColors.getErrorColor() + " >"
                    + getString(R.string.please_enter_both_values) + "</font>";
        }



        // HtmlHelper.fromHtml turns the font markup into styled text for the view.
        resultView.setText(HtmlHelper.fromHtml(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Both preferences are stored as strings, and a missing key falls back to "0".
        String format = sharedPref.getString("format",  "0");
        String theme = sharedPref.getString("theme",  "0");

        // "0" uses NumberFormatter's no-argument constructor, "1" the English-India locale and "2"
        // the US locale.
        switch(format){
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

        // Theme values "1" and "3" select the dark style and colors; every other value selects the
        // classic ones. setTheme runs before setContentView so the inflated views take the chosen
        // style.
        switch(theme){
            case "1":
            case "3":
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppDarkTheme);
                break;
            default:
                themeColors = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_bmi);




//ads
        FrameLayout bMIFrameLayout = (FrameLayout) findViewById(R.id.banner_ad_placeholder);
        // The banner goes into the placeholder frame, and onResume then sets that frame's
        // visibility from the ad-free deadline.
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, bMIFrameLayout);
        adBannerLoader.load();
//ads end


        heightUnitSpinner = (Spinner) findViewById(R.id.height_input_unit_spinner);

        // This item order fixes the positions that calculateBMI and the listeners below switch on:
        // 0 for cm, 1 for ft - in.
        String[] spinnerArrayForHeightUnit = {
                "cm","ft - in"
        };

        ArrayAdapter<String> adapterForHeightUnit;

        adapterForHeightUnit = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArrayForHeightUnit);
        adapterForHeightUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        heightUnitSpinner.setAdapter(adapterForHeightUnit);

        heightUnitSpinner.setSelection(0);

        weightUnitSpinner = (Spinner) findViewById(R.id.weight_input_unit_spinner);

        // Position 0 is Kg and position 1 is st - lb, matching the weight switch in calculateBMI.
        String[] spinnerArrayForWeightUnit = {
                "Kg","st - lb"
        };

        ArrayAdapter<String> adapterForWeightUnit;

        adapterForWeightUnit = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArrayForWeightUnit);
        adapterForWeightUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightUnitSpinner.setAdapter(adapterForWeightUnit);

        weightUnitSpinner.setSelection(0);


        // Position 0 shows the single centimetre field and hides the feet-inches layout; any other
        // position does the reverse.
        heightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        findViewById(R.id.height_cm_input_edit_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.height_feet_inches_input_layout).setVisibility(View.GONE);
                        break;
                    default:
                        findViewById(R.id.height_cm_input_edit_text).setVisibility(View.GONE);
                        findViewById(R.id.height_feet_inches_input_layout).setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The same swap for weight: the kilogram field for position 0, and the stone-pound layout
        // otherwise.
        weightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        findViewById(R.id.weight_kg_input_edit_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.weight_stone_lb_input_edit_text_layout).setVisibility(View.GONE);
                        break;
                    default:
                        findViewById(R.id.weight_kg_input_edit_text).setVisibility(View.GONE);
                        findViewById(R.id.weight_stone_lb_input_edit_text_layout).setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The "favorites" file holds one string under "fav_list_debug". It contains the simple
        // class names of favourite screens joined by newlines, and is absent when there are none.
        SharedPreferences pref = getSharedPreferences("favorites", 0); // 0 - for private mode
        String favString = pref.getString("fav_list_debug", null);

        String fileClassName = this.getClass().getSimpleName();

        // With no stored list, the star keeps the icon given in the menu resource. Menu item 0 is
        // taken to be that star.
        if (favString != null){
            List<String> favArray = Arrays.asList(favString.split("\n"));

            if (favArray.contains(fileClassName)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_yellow_24px);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.ic_star_border_white_24px);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences pref = getSharedPreferences("favorites", 0); // 0 - for private mode
        SharedPreferences.Editor editor;
        String favString = pref.getString("fav_list_debug", null);
        String fileClassName = this.getClass().getSimpleName();
        int id = item.getItemId();

        if (id == R.id.action_fav) {

            if (favString != null){
                String favStringNew = "";

                List<String> favArray = Arrays.asList(favString.split("\n"));

                // Membership is checked against whole entries, so a longer name that merely
                // contains this one does not match.
                if (favArray.contains(fileClassName)) {

                    String[] favListArray = favString.split("\n");

                    // Rebuilds the list without this screen and leaves a trailing newline, e.g.
                    // "A\nBMI\nC" becomes "A\nC\n".
                    for (int i = 0; i < favListArray.length; i++){
                        if (!favListArray[i].equals(fileClassName)){
                            favStringNew += favListArray[i] + "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_border_white_24px);

                    favString = favStringNew;
                }
                else{
                    // Appends after a newline, e.g. "A" becomes "A\nBMI".
                    favString += "\n" + fileClassName;

                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_yellow_24px);
                }
            }
            else{
                // For the first favourite, the list is just this class name.
                favString = fileClassName;

                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_yellow_24px);
            }

            // An empty list is stored as null, which SharedPreferences treats as removing the key,
            // so the null checks see no favourites next time.
            if (favString.equals("")){
                favString = null;
            }
            else{
                // trim drops the trailing newline left by the removal loop, e.g. "A\nC\n" is saved
                // as "A\nC".
                favString = favString.trim();
            }

            editor = pref.edit();
            editor.putString("fav_list_debug", favString);
            // commit writes synchronously, so the list is saved before the handler returns true.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){

        SharedPreferences pref = getSharedPreferences("saved_data", 0); // 0 - for private mode
        // "noad_until" holds an epoch time in milliseconds; 0 is the default when nothing was
        // stored.
        Long showAdTime = pref.getLong("noad_until", 0);


        if (showAdTime == 0){
            findViewById(R.id.banner_ad_placeholder).setVisibility(View.VISIBLE);
        }
        else{
            Long millisecondsLeft = showAdTime - System.currentTimeMillis();

            // E.g. a deadline 7,200,000 ms ahead gives 2.0 hours, so the banner is hidden.
            double hoursLeft = millisecondsLeft / (1000.0 * 60 * 60);//converting to hour

            // Only a deadline already past shows the banner again; a deadline equal to the current
            // time still hides it.
            if (hoursLeft < 0.0) {
                findViewById(R.id.banner_ad_placeholder).setVisibility(View.VISIBLE);
            }
            else{

                findViewById(R.id.banner_ad_placeholder).setVisibility(View.GONE);
            }
        }

        super.onResume();
    }
}
