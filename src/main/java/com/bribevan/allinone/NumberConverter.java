/*
 * Converts one typed number into a row for each entry of the unit list and shows the rows in a
 * table. The number format and theme come from the default preferences, and both are read before
 * the layout is inflated. Typing in the input field parses the text into the shared value field
 * and redraws every row. Choosing a spinner entry re-reads the field, redraws the rows from the
 * new source unit, and stores the position in the convPref file. The options menu toggles this
 * class's simple name in a newline-separated favorites list, and onResume hides the banner until a
 * stored no-ad deadline passes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;

public class NumberConverter extends AppCompatActivity {

    EditText inputField;

    Spinner unitSpinner;

    TextView lastTextView;

    SharedPreferences prefs;

    /**
     * Spinner labels in position order. A position serves as the source index into ratio_arr and
     * also as the row index, so this array and ratio_arr must keep the same length and order.
     */
    String[] units;

    /**
     * Last parsed input, shared by the text watcher and updateValues; updateValues(0) uses it as
     * it stands, and updateValues(1) parses the field again first.
     */
    Double value;

    NumberFormatter formatter;

    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The format key chooses the locale that NumberFormatter applies to every result row; 0
        // uses the formatter's no-argument constructor.
        String currentFormat = sharedPref.getString("format","0");
        switch (currentFormat){
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en","in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // setTheme runs before setContentView so that views inflate with the chosen style; an
        // unrecognised value falls back to classic, the same as 0.
        String currentTheme = sharedPref.getString("theme","0");
        switch (currentTheme) {
            case "0":
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme_ClassicTheme);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme_DarkTheme);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme_ClassicTheme);
                break;
        }

        // Holds the last chosen unit position under the key number; Pace writes to the same file
        // under its own prefixed keys.
        prefs = getSharedPreferences("convPref", MODE_PRIVATE);
        setContentView(R.layout.activity_number_converter);

        // AD BANNER
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://calculator.example/number-converter/").build();
        mAdView.loadAd(adRequest);

        // SPINNER FOR UNITS
        Spinner spinner = findViewById(R.id.unit_spinner);
        // array of units
        units = new String[]{ getString(R.string.decimal),
                getString(R.string.octal), getString(R.string.hexadecimal),
                getString(R.string.binary), getString(R.string.roman_numeral),
                getString(R.string.hindu_arabic), getString(R.string.muslim),
                getString(R.string.slovenian),
                getString(R.string.native_australian_yidin) };

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, units);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Each selection, including the one that follows restoring the saved position below,
        // re-reads the field, redraws the rows and saves the position with a synchronous commit.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateValues(1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("number",pos);
                editor.commit();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the last chosen position, which defaults to the first unit.
        spinner.setSelection(prefs.getInt("number",0));

        // ULAZNO POLJE
        inputField = findViewById(R.id.input_number_field);
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and a lone point both count as 0, so the rows stay filled while the
                // user starts typing; any other text goes through Double.parseDouble.
                value = 0.0;
                if(s.toString().length() > 0 && !s.toString().equals(".")){
                    value = Double.parseDouble(inputField.getText().toString());
                }
                // Passing 0 keeps the value just parsed instead of reading the field a second
                // time.
                updateValues(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Builds the table once units, formatter, theme and the input field are all set, using
        // whatever text the field already holds.
        updateValues(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // The icon shows whether this class's simple name is in the stored list; when no list is
        // stored, the inflated icon stays.
        SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
        String favCalcs = favPrefs.getString("fav_list_debug", null);
        String currentCalc = this.getClass().getSimpleName();
        if(favCalcs != null) {
            String[] favCalcsArray = favCalcs.split("\n");
            List<String> listFav = Arrays.asList(favCalcsArray);
            if (listFav.contains(currentCalc)) {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_white_24dp);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_favorite:
                SharedPreferences savePref = this.getSharedPreferences(
                        "favorites", MODE_PRIVATE);
                String favCalcs = savePref.getString("fav_list_debug", null);
                String currentCalc = this.getClass().getSimpleName();
                if(favCalcs != null) {
                    String[] favCalcsArray = favCalcs.split("\n");
                    List<String> listFav = Arrays.asList(favCalcsArray);
                    if (listFav.contains(currentCalc)) {
                        // Removing rebuilds the list without this name, and every kept entry is
                        // followed by a newline. For example, A, a newline, then NumberConverter
                        // becomes A plus a newline, which the trim below reduces to A.
                        String buffer = "";
                        for (int i = 0; i < favCalcsArray.length; i++) {
                            if (!favCalcsArray[i].equals(currentCalc)) {
                                buffer += favCalcsArray[i] + "\n";
                            }
                        }
                        favCalcs = buffer;
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.removed_from_favorites),
                                Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                    } else {
                        // Adding appends the name after a newline; when nothing is stored yet, the
                        // name alone becomes the list.
                        favCalcs += "\n" + currentCalc;
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.added_to_favorites),
                                Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_white_24dp);
                    }
                } else {
                    favCalcs = currentCalc;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.added_to_favorites),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_white_24dp);
                }
                // Trimming drops the trailing newline left by a removal. An empty list is written
                // as null, which SharedPreferences treats as removing the key.
                if(!favCalcs.equals("")) favCalcs = favCalcs.trim();
                else {
                    favCalcs = null;
                }
                SharedPreferences.Editor editor = savePref.edit();
                editor.putString("fav_list_debug",favCalcs);
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // noad_until is a millisecond timestamp, and 0 means none is stored. diff is the time left
        // in hours, so the banner stays hidden until that moment and shows again on the first
        // resume after it.
        SharedPreferences savedPref = this.getSharedPreferences("saved_data",MODE_PRIVATE);
        long noAdUntil = savedPref.getLong("noad_until",0L);
        if(noAdUntil != 0L) {
            double diff = (noAdUntil - System.currentTimeMillis()) / (1000.0 * 60 * 60);
            if(diff >= 0.0) {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
        }
        else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Fills one row per unit from value. unitChosen 1 first re-reads the input field, turning
     * empty or unparsable text into 0; any other number uses value as already set.
     */
    public void updateValues(int unitChosen) {
        double converted = 1;
        // Each row is value * ratio_arr[selected] / ratio_arr[i]. For example, value 5 with
        // position 0 selected gives row 1 = 5 * 1e3 / 1e-1 = 50000, and the selected unit's own
        // row always equals value.
        double[] ratio_arr = { 1e3, 1e-1, 1e0, 1e2, 1e4, 1e6, 1e6, 1e8, 1e9 };
        if(unitChosen == 1) {
            inputField = findViewById(R.id.input_number_field);
            if(inputField.getText().toString().length() > 0) {
                try {
                    value = Double.parseDouble(inputField.getText().toString());
                } catch (NumberFormatException e) {
                    value = 0.0;
                }
            } else value = 0.0;
        }
        unitSpinner = findViewById(R.id.unit_spinner);
        int firstPos = unitSpinner.getSelectedItemPosition();
        LinearLayout ll = findViewById(R.id.layout_table);
        // result rows use ids 1..n; missing rows are created on first use
        for (int i = 0; i < units.length; i++) {
            converted = value * ratio_arr[firstPos] / ratio_arr[i];
            lastTextView = findViewById(i + 1);
            // A row found by id has its text updated in place; otherwise a new row is appended to
            // layout_table. The first call therefore builds the table, and later calls only change
            // text.
            if (lastTextView != null) {
                lastTextView.setText(formatter.format(converted));
            } else {
                ll.addView(TableRowFactory.createRow(getApplicationContext(),i,units[i],formatter.format(converted),theme));
            }
        }
    }
}
