/*
 * Converts a pressure between two units in both directions: typing in either field rewrites the
 * other, and changing either unit recomputes that side from the opposite field. convertFrom scales
 * values through pascals. The two text watchers call it with the side that must be rewritten, and
 * convertFrom detaches the target's watcher during each write so the update cannot trigger the
 * opposite conversion. Unit choices persist under keyPrefix in the "convPref" preferences, while
 * number format and theme come from the default preferences. The favourites menu and ad visibility
 * work as in Plaster.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class Pressure extends AppCompatActivity {

    EditText t1, t2;
    Spinner s1, s2;
    /**
     * Display names in the same order as the bases array in convertFrom, so one spinner position
     * indexes both.
     */
    String[] unitNames;
    /**
     * Kept as fields so convertFrom can detach and reattach them around its own setText calls.
     */
    TextWatcher w1, w2;
    /**
     * Boxed so that null can mark input that failed to parse; it is overwritten on every
     * conversion.
     */
    Double currentValue;
    /**
     * Prefix for the saved spinner positions, giving the keys pressure_i_u1 and pressure_i_u2.
     */
    String keyPrefix="pressure_i_";
    SharedPreferences preferences;
    /**
     * Built in onCreate from the chosen locale; it parses field text and supplies the decimal
     * separator used when results are written.
     */
    NumberFormatter nFormat;
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Locale currentLocale = Locale.getDefault();

        //Number format: default locale, English (India) or US

        String prefFormat = sharedPref.getString("format", "0");
        // Any stored value other than these three keeps the default locale set above; the same
        // locale is later applied to both input fields so their decimal input matches nFormat.
        switch (prefFormat) {
            case "0":
                currentLocale = Locale.getDefault();
                break;
            case "1":
                currentLocale = new Locale("en", "in");
                break;
            case "2":
                currentLocale = Locale.US;
                break;
        }

        nFormat = new NumberFormatter(currentLocale);


        int thmID;
        String prefTheme = sharedPref.getString("theme", "0");


        // Same mapping as in Plaster: "1" and "3" select the dark theme, and every other value
        // selects classic.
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


        // setTheme has to precede setContentView for the style to reach the inflated layout.
        if(thmID == 2 || thmID == 3) {
            theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
            setTheme(R.style.secondTheme);
        }
        else {
            theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
            setTheme(R.style.firstTheme);

        }

        preferences = getSharedPreferences("convPref", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_pressure_converter);

        FrameLayout adContainer =  (FrameLayout) findViewById(R.id.ad_view_container);
        AdBannerLoader ads = new AdBannerLoader(this, adContainer);
        ads.load();

        // This order must match bases in convertFrom: atm, bar, pascal, psi, torr.
        unitNames = new String[]{ getString(R.string.atm), getString(R.string.bar), getString(R.string.pascal), getString(R.string.psi), getString(R.string.torr)};

       // Adding items to first list
        s1 = (Spinner) findViewById(R.id.sp1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s1.setAdapter(adapter);

        // Choosing a unit on the first spinner recomputes the first field from the second, leaving
        // the second field as entered, and then saves the position.
        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                convertFrom(1);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(keyPrefix+"u1", position);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Defaults to bar, at index 1, when nothing is saved; a saved index past the end of the
        // list falls back to 0 (atm).
        int unit1 = preferences.getInt(keyPrefix+"u1",  Arrays.asList(unitNames).indexOf(getString(R.string.bar)) );
        if(unit1 >= unitNames.length)
            unit1 = 0;

        s1.setSelection(unit1);

       // Adding items to second list
        s2 = (Spinner) findViewById(R.id.sp2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2.setAdapter(adapter2);

        // Choosing a unit on the second spinner recomputes the second field from the first and
        // saves that position.
        s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                convertFrom(2);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(keyPrefix+"u2", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Defaults to pascal, at index 2, with the same fallback to 0 for an out-of-range index.
        int unit2 = preferences.getInt(keyPrefix+"u2",  Arrays.asList(unitNames).indexOf(getString(R.string.pascal)) );
        if(unit2 >= unitNames.length)
            unit2 = 0;
        s2.setSelection(unit2);

        // Edits in the first field recompute the second one, so w1 calls convertFrom(2).
        w1 = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                convertFrom(2);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        // Edits in the second field recompute the first one, so w2 calls convertFrom(1).
        w2 = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                convertFrom(1);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        t1 = (EditText) findViewById(R.id.et1);
        // Only digits, '.' and ',' can be typed, so either decimal separator can be entered;
        // DecimalInputHelper then applies the chosen locale to the field.
        t1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(t1, currentLocale);
        t1.addTextChangedListener(w1);

         t2 = (EditText) findViewById(R.id.et2);
        t2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(t2, currentLocale);
        t2.addTextChangedListener(w2);

    }

    //Add to Favorites
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same favourites lookup as in Plaster, keyed by this class's simple name.
        getMenuInflater().inflate(R.menu.form_menu, menu);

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

        // Same toggle as in Plaster: the name is removed if present, appended if absent, or stored
        // alone when no list exists.
        if (item.getItemId() == R.id.menu_favorite) {
            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = sharedPref.getString("fav_list_debug", null);

            String calculatorName = this.getClass().getSimpleName();
            String newValue;

            //If already added, delete
            if(favList != null) {
                String[] favoriteList = favList.split("\n");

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

            // A list emptied by the removal is stored as null, which removes the key.
            String toSaveValue = null;
            if(!newValue.equals(""))
                        toSaveValue = newValue.trim();

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", toSaveValue);
            editor.commit();

            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * position names the field to rewrite: 1 converts the second field's value into the first
     * spinner's unit and writes t1, and 2 does the reverse. For example, 2 in t1 with bar on s1
     * and pascal on s2 gives 2 × 100000 / 1 = 200000 in t2.
     */
    public void convertFrom(int position) {
        double toBase, fromBase;


        // value of each unit in pascals
        final double[] bases = {101325, 100000, 1, 6894.757, 133.3224};

        if (position == 1) {

            try {
                // Only NumberFormatException is caught here; when it is thrown, currentValue
                // becomes null and the target field is cleared.
                currentValue = nFormat.parse(t2.getText().toString()).doubleValue();

            } catch (NumberFormatException e) {
                currentValue = null;
            }

            if (currentValue != null) {
                 // Multiplying by the source unit's pascal value and dividing by the target's
                 // converts through pascals, so 1 atm to psi is 101325 / 6894.757, about 14.696.
                 toBase = currentValue * bases[s2.getSelectedItemPosition()];
                 fromBase = toBase / bases[s1.getSelectedItemPosition()];

                 fromBase = HtmlHelper.round(fromBase);

                // Detaching w1 keeps this setText from firing convertFrom(2), which would rewrite
                // t2 in a loop.
                t1.removeTextChangedListener(w1);

                // Each '.' in the formatted text is replaced with the locale's separator, so the
                // field matches the locale set up for input.
                String newString = HtmlHelper.format(fromBase).replace('.',nFormat.decimalSeparator);
                t1.setText(newString);
                t1.addTextChangedListener(w1);


            }else{
                // Unparsable source text clears the target, again with the watcher detached.
                t1.removeTextChangedListener(w1);
                t1.setText("");
                t1.addTextChangedListener(w1);

            }

        }else if(position == 2)
        {

            try {
                // The mirror case: the first field's text in the first spinner's unit is converted
                // into the second spinner's unit.
                currentValue = nFormat.parse(t1.getText().toString()).doubleValue();

            } catch (NumberFormatException e) {
                currentValue = null;
            }

            if (currentValue != null) {
                toBase = currentValue * bases[s1.getSelectedItemPosition()];
                fromBase = toBase / bases[s2.getSelectedItemPosition()];

                fromBase = HtmlHelper.round(fromBase);


                // Likewise w2 is detached so that writing t2 does not call convertFrom(1).
                t2.removeTextChangedListener(w2);

                String newString = HtmlHelper.format(fromBase).replace('.',nFormat.decimalSeparator);
                t2.setText(newString);
                t2.addTextChangedListener(w2);

            }else
            {

                t2.removeTextChangedListener(w2);
                t2.setText("");
                t2.addTextChangedListener(w2);

            }


        }


    }

    @Override
    public void onResume() {
        SharedPreferences dataPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long ts = dataPref.getLong("noad_until", 0);

        // Same rule as in Plaster: ads stay hidden only while noad_until lies in the future.
        if(ts==0 || ((ts - System.currentTimeMillis()) / (3600.0 * 1000)) < 0 ) {
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        }
        super.onResume();
    }


}
