/*
 * Converts one whole number between decimal, binary, octal and hexadecimal inside an Android
 * activity. A spinner picks which of four input fields is visible. Each field's text watcher
 * parses its text in its own radix into the shared value field and then calls updateFields, which
 * prints that value in all four bases. Switching the spinner writes the current value into the
 * newly shown field, and that field's watcher parses it again. The chosen base, the favorite
 * status and the ad-free deadline are kept in SharedPreferences, and onResume shows or hides the
 * ad banner based on that deadline.
 */
package com.bribevan.allinone;

import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Locale;

public class BaseConverter extends AppCompatActivity {

    /**
     * The "convPref" store keeps the last chosen spinner position under "base", so the screen
     * reopens on the same base.
     */
    SharedPreferences preferences;
    Spinner baseSpinner;
    ThemeColors themeManager;
    NumberFormatter numberFormatter;
    TextView resultView;
    /**
     * Holds the number currently displayed. Whichever input watcher fired last writes it, and
     * updateFields reads it. It is set to 0 when the active field is empty or holds only "-".
     */
    long value;
    EditText decimalInput, binaryInput, octalInput, hexInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and number-format choices are stored as strings in the app's default preferences,
        // so the switches compare against "0", "1" and "2".
        SharedPreferences mainPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defFormatter = mainPref.getString("format","0");
        switch (defFormatter){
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
        String defTheme = mainPref.getString("theme", "0");
        // setTheme runs before setContentView so that the inflated views use the chosen theme. Any
        // theme value other than "1" falls back to the classic style.
        switch (defTheme){
            case "0":
                themeManager = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(2131820761);
                break;
            case "1":
                themeManager = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(2131820759);
                break;
            default:
                themeManager = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(2131820761);
                break;
        }

        preferences = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(2131492897);

        // Only the ad request is made here; whether the banner is visible is decided on every
        // onResume.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder()
                .setContentUrl("http://calculator.example/base-converter/")
                .build());

