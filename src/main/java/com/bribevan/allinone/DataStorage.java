/*
 * Converts an amount between eighteen data-size units, whose bit factors run from 1 up to 2^83.
 * Editing either field, or changing either spinner, calls updateConverted, which turns the source
 * amount into bits through a shared factor table and rewrites the other field. Each spinner
 * position is saved in the "convPref" preferences and restored on the next start. The options menu
 * adds or removes this class's name in a newline-separated favorites list, and onResume hides the
 * ad banner while a stored no-ad deadline is still in the future.
 */
package com.bribevan.allinone;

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

public class DataStorage extends AppCompatActivity {
NumberFormatter formatter;
/**
 * Prefix for this screen's keys in "convPref"; "u1" and "u2" are appended for the from and to
 * spinner positions.
 */
String prefPrefix = "datas_i_";
EditText fromField, toField;
SharedPreferences prefs;
ThemeColors theme;
Spinner fromUnit, toUnit;
String[] unitNames;
/**
 * Boxed so that null can mark input that failed to parse; it is overwritten by each conversion.
 */
Double lastValue;
/**
 * Kept as fields so that updateConverted can detach and reattach them around its own setText
 * calls.
 */
TextWatcher toWatcher, fromWatcher;
 
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
     
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
    Locale locale = Locale.getDefault();
    // Maps "0" and any unmatched value to the device default, "1" to English/India and "2" to US;
    // this locale drives both number formatting and the input helpers.
    switch (p.getString("format", "0")) {
    case "0": locale = Locale.getDefault(); break;
    case "1": locale = new Locale("en", "in"); break;
    case "2": locale = Locale.US; break;
    }
 
    formatter = new NumberFormatter(locale);
 
