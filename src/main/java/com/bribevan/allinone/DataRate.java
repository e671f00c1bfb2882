/*
 * Converts a data-transfer rate between two linked text fields, each paired with a spinner of
 * eighteen bit and byte units. Typing in either field triggers convertValues, which rewrites the
 * opposite field. Choosing a unit rewrites the field beside that spinner from the other field and
 * saves the position in the "convPref" preferences under "datar_i_u1" or "datar_i_u2". Each
 * watcher is detached while its own field is set, so programmatic updates do not start another
 * conversion. The locale picked from the "format" preference goes to NumberFormatter and
 * DecimalInputHelper and sets the decimal separator of every shown result.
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

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.DecimalInputHelper;

public class DataRate extends androidx.appcompat.app.AppCompatActivity {
    EditText firstValueField, secondValueField;
    Spinner firstUnitSpinner, secondUnitSpinner;
    SharedPreferences convPrefs;
    String[] unitNames;       //  Array holding units names
    ThemeColors themeHelper;
    NumberFormatter numberFormatter;
    /**
     * These are kept as fields so that convertValues can detach and reattach exactly these
     * instances around its setText calls.
     */
    TextWatcher secondValueWatcher, firstValueWatcher;
    /**
     * Holds the last parsed input, or null after a NumberFormatException. Both directions of
     * convertValues share it.
     */
    Double parsedValue;
    String prefKeyPrefix = "datar_i_";     //  Prefix of the keys that store the selected unit positions


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get preference objects
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Formats other than "0", "1" and "2" keep the device default set here.
        Locale implicitLocale = Locale.getDefault();
        String format =  pref.getString("format", "0");
        switch (format) {
            case "0":
                implicitLocale = Locale.getDefault();
                break;
            case "1":
                implicitLocale = new Locale("en", "in");
                break;
            case "2":
                implicitLocale = Locale.US;
                break;

        }
        numberFormatter = new NumberFormatter(implicitLocale);
        String theme = pref.getString("theme", "0");
        // Themes "1" and "3" give the dark colours and everything else the classic set. The theme
        // is applied before setContentView so the layout inflates with it.
        switch (theme) {
            case "0":
            case "2":
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.MyThemeDark_Settings);
                break;
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.MyThemeBlack_Settings);
                break;
        }
        //  Get the converter preferences
        convPrefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);

        // set the layout
        setContentView(R.layout.datarateconverter);

        // load the ad banner
        new util.AdBannerLoader(this, (FrameLayout) findViewById(R.id.adBanner)).load();

        //  Store data rate unit names
        unitNames = new String[]{getString(R.string.bps), getString(R.string.Bps), getString(R.string.Kbit), getString(R.string.KiBit), getString(R.string.KB), getString(R.string.KiB), getString(R.string.Mbit), getString(R.string.MiBit), getString(R.string.MB), getString(R.string.MiB), getString(R.string.Gbit), getString(R.string.GiBit), getString(R.string.GB), getString(R.string.GiB), getString(R.string.Tbit), getString(R.string.TiBit), getString(R.string.TB), getString(R.string.TiB)};

        //  Setup spinner containing first set of units and set it to remember the last selected unit
        firstUnitSpinner = findViewById(R.id.dataR_spin1);
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstUnitSpinner.setAdapter(dataAdapter3);
        // Changing the first unit keeps the second field's value and recomputes the first from it,
        // then commits the new position synchronously.
        firstUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
                convertValues(1);
                SharedPreferences.Editor prefEditor = convPrefs.edit();
                prefEditor.putInt(prefKeyPrefix + "u1", arg2);
                prefEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // With no stored position, the spinner starts at Mbit. It is found by name in unitNames,
        // so it follows that array's order.
        int firstuselected = convPrefs.getInt(prefKeyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(R.string.Mbit)));
        if (firstuselected >= unitNames.length)
            firstuselected = 0;     //  Fall back to the first unit if the stored position is out of range
        firstUnitSpinner.setSelection(firstuselected);

        //  Setup spinner containing second set of units and set it to remember the last selected unit
        secondUnitSpinner = findViewById(R.id.dataR_spin2);
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondUnitSpinner.setAdapter(dataAdapter4);
        // Changing the second unit recomputes the second field from the first, then saves the
        // position under the "u2" key.
        secondUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
                convertValues(2);
                SharedPreferences.Editor prefEditor = convPrefs.edit();
                prefEditor.putInt(prefKeyPrefix + "u2", arg2);
                prefEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The second spinner defaults to Bps in the same way, so a first launch shows Mbit against
        // Bps.
        int seconduselected = convPrefs.getInt(prefKeyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(R.string.Bps)));
        if (seconduselected >= unitNames.length)
            seconduselected = 0;     //  Fall back to the first unit if the stored position is out of range
        secondUnitSpinner.setSelection(seconduselected);

        // Typing in the first field recalculates the second. Only afterTextChanged acts, once the
        // text has changed.
        firstValueWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                convertValues(2);
            }
        };

        // Mirrors firstValueWatcher: edits in the second field rewrite the first.
        secondValueWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                convertValues(1);
            }
        };

        // Set the value text boxes to have a changed listener
        firstValueField = findViewById(R.id.dataR_num1);
        // Only digits, dot and comma can be typed, so either decimal separator can be entered. The
        // field is then set up for the chosen locale before its watcher is attached.
        firstValueField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(firstValueField, implicitLocale);
        firstValueField.addTextChangedListener(firstValueWatcher);


        secondValueField = findViewById(R.id.dataR_num2);
        secondValueField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(secondValueField, implicitLocale);
        secondValueField.addTextChangedListener(secondValueWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuadds, menu);
        // Shows a filled favourites icon when this class's simple name is in the stored
        // newline-separated list, and otherwise leaves the resource icon.
        String favourites = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug",null);
        String clsname=getClass().getSimpleName();
        if (favourites != null) {
            String[] faves = favourites.split("\n");
            List<String> favlist = Arrays.asList(faves);
            if (favlist.contains(clsname)) {
                menu.getItem(0).setIcon(R.mipmap.fullfavourit);
            } else {
                menu.getItem(0).setIcon(R.mipmap.favourites);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adds or removes this class name. Removal leaves a trailing newline that trim strips, and
        // an emptied list is saved as null, which removes the key.
        if (item.getItemId() == R.id.favourite) {
            SharedPreferences sharedpreferences;
            sharedpreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favourites = sharedpreferences.getString("fav_list_debug",null);
            String clsname=getClass().getSimpleName();
            if (favourites != null) {
                String[] faves = favourites.split("\n");
                List<String> favlist = Arrays.asList(faves);
                if (favlist.contains(clsname)) {
                    StringBuilder faves1 = new StringBuilder();
                    for (int i = 0; i < faves.length; i++) {
                        if (!faves[i].equals(clsname)) {
                            faves1.append(faves[i]).append("\n");
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.removefromfav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.mipmap.favourites);
                    favourites = faves1.toString();
                } else {
                    favourites = favourites + "\n" + clsname;
                    Toast.makeText(getApplicationContext(), getString(R.string.addtofav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.mipmap.fullfavourit);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.addtofav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.mipmap.fullfavourit);
                favourites=clsname;
            }
            if(favourites.equals("")) {
                favourites=null;
            }else{
                favourites=favourites.trim();
            }
            SharedPreferences.Editor prefEditor = sharedpreferences.edit();
            prefEditor.putString("fav_list_debug", favourites);
            prefEditor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // A zero or past noad_until shows the banner. A future one hides it, since only the sign
        // of the hour difference is checked.
        long noadexpiry = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        if (noadexpiry != 0) {
            double time3 = ((double) noadexpiry - System.currentTimeMillis()) / 3600000;
            if (time3 < 0) {
                findViewById(R.id.adBanner).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adBanner).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adBanner).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }


    /**
     * whichField 1 rewrites the first field from the second field's text, and 2 rewrites the
     * second from the first. Any other value does nothing.
     */
    public void convertValues(int whichField) {

        // Each entry is the size, in bits per second, of the unit at the same index in unitNames,
        // so both arrays must stay in the same order. Decimal units are built from powers of 1000
        // and binary ones from powers of 2, with byte units carrying an extra 8. Products such as
        // 1000 * 1000 * 1000 stay within int range before widening to double.
        double[] DataConvTable = new double[]{1, 8, 1000, Math.pow(2, 10), 8000, Math.pow(2, 13), 1000 * 1000, Math.pow(2, 10) * Math.pow(2, 10),
                8000 * 1000, Math.pow(2, 10) * Math.pow(2, 13), 1000 * 1000 * 1000, Math.pow(2, 10) * Math.pow(2, 10) * Math.pow(2, 10), 8e9,
                Math.pow(2, 30) * Math.pow(2, 3), 1e12, Math.pow(2, 40), 8e12, Math.pow(2, 30) * Math.pow(2, 3) * Math.pow(2, 10)};

        double num = 0.0, result;
        if (whichField == 1) {
            try {
                parsedValue = numberFormatter.parse(secondValueField.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                parsedValue = null;
            }
            if (parsedValue != null) {
                num = parsedValue;
                // The source value is multiplied by its unit's size and divided by the target
                // unit's size. Example: 1,250,000 in the second field at Bps, with Mbit first,
                // gives 1,250,000 × 8 / 1,000,000 = 10.
                result =  util.HtmlHelper.round(num * DataConvTable[secondUnitSpinner.getSelectedItemPosition()] / DataConvTable[firstUnitSpinner.getSelectedItemPosition()]);
                // The target's watcher is removed around setText. Otherwise the write would fire
                // convertValues(2) and overwrite the field the user is typing in.
                firstValueField.removeTextChangedListener(firstValueWatcher);
                // The '.' in HtmlHelper.format's output is swapped for the formatter's decimal
                // separator, so the shown value uses the same separator as the chosen locale.
                String display = util.HtmlHelper.format(result).replace('.', numberFormatter.decimalSeparator);
                firstValueField.setText(display);
                firstValueField.addTextChangedListener(firstValueWatcher);
            } else {
                // Text that fails to parse clears the target field, with its watcher detached in
                // the same way.
                firstValueField.removeTextChangedListener(firstValueWatcher);
                firstValueField.setText("");
                firstValueField.addTextChangedListener(firstValueWatcher);
            }
        } else if (whichField == 2) {
            try {
                parsedValue = numberFormatter.parse(firstValueField.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                parsedValue = null;
            }
            if (parsedValue != null) {
                num = parsedValue;
                // Reverse direction with the same table: 10 at Mbit gives 10 × 1,000,000 / 8 =
                // 1,250,000 in Bps.
                result =  util.HtmlHelper.round(num * DataConvTable[firstUnitSpinner.getSelectedItemPosition()] / DataConvTable[secondUnitSpinner.getSelectedItemPosition()]);
                // The second field's watcher is detached here so this write does not trigger
                // convertValues(1) on the first field.
                secondValueField.removeTextChangedListener(secondValueWatcher);
                String display = util.HtmlHelper.format(result).replace('.', numberFormatter.decimalSeparator);
                secondValueField.setText(display);
                secondValueField.addTextChangedListener(secondValueWatcher);
            } else {
                secondValueField.removeTextChangedListener(secondValueWatcher);
                secondValueField.setText("");
                secondValueField.addTextChangedListener(secondValueWatcher);
            }
        }

    }
}
