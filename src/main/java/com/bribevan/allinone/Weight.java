/*
 * Converts a weight between two units chosen in two spinners, in both directions, where the unit
 * at index 2 is split into a whole-number field and a second field for the remainder counted in
 * fourteenths. Each side has a single-value field and a two-field pair in separate layouts, and
 * each spinner's listener shows one layout and hides the other depending on whether position 2 is
 * chosen. convertUnit reads the active fields of the source side, scales by a factor table in
 * unitNames order, and writes to the active fields of the other side with that side's watcher
 * detached. Spinner positions are kept in "convPref" under "weight_i_" keys, favorites are a
 * newline-separated list of class names, and onResume shows or hides ads by a stored deadline.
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

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;

public class Weight extends AppCompatActivity {
    /**
     * Prefix for the keys holding each spinner's position, giving "weight_i_u1" and "weight_i_u2"
     * in convPrefs.
     */
    String prefKeyPrefix = "weight_i_";
    /**
     * Shared by primaryInput, firstStoneInput and firstPoundInput: an edit in any of them runs
     * convertUnit(2).
     */
    TextWatcher inputWatcher;
    Spinner fromUnitSpinner;
    /**
     * Remainder part of the index-2 unit on the second side, read as fourteenths of a whole unit;
     * paired with secondStoneInput.
     */
    EditText secondPoundInput;
    Spinner toUnitSpinner;
    SharedPreferences convPrefs;
    /**
     * Latest parsed source value, boxed so null marks a failed parse; for index 2 it holds whole +
     * remainder ÷ 14.
     */
    Double parsedValue;
    /**
     * Single-value field of the second side, used whenever the target spinner is not at index 2.
     */
    EditText secondaryInput;
    /**
     * Single-value field of the first side, used whenever the source spinner is not at index 2.
     */
    EditText primaryInput;
    /**
     * Shared by secondaryInput, secondStoneInput and secondPoundInput: an edit in any of them runs
     * convertUnit(1).
     */
    TextWatcher outputWatcher;
    /**
     * Whole-number part of the index-2 unit on the first side; its key listener allows digits
     * only.
     */
    EditText firstStoneInput;
    EditText secondStoneInput;
    /**
     * Remainder part on the first side, counted in fourteenths; decimals are allowed here.
     */
    EditText firstPoundInput;
    /**
     * 14 labels whose positions pair with unitValue in convertUnit; index 2 is the compound unit
     * handled by the two-field pairs.
     */
    String[] unitNames;
    ThemeColors themeHelper;
    NumberFormatter numberParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ---- number format and theme ----
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts as the device locale, so an unrecognized "format" value keeps it.
        Locale appLocale = Locale.getDefault();
        String localeOption = appPrefs.getString("format", "0");
        switch (localeOption) {
            case "0":
                appLocale = Locale.getDefault();
                break;
            case "1":
                appLocale = new Locale("en", "in");
                break;
            case "2":
                appLocale = Locale.US;
                break;
            default:
                break;
        }
        numberParser = new NumberFormatter(appLocale);

        String themeChoice = appPrefs.getString("theme", "0");
        // "1" falls through into "3" and gets the dark style; "0", "2" and any other value get the
        // classic style.
        switch (themeChoice) {
            case "0":
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                // The theme is set before setContentView so inflation uses it.
                setTheme(2131820761);
                break;
            case "1":

            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(2131820759);
                break;
        }
        convPrefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(2131492957);
        // Load ad banner
        AdBannerLoader adHelper = new AdBannerLoader(this, (FrameLayout)findViewById(R.id.adLayout));
        adHelper.load();

        // Index 2 joins two labels with " - ", so its text differs from index 1 and indexOf on the
        // plain label finds index 1, not 2.
        unitNames = new String[]{getString(2131755429), getString(2131755430),
                getString(2131755435) + " - " + getString(2131755430),
                getString(2131755432), getString(2131755431), getString(2131755426),
                getString(2131755428), getString(2131755427), getString(2131755433),
                getString(2131755435), getString(2131755434), getString(2131755438),
                getString(2131755436), getString(2131755437)};

        // Weight unit spinner - from

        fromUnitSpinner = findViewById(R.id.unitSpinner1);
        ArrayAdapter adapterOne = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitNames);
        adapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromUnitSpinner.setAdapter(adapterOne);
        fromUnitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentUnit, View viewUnit, int positionUnit, long idUnit) {
                // Position 2 hides inputLayout2 and shows inputLayout3, and any other position
                // does the reverse, so only one field set of the first side is visible.
                if (positionUnit == 2) {
                    findViewById(R.id.inputLayout2).setVisibility(View.GONE);
                    findViewById(R.id.inputLayout3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.inputLayout3).setVisibility(View.GONE);
                    findViewById(R.id.inputLayout2).setVisibility(View.VISIBLE);
                }
                // Recomputes the first side from the second after a source-unit change; this runs
                // after the layout switch, so the newly visible fields receive the result.
                convertUnit(1);
                SharedPreferences.Editor editPref = convPrefs.edit();
                editPref.putInt(prefKeyPrefix + "u1", positionUnit);
                // commit writes synchronously, so the position is stored before the callback
                // returns.
                editPref.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // retrieve saved value
        int savedFromIndex = convPrefs.getInt(prefKeyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(2131755430)));
        // Default source is the first match of that label in unitNames, index 1; a stored index at
        // or past the list length falls back to 0.
        if (savedFromIndex >= unitNames.length) {
            savedFromIndex = 0;
        }
        fromUnitSpinner.setSelection(savedFromIndex);

        // Weight unit spinner - to
        toUnitSpinner = findViewById(R.id.unitSpinner2);
        ArrayAdapter adapterTwo = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitNames);
        adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toUnitSpinner.setAdapter(adapterTwo);
        toUnitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentUnit, View viewUnit, int positionUnit, long idUnit) {
                // Same switch for the second side with inputLayout4 and inputLayout5, driven by
                // the target spinner.
                if (positionUnit == 2) {
                    findViewById(R.id.inputLayout4).setVisibility(View.GONE);
                    findViewById(R.id.inputLayout5).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.inputLayout5).setVisibility(View.GONE);
                    findViewById(R.id.inputLayout4).setVisibility(View.VISIBLE);
                }
                // A target-unit change refills the second side from the first.
                convertUnit(2);
                SharedPreferences.Editor editPref = convPrefs.edit();
                editPref.putInt(prefKeyPrefix + "u2", positionUnit);
                editPref.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // retrieve saved value
        int savedToIndex = convPrefs.getInt(prefKeyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(2131755429)));
        // Default target is index 0; out-of-range stored values also fall back to 0.
        if (savedToIndex >= unitNames.length) {
            savedToIndex = 0;
        }
        toUnitSpinner.setSelection(savedToIndex);

        this.inputWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Edits in any first-side field convert into the second side.
                convertUnit(2);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

        };
        this.outputWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Edits in any second-side field convert back into the first side.
                convertUnit(1);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

        };

        primaryInput = findViewById(R.id.input1);
        // Digits plus both '.' and ',' are accepted so either decimal-separator convention can be
        // typed.
        primaryInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(primaryInput, appLocale);
        primaryInput.addTextChangedListener(this.inputWatcher);
        secondaryInput = findViewById(R.id.result1);

        secondaryInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(secondaryInput, appLocale);
        secondaryInput.addTextChangedListener(this.outputWatcher);
        firstStoneInput = findViewById(R.id.input2);
        firstPoundInput = findViewById(R.id.input3);
        // The whole-number field has no separator characters, so it takes only integers.
        firstStoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(firstStoneInput, appLocale);
        firstStoneInput.addTextChangedListener(this.inputWatcher);
        firstPoundInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(firstPoundInput, appLocale);
        // All three first-side fields share inputWatcher, so convertUnit must detach it from
        // whichever of them it writes.
        firstPoundInput.addTextChangedListener(this.inputWatcher);
        secondStoneInput = findViewById(R.id.result2);
        secondPoundInput = findViewById(R.id.result3);
        // The second side's whole-number field is restricted to digits in the same way.
        secondStoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(secondStoneInput, appLocale);
        secondStoneInput.addTextChangedListener(this.outputWatcher);
        secondPoundInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(secondPoundInput, appLocale);
        // The second side's fields also share outputWatcher, which convertUnit detaches from the
        // fields it writes.
        secondPoundInput.addTextChangedListener(this.outputWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131558402, menu);
        String storedFavString;
        String currentClassName;
        String[] existingFavorites;
        // Favorites are one newline-separated string of simple class names under "fav_list_debug";
        // item 0's icon shows whether this class is listed.
        SharedPreferences favPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        storedFavString = favPreferences.getString("fav_list_debug", null);
        currentClassName = (this.getClass()).getSimpleName();
        // A null list leaves the icon from the menu resource as it is.
        if (storedFavString != null) {
            existingFavorites = storedFavString.split("\n");
            if (Arrays.asList(existingFavorites).contains(currentClassName)) {
                menu.getItem(0).setIcon(2131230810);
            } else
                menu.getItem(0).setIcon(2131230809);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences favPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);

            String storedFavString = favPreferences.getString("fav_list_debug", null);
            String currentClassName = (this.getClass()).getSimpleName();
            String[] existingFavorites;
            String updatedFavorites;
            if (storedFavString != null) {
                existingFavorites = storedFavString.split("\n");
                // Removing: every other entry is kept with a trailing newline, e.g. "A\nWeight\nB"
                // becomes "A\nB\n" before trimming.
                if (Arrays.asList(existingFavorites).contains(currentClassName)) {
                    updatedFavorites = "";
                    for (int iterFav = 0; iterFav < existingFavorites.length; iterFav++) {
                        if (!existingFavorites[iterFav].equals(currentClassName)) {
                            updatedFavorites += existingFavorites[iterFav] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(2131755603), Toast.LENGTH_SHORT).show();
                    item.setIcon(2131230809);
                } else {
                    // Adding to an existing list appends after a newline, e.g. "A" becomes
                    // "A\nWeight".
                    updatedFavorites = storedFavString + "\n" + currentClassName;
                    Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
                    item.setIcon(2131230810);

                }
            } else {
                // No list stored yet, so this name alone becomes the list.
                updatedFavorites = currentClassName;
                Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
                item.setIcon(2131230810);
            }

            // An empty result is stored as null, which removes the key; otherwise trim drops the
            // trailing newline from the removal loop.
            if (updatedFavorites.equals("")) {
                updatedFavorites = null;
            } else {
                updatedFavorites = updatedFavorites.trim();
            }

            SharedPreferences.Editor editFavPref = favPreferences.edit();
            editFavPref.putString("fav_list_debug", updatedFavorites);
            editFavPref.commit();
            return true;
        } else
            return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        // Load ads only if the user hasnt already enabled removing ads
        SharedPreferences savedPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // 0 means no no-ad deadline was stored, so ads are shown.
        long storedAdPref = savedPrefs.getLong("noad_until", 0);
        if (storedAdPref == 0) {
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        } else {
            // Hours left until the deadline; a negative value means it has passed and ads return,
            // while exactly 0 still hides them.
            double timeTillAdEnd = ((storedAdPref - System.currentTimeMillis()) / (1000.0 * 60 * 60));
            if (timeTillAdEnd < 0) {
                findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adLayout).setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    /**
     * Converts the value of one side into the unit of the other, using a factor
     * per unit relative to the first entry of the unit list. The unit at index 2
     * is entered and shown as two fields, whole units and a remainder in fourteenths.
     *
     * @param which 1 to fill the first side from the second, 2 to fill the second side from the first
     */
    public void convertUnit(int which) {
        // Factors relative to index 0; value × unitValue[a] ÷ unitValue[b] converts from unit a to
        // unit b. Indexes 2 and 9 share 6.35029318, so they convert 1:1 and differ only in how
        // index 2 is split for display. Example: 28 at index 1 into index 2 gives 28 × 0.45359237
        // ÷ 6.35029318 = 2.0.
        double[] unitValue = {1, 0.45359237, 6.35029318, 0.000000001, 0.000001,
                0.0002, 0.00006479891, 0.001, 0.028349523125, 6.35029318,
                14.5939029, 907.18474, 1000, 1016.0469088};

        if (which == 1) {
            // Checks to see if the unit selected is pounds and stones
            if (toUnitSpinner.getSelectedItemPosition() == 2) {
                // Index-2 source on the second side: the value is whole + remainder ÷ 14, e.g. 10
                // and 7 give 10.5.
                try {
                    parsedValue = Double.valueOf(numberParser.parse(secondStoneInput.getText().toString()).doubleValue());
                } catch (NumberFormatException nfe) {
                    parsedValue = null;
                }

                try {
                    // If the whole part failed to parse, the remainder alone is used, e.g. 7 gives
                    // 0.5.
                    if (parsedValue == null) {
                        parsedValue = Double.valueOf(numberParser.parse(secondPoundInput.getText()
                                .toString()).doubleValue() / 14.0);
                    } else {
                        parsedValue = Double.valueOf(parsedValue.doubleValue() + (numberParser.parse(secondPoundInput.getText()
                                .toString()).doubleValue() / 14.0));
                    }
                } catch (NumberFormatException nfe1) {
                    // A failing remainder parse leaves parsedValue as it was: the whole part
                    // alone, or null if both parts failed.
                    if (parsedValue == null) {
                        parsedValue = null;
                    }
                }
            } else {
                try {
                    // Any other target unit is read from the single second-side field.
                    parsedValue = Double.valueOf(numberParser.parse(secondaryInput.getText().toString()).doubleValue());
                } catch (NumberFormatException nfe1) {
                    parsedValue = null;
                }
            }
            if (parsedValue != null) {
                // Direction 1: the second side is in the target unit, so the ratio is to-factor
                // over from-factor.
                double weightConversion = (parsedValue * unitValue[toUnitSpinner.getSelectedItemPosition()]
                        / unitValue[fromUnitSpinner.getSelectedItemPosition()]);
                weightConversion = util.HtmlHelper.round(weightConversion);

                // Index-2 result: whole part and fourteenths are written to the two first-side
                // fields instead of the single one.
                if (fromUnitSpinner.getSelectedItemPosition() == 2) {
                    // The whole part is the floor; the fraction × 14 is floored into the remainder
                    // and rounded up when the dropped part is at least 0.5. Example: 1.5 gives 1
                    // and 7; 1.98 gives 13.72, which rounds up to 14.
                    double stoneConversion = Math.floor(weightConversion);
                    double poundConversion = Math.floor((weightConversion - Math.floor(weightConversion)) * 14);
                    if (((((weightConversion - Math.floor(weightConversion)) * 14) - Math.floor(
                            (weightConversion - Math.floor(weightConversion)) * 14)) * 100) >= 50) {
                        poundConversion++;
                        // Rounding up can reach 14, which carries into the whole part: 1.98
                        // becomes 2 and 0.
                        if (poundConversion >= 14) {
                            stoneConversion++;
                            poundConversion = 0;
                        }
                    }
                    // Both first-side fields are detached because each setText would otherwise run
                    // convertUnit(2) and rewrite the second side mid-update.
                    firstStoneInput.removeTextChangedListener(inputWatcher);
                    firstPoundInput.removeTextChangedListener(inputWatcher);
                    String stoneStr = util.HtmlHelper.format(stoneConversion);
                    firstStoneInput.setText(stoneStr);
                    String poundStr = util.HtmlHelper.format(poundConversion).replace('.',
                            numberParser.decimalSeparator);
                    firstPoundInput.setText(poundStr);

                    firstStoneInput.addTextChangedListener(inputWatcher);
                    firstPoundInput.addTextChangedListener(inputWatcher);
                } else {
                    // Single-value result, localized by swapping '.' for the chosen separator.
                    primaryInput.removeTextChangedListener(inputWatcher);
                    String weight = util.HtmlHelper.format(weightConversion);
                    String localizedWeight = weight.replace('.', numberParser.decimalSeparator);
                    primaryInput.setText(localizedWeight);
                    primaryInput.addTextChangedListener(inputWatcher);
                }
            } else {
                // A failed parse clears whichever first-side fields are active, again with the
                // watcher detached.
                if (fromUnitSpinner.getSelectedItemPosition() == 2) {
                    firstStoneInput.removeTextChangedListener(inputWatcher);
                    firstPoundInput.removeTextChangedListener(inputWatcher);
                    firstStoneInput.setText("");
                    firstPoundInput.setText("");
                    firstStoneInput.addTextChangedListener(inputWatcher);
                    firstPoundInput.addTextChangedListener(inputWatcher);
                } else {
                    primaryInput.removeTextChangedListener(inputWatcher);
                    primaryInput.setText("");
                    primaryInput.addTextChangedListener(inputWatcher);
                }
            }
        } else if (which == 2) {
            // Direction 2 mirrors direction 1: an index-2 source is read from the first-side pair
            // as whole + remainder ÷ 14.
            if (fromUnitSpinner.getSelectedItemPosition() == 2) {
                try {
                    parsedValue = Double.valueOf(numberParser.parse(firstStoneInput.getText().toString()).doubleValue());
                } catch (NumberFormatException nfe) {
                    parsedValue = null;
                }

                // As in direction 1, a failed whole part leaves the remainder ÷ 14, and a failed
                // remainder leaves the whole part or null.
                try {
                    if (parsedValue == null) {
                        parsedValue = Double.valueOf(numberParser.parse(firstPoundInput.getText()
                                .toString()).doubleValue() / 14.0);
                    } else {
                        parsedValue = Double.valueOf(parsedValue.doubleValue() + (numberParser.parse(firstPoundInput.getText()
                                .toString()).doubleValue() / 14.0));
                    }
                } catch (NumberFormatException nfe1) {
                    if (parsedValue == null) {
                        parsedValue = null;
                    }
                }
            } else {
                try {
                    // Any other source unit is read from the single first-side field.
                    parsedValue = Double.valueOf(numberParser.parse(primaryInput.getText().toString()).doubleValue());
                } catch (NumberFormatException nfe1) {
                    parsedValue = null;
                }
            }
            if (parsedValue != null) {
                // Inverse ratio: from-factor over to-factor, e.g. 2.0 at index 2 into index 1
                // gives 2 × 6.35029318 ÷ 0.45359237 = 28.
                double weightConversion = (parsedValue * unitValue[fromUnitSpinner.getSelectedItemPosition()]
                        / unitValue[toUnitSpinner.getSelectedItemPosition()]);
                weightConversion = util.HtmlHelper.round(weightConversion);

                // Index-2 target: the same floor, round-up and carry rules as direction 1 split
                // the result into the second-side pair.
                if (toUnitSpinner.getSelectedItemPosition() == 2) {
                    double stoneConversion = Math.floor(weightConversion);
                    double poundConversion = Math.floor((weightConversion - Math.floor(weightConversion)) * 14);
                    if (((((weightConversion - Math.floor(weightConversion)) * 14) - Math.floor(
                            (weightConversion - Math.floor(weightConversion)) * 14)) * 100) >= 50) {
                        poundConversion++;
                        if (poundConversion >= 14) {
                            stoneConversion++;
                            poundConversion = 0;
                        }
                    }
                    // Detaching outputWatcher from both fields keeps these writes from running
                    // convertUnit(1) back into the first side.
                    secondStoneInput.removeTextChangedListener(outputWatcher);
                    secondPoundInput.removeTextChangedListener(outputWatcher);
                    String stoneStr = util.HtmlHelper.format(stoneConversion);
                    secondStoneInput.setText(stoneStr);
                    String poundStr = util.HtmlHelper.format(poundConversion).replace('.',
                            numberParser.decimalSeparator);
                    secondPoundInput.setText(poundStr);

                    secondStoneInput.addTextChangedListener(outputWatcher);
                    secondPoundInput.addTextChangedListener(outputWatcher);
                } else {
                    // Single-value target with the separator localized.
                    secondaryInput.removeTextChangedListener(outputWatcher);
                    String weight = util.HtmlHelper.format(weightConversion);
                    String localizedWeight = weight.replace('.', numberParser.decimalSeparator);
                    secondaryInput.setText(localizedWeight);
                    secondaryInput.addTextChangedListener(outputWatcher);
                }
            } else {
                // Failed or missing input clears the active second-side fields.
                if (toUnitSpinner.getSelectedItemPosition() == 2) {
                    secondStoneInput.removeTextChangedListener(outputWatcher);
                    secondPoundInput.removeTextChangedListener(outputWatcher);
                    secondStoneInput.setText("");
                    secondPoundInput.setText("");
                    secondStoneInput.addTextChangedListener(outputWatcher);
                    secondPoundInput.addTextChangedListener(outputWatcher);
                } else {
                    secondaryInput.removeTextChangedListener(outputWatcher);
                    secondaryInput.setText("");
                    secondaryInput.addTextChangedListener(outputWatcher);
                }
            }
        }
    }
}
