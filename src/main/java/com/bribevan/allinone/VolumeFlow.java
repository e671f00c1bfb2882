/*
 * Converts a volume-flow value between two units picked in two spinners, in both directions: an
 * edit in the first field fills the second, and an edit in the second fills the first. onCreate
 * reads the number-format and theme preferences, builds the unit list, restores each spinner's
 * last position from the "convPref" store and attaches text watchers that call convertUnit.
 * convertUnit scales by a factor table whose order must match the unit list, and detaches the
 * target field's watcher while writing so the write does not start a reverse conversion. The
 * options menu adds or removes this screen's class name in a newline-separated favorites list, and
 * onResume hides the ad layout while a stored no-ad deadline is still ahead.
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

public class VolumeFlow extends AppCompatActivity {
    /**
     * Prefix for the keys holding each spinner's position in convPrefs, giving "flow_i_u1" and
     * "flow_i_u2", so these positions stay apart from other entries in the same store.
     */
    String prefKeyPrefix = "flow_i_";
    /**
     * Listens on the first field and calls convertUnit(2) to refill the second field; it is
     * removed and re-added around every programmatic write to the first field.
     */
    TextWatcher inputWatcher;
    Spinner fromUnitSpinner;
    EditText convertedInput;
    Spinner toUnitSpinner;
    SharedPreferences convPrefs;
    /**
     * Result of the latest parse, boxed so that null can mark input that failed to parse; each
     * convertUnit call overwrites it.
     */
    Double parsedValue;
    /**
     * Built for the locale chosen in onCreate; convertUnit also uses its decimalSeparator to
     * localize formatted results.
     */
    NumberFormatter numberParser;
    EditText volumeInput;
    /**
     * Listens on the second field and calls convertUnit(1) to refill the first field.
     */
    TextWatcher outputWatcher;
    /**
     * Labels for both spinners; position i pairs with unitValue[i] in convertUnit, so both arrays
     * must keep the same order and length (18 each).
     */
    String[] unitNames;
    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ---- number format and theme ----
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts as the device locale, so an unrecognized "format" value takes the default branch
        // and keeps it.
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
        // "1" has no statements and falls into the "3" branch, so both pick the dark style; "0",
        // "2" and any other value get the classic style.
        switch (themeChoice) {
            case "0":
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                // setTheme has to run before setContentView so the inflated views use this theme.
                setTheme(2131820761);
                break;
            case "1":

            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(2131820759);
                break;
        }
        // Store for spinner positions, keyed with prefKeyPrefix.
        convPrefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);
        setContentView(2131492957);
        // Load ad banner
        AdBannerLoader adHelper = new AdBannerLoader(this, (FrameLayout)findViewById(R.id.adLayout));
        adHelper.load();

        // Index i of this list is the unit whose factor is unitValue[i] in convertUnit, so entries
        // must not be reordered alone.
        unitNames = new String[]{
                getString(2131755303), getString(2131755302), getString(2131755301),
                getString(2131755300), getString(2131755286), getString(2131755287),
                getString(2131755294), getString(2131755295), getString(2131755288),
                getString(2131755289), getString(2131755290), getString(2131755291),
                getString(2131755292), getString(2131755293), getString(2131755296),
                getString(2131755297), getString(2131755298),
                getString(2131755299)
        };

        // Volume flow unit spinner - from

        fromUnitSpinner = findViewById(R.id.unitSpinner1);
        ArrayAdapter adapterOne = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitNames);
        adapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromUnitSpinner.setAdapter(adapterOne);
        fromUnitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentUnit, View viewUnit, int positionUnit, long idUnit) {
                // A new source unit recomputes the first field from the second, so the number in
                // the second field stays as typed and the first follows it.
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
        int savedFromIndex = convPrefs.getInt(prefKeyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(2131755303)));
        // With nothing stored, the default is the index of the first label, which is 0; a stored
        // index at or past the list length falls back to 0.
        if (savedFromIndex >= unitNames.length) {
            savedFromIndex = 0;
        }
        fromUnitSpinner.setSelection(savedFromIndex);

        // Volume flow unit spinner - to
        toUnitSpinner = findViewById(R.id.unitSpinner2);
        ArrayAdapter adapterTwo = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitNames);
        adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toUnitSpinner.setAdapter(adapterTwo);
        toUnitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentUnit, View viewUnit, int positionUnit, long idUnit) {
                // A new target unit refills the second field from the first.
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
        int savedToIndex = convPrefs.getInt(prefKeyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(2131755287)));
        // With nothing stored, the default is the position of that label in unitNames, which is 5.
        if (savedToIndex >= unitNames.length) {
            savedToIndex = 0;
        }
        toUnitSpinner.setSelection(savedToIndex);

        this.inputWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Fires after every edit of the first field, including deletions, and pushes the
                // converted value into the second field.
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
                // Fires after every edit of the second field and converts back into the first
                // field.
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

        volumeInput = findViewById(R.id.input1);
        // Accepts digits plus both '.' and ',', so either decimal-separator convention can be
        // typed.
        volumeInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(volumeInput, appLocale);
        // Watchers are attached only after they and both fields exist, since convertUnit reads and
        // writes both fields.
        volumeInput.addTextChangedListener(this.inputWatcher);
        convertedInput = findViewById(R.id.result1);

        // The second field gets the same filter because typing in it drives the reverse
        // conversion.
        convertedInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(convertedInput, appLocale);
        convertedInput.addTextChangedListener(this.outputWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131558402, menu);
        String storedFavString;
        String currentClassName;
        String[] existingFavorites;
        // Favorites are one string of simple class names separated by newlines under
        // "fav_list_debug"; item 0's icon shows whether this class is in it.
        SharedPreferences favPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        storedFavString = favPreferences.getString("fav_list_debug", null);
        currentClassName = (this.getClass()).getSimpleName();
        // With no stored list, the icon from the menu resource is kept.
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
                // Already a favorite: the list is rebuilt without this name, each kept entry
                // followed by a newline, e.g. "A\nVolumeFlow\nB" becomes "A\nB\n".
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
                    // Appends after a newline, e.g. "A" becomes "A\nVolumeFlow".
                    updatedFavorites = storedFavString + "\n" + currentClassName;
                    Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
                    item.setIcon(2131230810);

                }
            } else {
                // No stored list yet, so the list is just this name.
                updatedFavorites = currentClassName;
                Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
                item.setIcon(2131230810);
            }

            // Removing the only entry leaves "", which is stored as null; putString with null
            // removes the key, so later reads see null again.
            if (updatedFavorites.equals("")) {
                updatedFavorites = null;
            } else {
                // trim drops the trailing newline that the removal loop leaves.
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
        // 0 means no deadline was stored, so the ad layout is shown.
        long storedAdPref = savedPrefs.getLong("noad_until", 0);
        if (storedAdPref == 0) {
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        } else {
            // Time left until the deadline in hours; only its sign matters, so a deadline equal to
            // the current time gives 0 and still hides the ad.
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
     * Converts the value of one field into the unit of the other, using a factor
     * per unit relative to the first entry of the unit list.
     *
     * @param which 1 to fill the first field from the second, 2 to fill the second field from the first
     */
    public void convertUnit(int which) {
        // Factors relative to index 0, whose factor is 1: a value in unit a becomes value ×
        // unitValue[a] ÷ unitValue[b] in unit b. Example: 10 at index 0 into index 1 gives 10 × 1
        // ÷ 0.016666666666666666 = 600.
        double[] unitValue = {1, 0.016666666666666666, 0.0002777777777777778, 1.1574074074074073e-05, 0.0004719474432,
                0.028316846592, 2.731177333e-07, 1.6387064e-05, 5.261678240740741e-08, 1.2628027777777779e-06,
                7.576816666666667e-05, 4.381263638888889e-08, 1.0515032733333334e-06, 6.30901964e-05,
                1.1574074074074076e-08, 2.777777777777778e-07, 1.6666666666666667e-05, 0.001};
        if (which == 1) {
            try {
                // If the parse throws NumberFormatException, parsedValue becomes null and the
                // first field is cleared instead of keeping a stale result.
                parsedValue = Double.valueOf(numberParser.parse(convertedInput.getText().toString()).doubleValue());
            } catch (NumberFormatException nfe1) {
                parsedValue = null;
            }
            if (parsedValue != null) {
                // Direction 1 reads the second field, which holds a value in the target unit, so
                // the ratio is to-factor over from-factor. Example: 600 at index 1 with index 0 as
                // source gives 600 × 0.016666666666666666 ÷ 1 = 10.
                double volumeFlowConversion = (parsedValue * unitValue[toUnitSpinner.getSelectedItemPosition()] / unitValue[fromUnitSpinner.getSelectedItemPosition()]);
                volumeFlowConversion = util.HtmlHelper.round(volumeFlowConversion);
                // Without detaching, setText would fire inputWatcher, which would run
                // convertUnit(2) and rewrite the field the user is typing in.
                volumeInput.removeTextChangedListener(inputWatcher);
                String volumeFlow = util.HtmlHelper.format(volumeFlowConversion);
                // Formatted text uses '.', which is swapped for the separator of the chosen
                // locale.
                String localizedVolumeFlow = volumeFlow.replace('.', numberParser.decimalSeparator);
                volumeInput.setText(localizedVolumeFlow);
                volumeInput.addTextChangedListener(inputWatcher);
            } else {
                // Clearing is also done with the watcher detached, so an empty first field does
                // not clear the second field in turn.
                volumeInput.removeTextChangedListener(inputWatcher);
                volumeInput.setText("");
                volumeInput.addTextChangedListener(inputWatcher);
            }
        } else if (which == 2) {
            try {
                // Direction 2 reads the first field, whose value is in the source unit.
                parsedValue = Double.valueOf(numberParser.parse(volumeInput.getText().toString()).doubleValue());
            } catch (NumberFormatException nfe1) {
                parsedValue = null;
            }
            if (parsedValue != null) {
                // Inverse of direction 1: from-factor over to-factor, e.g. 10 at index 0 into
                // index 1 gives 600.
                double volumeFlowConversion = (parsedValue * unitValue[fromUnitSpinner.getSelectedItemPosition()] / unitValue[toUnitSpinner.getSelectedItemPosition()]);
                volumeFlowConversion = util.HtmlHelper.round(volumeFlowConversion);

                // Detaching outputWatcher keeps this write from running convertUnit(1) back into
                // the first field.
                convertedInput.removeTextChangedListener(outputWatcher);
                String volumeFlow = util.HtmlHelper.format(volumeFlowConversion);
                String localizedVolumeFlow = volumeFlow.replace('.', numberParser.decimalSeparator);
                convertedInput.setText(localizedVolumeFlow);
                convertedInput.addTextChangedListener(outputWatcher);

            } else {
                // Empty or unparsable source input leaves the second field empty.
                convertedInput.removeTextChangedListener(outputWatcher);
                convertedInput.setText("");
                convertedInput.addTextChangedListener(outputWatcher);
            }
        }
    }
}