    // Values "1" and "3" choose the dark style and every other value the classic one; setTheme
    // runs before setContentView so the inflated views use it.
    switch (p.getString("theme", "0")) {
    case "1":
    case "3":
        theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
        setTheme(R.style.CalculatorDarkTheme);
        break;
    default:
        theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
        setTheme(R.style.CalculatorBaseTheme);
        break;
    }
    prefs = getSharedPreferences("convPref", MODE_PRIVATE);
    setContentView(R.layout.activity_data_storage);   
    new AdBannerLoader(this, (FrameLayout) findViewById(R.id.banner)).load();
    // The order here must match the factor table in updateConverted, because both are indexed by
    // the same spinner position.
    unitNames = new String[] {
        getString(R.string.bit),// Bit
        getString(R.string.bit_binary),// Byte
        getString(R.string.kb),// Kilobytes
        getString(R.string.kib),// Kibibyte
        getString(R.string.mb),// Megabytes
        getString(R.string.mib),// Mebibyte
        getString(R.string.gb),// Gigabytes
        getString(R.string.gib),// Gibibyte
        getString(R.string.tb),// Terabytes
        getString(R.string.tib),// Tebibyte
        getString(R.string.pb),// Petabytes
        getString(R.string.pib),// Pebibyte
        getString(R.string.eb),// Exabytes
        getString(R.string.eib),// Exbibyte
        getString(R.string.zb),// Zetabytes
        getString(R.string.zib),// Zebibyte
        getString(R.string.yb),// Yottabytes
        getString(R.string.yib)// Yobibyte
    };
    fromUnit = (Spinner) findViewById(R.id.fromUnit);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, unitNames);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    fromUnit.setAdapter(adapter);
    // Changing the from unit recomputes the from field from the to field, so the to amount stays
    // put; the new position is written at once with commit.
    fromUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            updateConverted(1);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefPrefix + "u1", pos);
            editor.commit();
        }
 
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    });
    // The default is the position of the gigabyte string, and a stored index past the end of the
    // list falls back to 0.
    int lastFromUnit = prefs.getInt(prefPrefix + "u1",
            Arrays.asList(unitNames).indexOf(getString(R.string.gb)));// Gigabytes
    if (lastFromUnit >= unitNames.length) lastFromUnit = 0;
    fromUnit.setSelection(lastFromUnit);
 
    toUnit = (Spinner) findViewById(R.id.toUnit);
    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, unitNames);
    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    toUnit.setAdapter(adapter2);
    // Changing the to unit recomputes the to field from the from field, so the from amount stays
    // put.
    toUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            updateConverted(2);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefPrefix + "u2", pos);
            editor.commit();
        }
 
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    });
    // The default is the position of the kilobyte string, with the same out-of-range fallback as
    // the from spinner.
    int lastToUnit = prefs.getInt(prefPrefix + "u2",
            Arrays.asList(unitNames).indexOf(getString(R.string.kb)));// Kilobytes
    if (lastToUnit >= unitNames.length) lastToUnit = 0;
    toUnit.setSelection(lastToUnit);
     
    // Typing in the from field fills the to field (mode 2), and typing in the to field fills the
    // from field (mode 1).
    fromWatcher = new TextWatcher() {
        @Override public void afterTextChanged(Editable arg0) { updateConverted(2); }
        @Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    toWatcher = new TextWatcher() {
        @Override public void afterTextChanged(Editable arg0) { updateConverted(1); }
        @Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
     
    fromField = (EditText) findViewById(R.id.fromField);
    // Only digits, '.' and ',' can be typed, so either decimal separator can be entered.
    fromField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
    DecimalInputHelper.applyLocale(fromField, locale);
    fromField.addTextChangedListener(fromWatcher);
    toField = (EditText) findViewById(R.id.toField);
    toField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
    DecimalInputHelper.applyLocale(toField, locale);
    toField.addTextChangedListener(toWatcher);
}
 
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.favorite_menu, menu);
 
    // The favorites list is one string of class simple names separated by newlines; if it was
    // never stored, the icon stays as inflated from the menu.
    SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
    String fav_list_debug = favPref.getString("fav_list_debug", null);
    String className = getClass().getSimpleName();
    if (fav_list_debug != null) {
        List<String> fav_list = Arrays.asList(fav_list_debug.split("\n"));
        if (fav_list.contains(className)) {
            menu.getItem(0).setIcon(R.drawable.showkeyboard);
        } else {
            menu.getItem(0).setIcon(R.drawable.hidekeyboard);
        }
    }
    return true;
}
 
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    // The list is rebuilt without this class if present, or gets it appended after a newline; if
    // nothing is stored it becomes the whole list. Example: "Alpha\nDataStorage" becomes
    // "Alpha\n", which is trimmed to "Alpha".
    case R.id.favorites:
        SharedPreferences favPref = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav_list_debug = favPref.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();
        if (fav_list_debug != null) {
            String[] favStrings = fav_list_debug.split("\n");
            List<String> fav_list = Arrays.asList(favStrings);
            if (fav_list.contains(className)) {
                String fav_list_new="";
                for (int i = 0; i < favStrings.length; i++) {
                    if (!favStrings[i].equals(className))
                        fav_list_new += favStrings[i] + "\n";
                }
                fav_list_debug = fav_list_new;
                Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.hidekeyboard);
            } else {
                fav_list_debug += "\n" + className;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.showkeyboard);
            }
        } else {
            fav_list_debug = className;
            Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            item.setIcon(R.drawable.showkeyboard);
        }
         
        // An empty list becomes null, and putString with null removes the key, so removing the
        // last favorite leaves no stored list.
        if (!fav_list_debug.equals("")) fav_list_debug = fav_list_debug.trim(); else fav_list_debug = null;
        SharedPreferences.Editor editor = favPref.edit();
        editor.putString("fav_list_debug", fav_list_debug);
        editor.commit();
        return true;
    default:
        return super.onOptionsItemSelected(item);
    }
}
 
@Override
public void onResume() {
    // noad_until is a millisecond timestamp, and 0 means none is stored, so the banner shows.
    // Example: a deadline two hours ahead gives remaining 2.0 and hides the banner; once it
    // passes, remaining goes negative and the banner returns.
    SharedPreferences previouslyEncryptedPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
    long no_ad_until=previouslyEncryptedPrefs.getLong("noad_until", 0);
    if (no_ad_until!=0)
    {
        double remaining=(no_ad_until-System.currentTimeMillis())/(3600.0*1000.0);
        if (remaining<0.0)
            findViewById(R.id.banner).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.banner).setVisibility(View.GONE);
    } else
        findViewById(R.id.banner).setVisibility(View.VISIBLE);
    super.onResume();
}
 