        // The order of these four labels fixes the spinner positions used by the switch below: 0
        // shows the decimal field, 1 the binary field, 2 the octal field and 3 the hex field.
        final String[] baseArray = {getString(2131755242),getString(2131755241),getString(2131755244),getString(2131755243)};
        Spinner base = (Spinner) findViewById(R.id.base_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(BaseConverter.this, android.R.layout.simple_spinner_item, baseArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        base.setAdapter(dataAdapter);
        base.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only the input field for the selected base is shown
                switch(arg2){
                    case 0:
                        findViewById(R.id.deci_num).setVisibility(View.VISIBLE);
                        findViewById(R.id.bin_num).setVisibility(View.GONE);
                        findViewById(R.id.oct_num).setVisibility(View.GONE);
                        findViewById(R.id.hex_num).setVisibility(View.GONE);
                        break;
                    case 1:
                        findViewById(R.id.bin_num).setVisibility(View.VISIBLE);
                        findViewById(R.id.deci_num).setVisibility(View.GONE);
                        findViewById(R.id.oct_num).setVisibility(View.GONE);
                        findViewById(R.id.hex_num).setVisibility(View.GONE);
                        break;
                    case 2:
                        findViewById(R.id.oct_num).setVisibility(View.VISIBLE);
                        findViewById(R.id.deci_num).setVisibility(View.GONE);
                        findViewById(R.id.bin_num).setVisibility(View.GONE);
                        findViewById(R.id.hex_num).setVisibility(View.GONE);
                        break;
                    case 3:
                        findViewById(R.id.hex_num).setVisibility(View.VISIBLE);
                        findViewById(R.id.deci_num).setVisibility(View.GONE);
                        findViewById(R.id.bin_num).setVisibility(View.GONE);
                        findViewById(R.id.oct_num).setVisibility(View.GONE);
                        break;
                }
                // Argument 1 makes updateFields copy a positive value into the newly visible field
                // in that field's base. For example, with value 10 and a switch to position 1, the
                // binary field becomes "1010". That setText fires the binary watcher, which parses
                // 10 back and refreshes the results.
                updateFields(1);
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes the position synchronously. setSelection below reads it back on
                // the next start.
                editor.putInt("base", arg2);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Restores the base saved by the listener above, defaulting to position 0 (decimal) when
        // nothing has been stored yet.
        base.setSelection(preferences.getInt("base", 0));

        decimalInput = (EditText) findViewById(R.id.deci_num);
        decimalInput.addTextChangedListener(new TextWatcher() {
            // onTextChanged sets these to where the latest edit began and how many characters it
            // inserted, so afterTextChanged can remove exactly those characters.
            int editStart, editCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                editStart = start;
                editCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and a lone minus sign count as 0 instead of being parsed. This lets
                // the user start a negative number without the "-" being deleted at once.
                if (s.toString().length() > 0 && !s.toString().equals("-")) {
                    try {
                        value = Long.parseLong(decimalInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        // Drop the just entered characters that made the input invalid
                        decimalInput.removeTextChangedListener(this);
                        // Only the characters just entered are dropped. For example, a "2" typed
                        // into "10" is removed again. A decimal entry one past Long.MAX_VALUE
                        // loses the digit just typed the same way.
                        s.delete(editStart, Math.min(editStart + editCount, s.length()));
                        decimalInput.addTextChangedListener(this);
                        // The text left after the deletion is parsed again, so value matches what
                        // remains visible. An emptied field, or one reduced to "-", yields 0.
                        value = (s.length() > 0 && !s.toString().equals("-")) ? Long.parseLong(s.toString()) : 0;
                    }
                } else {
                    value = 0;
                }
                // Argument 0 refreshes only the result views. The input field itself is not
                // rewritten, since setting its text would fire this watcher again.
                updateFields(0);
            }
        });
        binaryInput = (EditText) findViewById(R.id.bin_num);
        binaryInput.addTextChangedListener(new TextWatcher() {
            int editStart, editCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                editStart = start;
                editCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && !s.toString().equals("-")) {
                    try {
                        // Radix 2 accepts only 0, 1 and a leading sign. For example, "-101" gives
                        // -5, and any other digit typed is trimmed off again by the catch block.
                        value = Long.parseLong(binaryInput.getText().toString(), 2);
                    } catch (NumberFormatException nfe) {
                        // The watcher detaches during the delete because the deletion itself
                        // changes the text and would otherwise re-enter afterTextChanged on this
                        // same listener.
                        binaryInput.removeTextChangedListener(this);
                        s.delete(editStart, Math.min(editStart + editCount, s.length()));
                        binaryInput.addTextChangedListener(this);
                        value = (s.length() > 0 && !s.toString().equals("-")) ? Long.parseLong(s.toString(), 2) : 0;
                    }
                } else {
                    value = 0;
                }
                updateFields(0);
            }
        });
        octalInput = (EditText) findViewById(R.id.oct_num);
        octalInput.addTextChangedListener(new TextWatcher() {
            int editStart, editCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                editStart = start;
                editCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && !s.toString().equals("-")) {
                    try {
                        // Radix 8 rejects the digits 8 and 9. For example, "17" gives 15, while
                        // typing "8" after it is trimmed back to "17".
                        value = Long.parseLong(octalInput.getText().toString(), 8);
                    } catch (NumberFormatException nfe) {
                        octalInput.removeTextChangedListener(this);
                        s.delete(editStart, Math.min(editStart + editCount, s.length()));
                        octalInput.addTextChangedListener(this);
                        value = (s.length() > 0 && !s.toString().equals("-")) ? Long.parseLong(s.toString(), 8) : 0;
                    }
                } else {
                    value = 0;
                }
                updateFields(0);
            }
        });
        hexInput = (EditText) findViewById(R.id.hex_num);
        hexInput.addTextChangedListener(new TextWatcher() {
            int editStart, editCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                editStart = start;
                editCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && !s.toString().equals("-")) {
                    try {
                        // Hex is read through Long.decode with a "0x" prefix. A sign after that
                        // prefix is rejected, so typing "-1" fails and is trimmed back to "-".
                        // Values above 7fffffffffffffff overflow and lose the digit just typed.
                        value = Long.decode("0x" + hexInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        hexInput.removeTextChangedListener(this);
                        s.delete(editStart, Math.min(editStart + editCount, s.length()));
                        hexInput.addTextChangedListener(this);
                        // The remaining hex text gets the same "0x" prefix before decoding. For
                        // example, "ff" becomes "0xff", which is 255.
                        value = (s.length() > 0 && !s.toString().equals("-")) ? Long.decode("0x" + s) : 0;
                    }
                } else {
                    value = 0;
                }
                updateFields(0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first item of the inflated menu is the favorite toggle whose icon is chosen below.
        getMenuInflater().inflate(2131558402, menu);
        SharedPreferences preferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Favorites are one newline-separated string of activity simple names, shared through the
        // "favorites" store. This screen is listed under its class name, "BaseConverter".
        String favList = preferences.getString("fav_list_debug", null);
        String activityName = getClass().getSimpleName();
        // With no stored list, the first item keeps the icon it got from the inflated menu.
        if (favList != null) {
            if (Arrays.asList(favList.split("\n")).contains(activityName))
                menu.getItem(0).setIcon(2131230810);
            else
                menu.getItem(0).setIcon(2131230809);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_fav) {
            SharedPreferences preferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = preferences.getString("fav_list_debug", null);
            String activityName = getClass().getSimpleName();
            if (favList != null) {
                String[] listOfFav = favList.split("\n");
                if (Arrays.asList(listOfFav).contains(activityName)) {
                    // Removal rebuilds the list from every other entry, each followed by a
                    // newline. For example, "A\nBaseConverter\nC" becomes "A\nC\n", and the trim
                    // below turns that into "A\nC".
                    String enteredFav = "";
                    for (int i = 0; i < listOfFav.length; i++) {
                        if (!listOfFav[i].equals(activityName))
                            enteredFav += listOfFav[i] + "\n";
                    }
                    favList = enteredFav;
                    Toast.makeText(getApplicationContext(),
                            getString(2131755603),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(2131230809);
                } else {
                    // Adding appends the name after a newline. For example, "A" becomes
                    // "A\nBaseConverter".
                    favList += "\n" + activityName;
                    Toast.makeText(getApplicationContext(),
                            getString(2131755039),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(2131230810);
                }
            } else {
                favList = activityName;
                Toast.makeText(getApplicationContext(),
                        getString(2131755039),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(2131230810);
            }
            String trimFav;
            // An emptied list is stored as null. Passing null to putString removes the key, so the
            // next read returns null and the else branch above starts a fresh list.
            if (!favList.equals(""))
                trimFav = favList.trim();
            else
                trimFav = null;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("fav_list_debug", trimFav);
            editor.commit();
            return true;
        }
        // Items other than the favorite toggle are handled by the AppCompatActivity default.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences permanentPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // "noad_until" holds an epoch time in milliseconds until which ads stay hidden. 0 means no
        // deadline has been stored.
        long timeInHour = permanentPref.getLong("noad_until", 0);
        if (timeInHour != 0) {
            // Milliseconds are converted to hours, but only the sign is tested. For example, a
            // deadline 7,200,000 ms ahead gives 2.0 and hides the banner, while any past deadline
            // gives a negative value and shows it.
            double hourdiff = ((double) (timeInHour - System.currentTimeMillis())) / 3.6e6;
            if (hourdiff < 0.0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }


    public void updateFields(int spinner){
        // The spinner is looked up again on every call and stored in the field, so its current
        // position is read fresh each time.
        baseSpinner = (Spinner) findViewById(R.id.base_spinner);
        if (spinner == 1) {
            // A value of 0 or below is not copied into the newly shown field, which keeps its
            // previous text. The result views below still show the shared value.
            if (value > 0) {
                switch (baseSpinner.getSelectedItemPosition()) {
                    case 0:
                        decimalInput.setText(Long.toString(value));
                        break;
                    case 1:
                        binaryInput.setText(Long.toString(value, 2));
                        break;
                    case 2:
                        octalInput.setText(Long.toString(value, 8));
                        break;
                    case 3:
                        hexInput.setText(Long.toString(value, 16));
                        break;
                    default:
                        break;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            // The four result views are found by resource name, "res0" to "res3", at run time. For
            // example, value 255 shows "255", "11111111", "377" and "ff", and -5 shows "-5",
            // "-101", "-5" and "-5", because Long.toString keeps the minus sign instead of using
            // two's complement.
            resultView = (TextView) findViewById(getResources().getIdentifier("res"+i, "id",getPackageName()));
            if (i == 0) {
                resultView.setText(Long.toString(value));
            }
            else if(i == 1){
                resultView.setText(Long.toString(value, 2));
            }
            else if (i == 2) {
                resultView.setText(Long.toString(value, 8));
            }
            else if (i == 3) {
                resultView.setText(Long.toString(value, 16));
            }
        }
    }

}
