/*
 * Converts an area typed in one of two linked fields into the unit chosen for the other field,
 * across nine units, and remembers the chosen units between visits. onCreate reads the
 * number-format locale and theme from the default preferences and restores both spinner positions
 * from "convPref". It then wires each field's text watcher and each spinner to convert, which
 * always goes through square metres. The options menu toggles this screen's simple class name in a
 * newline-separated favourites list. onResume hides the ad container while a saved no-ad time is
 * still ahead.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import util.DecimalInputHelper;

public class Area extends AppCompatActivity {
    EditText field_u1, field_u2;
    String[] unit_list;
    Spinner spinner_u1, spinner_u2;
    TextWatcher tw_u1, tw_u2;
    Double val;
    NumberFormatter numberFormat;
    SharedPreferences conv_pref;
    /**
     * The prefix namespaces this screen's keys in the shared "convPref" file, giving "area_i_u1"
     * and "area_i_u2".
     */
    String prefix = "area_i_";
    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Locale locale = Locale.getDefault();
        // Format "0" and any unknown value keep the device locale, "1" uses English (India) and
        // "2" uses the US locale.
        switch(prefs.getString("format","0")){
            case "0": locale = Locale.getDefault(); break;
            case "1": locale = new Locale("en","in"); break;
            case "2": locale = Locale.US; break;
        }
        numberFormat = new NumberFormatter(locale);

        //Theme in shared preference
        String theme_val = prefs.getString("theme","0");
        // The theme is set before setContentView so the layout inflates with the chosen style. "1"
        // and "3" are dark; everything else is classic.
        switch(theme_val) {
            case "0":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicAppTheme);
                break;
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkAppTheme);
                break;
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkAppTheme);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicAppTheme);
                break;
        }

        conv_pref = getSharedPreferences("convPref",Context.MODE_PRIVATE);

        setContentView(R.layout.unit_template);
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // The banner loads into the layout's container, and onResume later decides whether that
        // container is shown.
        util.AdBannerLoader adLoader = new util.AdBannerLoader(this, adContainerView);
        adLoader.load();

        // This order must match impval in convert, because spinner positions, including those
        // saved in convPref, index both arrays.
        unit_list = new String[] {getString(R.string.square_met), getString(R.string.square_feet), getString(R.string.square_cm), getString(R.string.square_inch), getString(R.string.square_yard), getString(R.string.acre),
                getString(R.string.hectare), getString(R.string.square_km), getString(R.string.square_mile)};

        //Spinner First unit
        spinner_u1 = (Spinner) findViewById(R.id.spinner_u1);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, unit_list);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_u1.setAdapter(adapter1);
        spinner_u1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new first unit recomputes field_u1 from field_u2, so the field whose unit
                // changed is the one rewritten.
                convert(1);
                SharedPreferences.Editor conv_edit = conv_pref.edit();
                conv_edit.putInt(prefix+"u1", position);
                // commit writes synchronously on each selection.
                conv_edit.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int u1,u2;

        // The defaults are square metres and square feet, found by label so they follow unit_list.
        // A stored index past the end, for example 9 with nine units, resets to 0.
        u1 = conv_pref.getInt(prefix+"u1",Arrays.asList(unit_list).indexOf(getString(R.string.square_met)));
        if(u1 >= unit_list.length) u1 = 0;
        spinner_u1.setSelection(u1);

        //Spinner Second unit
        spinner_u2 = (Spinner) findViewById(R.id.spinner_u2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, unit_list);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_u2.setAdapter(adapter2);
        spinner_u2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                convert(2);
                SharedPreferences.Editor conv_edit = conv_pref.edit();
                conv_edit.putInt(prefix+"u2", position);
                conv_edit.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        u2 = conv_pref.getInt(prefix+"u2",Arrays.asList(unit_list).indexOf(getString(R.string.square_feet)));
        if(u2 >= unit_list.length) u2 = 0;
        spinner_u2.setSelection(u2);

        //Set Watcher
        tw_u1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in field_u1 rewrites field_u2, and typing in field_u2 rewrites field_u1.
                convert(2);
            }
        };

        tw_u2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                convert(1);
            }
        };

        //Enter First user input
        field_u1 = (EditText) findViewById(R.id.et_u2);
        // Only digits, '.' and ',' can be typed, so no sign can be entered and negative areas
        // never reach convert.
        field_u1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(field_u1, locale);
        field_u1.addTextChangedListener(tw_u1);

        //Enter Second user input
        field_u2 = (EditText) findViewById(R.id.et_u1);
        field_u2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(field_u2, locale);
        field_u2.addTextChangedListener(tw_u2);
    }

    /**
     * Position 1 writes field_u1 from field_u2, position 2 writes field_u2 from field_u1, and any
     * other value does nothing. The source value is multiplied by its unit's square-metre factor
     * and divided by the target's. Example: 1 acre in square feet is 1 × 4046.8564224 / 0.09290304
     * = 43560.
     */
    public void convert(int position)
    {
        // square metres per unit, in the order of unit_list
        double impval[] = {1,0.09290304,0.0001,0.00064516,0.83612736,4046.8564224,10000,1e6,2.589988110336e6};
        switch(position) {
            case 1: try {
                        val = numberFormat.parse(field_u2.getText().toString()).doubleValue();
                    } catch (NumberFormatException e){
                        // Text that throws NumberFormatException, such as an empty field, clears
                        // the other field instead of leaving a stale result.
                        val = null;
                    }
                if(val != null) {
                    double rounded = util.HtmlHelper.round(val * impval[spinner_u2.getSelectedItemPosition()] / impval[spinner_u1.getSelectedItemPosition()]);
                    // The target's watcher is detached during setText. Otherwise that write would
                    // fire convert back in the other direction and overwrite the field being typed
                    // in.
                    field_u1.removeTextChangedListener(tw_u1);
                    String text = util.HtmlHelper.format(rounded);
                    // The formatted text gets the locale's decimal separator in place of '.', so
                    // it matches what numberFormat parses when the user edits that field.
                    text = text.replace('.', numberFormat.decimalSeparator);
                    field_u1.setText(text);
                    field_u1.addTextChangedListener(tw_u1);
                } else {
                    field_u1.removeTextChangedListener(tw_u1);
                    field_u1.setText("");
                    field_u1.addTextChangedListener(tw_u1);
                }
                break;
            case 2: try {
                    val = numberFormat.parse(field_u1.getText().toString()).doubleValue();
                } catch (NumberFormatException e){
                    val = null;
                }
                if(val != null) {
                    // The factors take reversed roles here: field_u1 is in spinner_u1's unit and
                    // field_u2 is in spinner_u2's unit.
                    double rounded = util.HtmlHelper.round(val * impval[spinner_u1.getSelectedItemPosition()] / impval[spinner_u2.getSelectedItemPosition()]);
                    field_u2.removeTextChangedListener(tw_u2);
                    String text = util.HtmlHelper.format(rounded);
                    text = text.replace('.', numberFormat.decimalSeparator);
                    field_u2.setText(text);
                    field_u2.addTextChangedListener(tw_u2);
                } else {
                    field_u2.removeTextChangedListener(tw_u2);
                    field_u2.setText("");
                    field_u2.addTextChangedListener(tw_u2);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        SharedPreferences fv_pref = getSharedPreferences("favorites",Context.MODE_PRIVATE);
        // Favourites are simple class names separated by newlines under "fav_list_debug". With no
        // list saved, the icon stays as the menu resource set it.
        String fv_list = fv_pref.getString("fav_list_debug",null);
        String calcSelected = this.getClass().getSimpleName();
        if(fv_list != null) {
            ArrayList<String> fv_items = new ArrayList<>(Arrays.asList(fv_list.split("\n")));
            if (fv_items.contains(calcSelected)) {
                // Item 0 is the action whose icon shows whether this screen is a favourite.
                menu.getItem(0).setIcon(R.drawable.ic_favorite_white);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        SharedPreferences fv_pref;
        SharedPreferences.Editor fv_edit;
        switch (item.getItemId()) {
            case R.id.action_fav:
                fv_pref = getSharedPreferences("favorites",Context.MODE_PRIVATE);

                String fv_list = fv_pref.getString("fav_list_debug",null);
                String calcSelected = this.getClass().getSimpleName();
                if(fv_list != null) {
                    ArrayList<String> fv_items = new ArrayList<>(Arrays.asList(fv_list.split("\n")));
                    if (fv_items.contains(calcSelected)) {
                        // Removal rebuilds the list from every other entry, dropping all copies of
                        // this name. For "Area\nLength" it yields "Length\n", which the trim below
                        // shortens to "Length".
                        fv_list = "";
                        for(int i=0; i<fv_items.size();i++){
                            if(!fv_items.get(i).equals(calcSelected)){
                                fv_list = fv_list+fv_items.get(i)+"\n";
                            }
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_border_white);
                    } else {
                        // Adding appends after a newline, so "Length" becomes "Length\nArea".
                        fv_list += "\n"+calcSelected;
                        Toast.makeText(getApplicationContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_white);
                    }
                } else {
                    fv_list = calcSelected;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_white);
                }
                if(!fv_list.equals("")) {
                    fv_list = fv_list.trim();
                } else {
                    // An emptied list is stored as null, which SharedPreferences treats as
                    // removing the key. The next add then takes the null branch and starts a fresh
                    // list.
                    fv_list = null;
                }
                fv_edit = fv_pref.edit();
                fv_edit.putString("fav_list_debug",fv_list);
                fv_edit.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        SharedPreferences noad_pref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noad_time = noad_pref.getLong("noad_until",0);
        // noad_until is a millisecond time, and the ad container is hidden when it is set and not
        // yet past. Dividing the gap by 3600000 gives hours but keeps its sign, so only the sign
        // decides. One hour ahead gives 1.0 and hides ads; one hour ago gives -1.0 and shows them.
        if (noad_time!=0 && !((((double) noad_time - (double) System.currentTimeMillis())/3600000) < 0)) {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