/**
 * Mode 1 writes fromField from toField's text, and mode 2 writes toField from fromField's text;
 * any other value changes nothing.
 */
public void updateConverted(int activeField) {
     
    // Bits per unit. Decimal units are 8 times a power of 1000, and binary units are 2^(10k+3)
    // because a byte is 2^3 bits; for example a mebibyte is 2^20 bytes × 8 = 2^23. Doubles hold
    // even the largest factors in range.
    double[] value = new double[]{
            1,// Bit
            8,// Byte
            8d * 1000,// Kilobytes
            8d * 1024,// Kibibyte
            8d * 1000 * 1000,// Megabytes
            Math.pow(2, 23),// Mebibyte
            8d * 1000 * 1000 * 1000,// Gigabytes
            Math.pow(2, 33),// Gibibyte
            8d * 1000 * 1000 * 1000 * 1000,// Terabytes
            Math.pow(2, 43),// Tebibyte
            8d * 1000 * 1000 * 1000 * 1000 * 1000,// Petabytes
            Math.pow(2, 53),// Pebibyte
            8d * 1000 * 1000 * 1000 * 1000 * 1000 * 1000,// Exabytes
            Math.pow(2, 63),// Exbibyte
            8d * 1000 * 1000 * 1000 * 1000 * 1000 * 1000 * 1000,// Zetabytes
            Math.pow(2, 73),// Zebibyte
            8d * 1000 * 1000 * 1000 * 1000 * 1000 * 1000 * 1000 * 1000,// Yottabytes
            Math.pow(2, 83)// Yobibyte
    };
     
    if (activeField == 1) {
        // If parsing throws NumberFormatException, lastValue is null and the from field is cleared
        // instead of filled.
        try { lastValue = formatter.parse(toField.getText().toString()).doubleValue(); } catch (NumberFormatException e) { lastValue = null; }
        if (lastValue != null) {
            // Source amount times bits per source unit, divided by bits per target unit.
            double dVal = lastValue * value[toUnit.getSelectedItemPosition()]
                    / value[fromUnit.getSelectedItemPosition()];
            dVal = HtmlHelper.round(dVal); 
            // The watcher is detached during setText; otherwise the write would fire it, recompute
            // the other field, and the two fields would keep triggering each other.
            fromField.removeTextChangedListener(fromWatcher);
            // The '.' in the rounded, formatted value is swapped for the decimal separator of the
            // locale chosen in onCreate.
            String strVal = HtmlHelper.format(dVal).replace('.', formatter.decimalSeparator);
            fromField.setText(strVal);
            fromField.addTextChangedListener(fromWatcher);
        } else {
            // Clearing uses the same detach, so the empty text does not start a conversion back.
            fromField.removeTextChangedListener(fromWatcher);
            fromField.setText("");
            fromField.addTextChangedListener(fromWatcher);
        }
    } else if (activeField == 2) {
        // Mirror of mode 1: the from field is read and the to field is written.
        try { lastValue = formatter.parse(fromField.getText().toString()).doubleValue(); } catch (NumberFormatException e) { lastValue = null; }
        if (lastValue != null) {
            // Example: 1 in gigabytes to kilobytes gives 1 × 8,000,000,000 / 8,000 = 1,000,000.
            double dVal = lastValue * value[fromUnit.getSelectedItemPosition()]
                    / value[toUnit.getSelectedItemPosition()];
            dVal = HtmlHelper.round(dVal);
            toField.removeTextChangedListener(toWatcher);
            String strVal = HtmlHelper.format(dVal).replace('.', formatter.decimalSeparator);
            toField.setText(strVal);
            toField.addTextChangedListener(toWatcher);
        } else {
            toField.removeTextChangedListener(toWatcher);
            toField.setText("");
            toField.addTextChangedListener(toWatcher);
        }
    }
}
}
