/*
 * Converts an angle between two chosen units in both directions, so editing any box on one side
 * rewrites the other side. Each side has a unit spinner and two input groups: one value box, and
 * three degree, minute and second boxes, with spinner position 1 selecting the three-box form.
 * convert(1) or convert(2) parses the edited side, scales it by a ratio from a per-unit factor
 * table and writes the opposite side. Around each write it detaches that side's watcher, so its
 * own setText does not start a conversion back. Spinner positions persist in the "convPref"
 * preferences. One preference-chosen locale drives both the number formatter and every input box.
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

public class Angle  extends AppCompatActivity {

    /**
     * Unit labels in spinner order. Positions in this array index the factor table in convert, so
     * both must keep the same order and the same eleven entries; the literal "D° M′ S″" entry must
     * stay at position 1, which the code tests for.
     */
    String[] unitNames;
    Spinner firstUnitSpinner;
    Spinner secondUnitSpinner;

    EditText secondValueEdit, secondMinutesEdit, secondSecondsEdit, secondDegEdit, secondMinEdit, secondSecEdit;
    EditText firstValueEdit, firstMinutesEdit, firstSecondsEdit, firstDegEdit, firstMinEdit, firstSecEdit;
    /**
     * Holds the number parsed by the latest convert call. It is null when the edited side held
     * nothing parseable, which makes convert clear the other side instead of writing a result.
     */
    Double parsedValue;
    SharedPreferences prefs;
    NumberFormatter numberFormat;
    ThemeColors theme;

    /**
     * Gives the saved spinner keys "angle_i_u1" and "angle_i_u2" in the "convPref" file.
     */
    String prefKeyPrefix = "angle_i_";

    /**
     * One watcher per side, shared by all six boxes of that side, so typing in any of them
     * reconverts from that side. convert removes and re-adds these exact instances, so they must
     * stay the same objects that were registered.
     */
    TextWatcher secondWatcher;
    TextWatcher firstWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts at the device default, so any format value other than "1" or "2" keeps it. The
        // chosen locale feeds both numberFormat and the DecimalInputHelper setup of all twelve
        // boxes.
        Locale currLocale = Locale.getDefault();
        SharedPreferences prefsNum = PreferenceManager.getDefaultSharedPreferences(this);
        String formatPref = prefsNum.getString("format", "0");

        switch (formatPref) {
            case "0":
                currLocale = Locale.getDefault();
                break;
            case "1":
                currLocale = new Locale("en", "in"); // en_in
                break;
            case "2":
                currLocale = Locale.US;
                break;

        }
        numberFormat = new NumberFormatter(currLocale);


        // "0" and any unlisted value give the classic style, while "1" and "3" give the dark one.
        // This must happen before setContentView so the style reaches the inflated views.
        String theme_key = prefsNum.getString("theme", "0");
        switch (theme_key) {
            case "0":
                // Classic theme
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.StyleClassic);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.StyleDark);
                break;
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.StyleDark);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.StyleClassic);
        }

        // Spinner positions are kept in this separate file, not in the default preferences read
        // above.
        this.prefs = getSharedPreferences("convPref", 0);
        setContentView(R.layout.unit_layout);

        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.ad_container)).load();

        this.unitNames = new String[]{
                getString(R.string.AUnitDegree),
                "D° M′ S″",
                getString(R.string.AUnitRadian),
                getString(R.string.AUnitGon),
                getString(R.string.AUnitMOA),
                getString(R.string.AUnitSOA),
                getString(R.string.conv1_angle_sign),
                getString(R.string.AUnitPoint1on32of1compass),
                getString(R.string.AUnitMil1div6400cir),
                getString(R.string.conv1_angle_quadrant),
                getString(R.string.AUnitRev)
        };

        this.firstUnitSpinner = (Spinner) this.findViewById(R.id.spinner_unit_first);

        // set up the unit spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.firstUnitSpinner.setAdapter(adapter);

        // Shows the three-box group for position 1 and the single-box group otherwise, then
        // reconverts from the first side's boxes into the second unit. It then saves the position
        // synchronously, so the next launch reopens the same unit.
        this.firstUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                if (pos == 1) { // D° M' S"
                    findViewById(R.id.spinner_first).setVisibility(View.GONE);
                    findViewById(R.id.convert_first_deg).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.convert_first_deg).setVisibility(View.GONE);
                    findViewById(R.id.spinner_first).setVisibility(View.VISIBLE);
                }
                convert(1);
                // save the spinner position
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u1", pos);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // load saved spinner value
        int firstSpinnerSelectedUnitPosition = prefs.getInt(prefKeyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(R.string.AUnitDegree)));

        // reset a saved position that is out of range
        if (firstSpinnerSelectedUnitPosition >= unitNames.length) {
            firstSpinnerSelectedUnitPosition = 0;
        }

        this.firstUnitSpinner.setSelection(firstSpinnerSelectedUnitPosition);

        this.secondUnitSpinner = (Spinner) this.findViewById(R.id.spinner_unit_second);

        // set up the unit spinner
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.unitNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.secondUnitSpinner.setAdapter(adapter2);

        // Same as the first spinner, except that a new second unit reconverts from the second
        // side's boxes and overwrites the first side.
        this.secondUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                if (pos == 1) { // D° M' S"
                    findViewById(R.id.spinner_second).setVisibility(View.GONE);
                    findViewById(R.id.convert_second_deg).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.convert_second_deg).setVisibility(View.GONE);
                    findViewById(R.id.spinner_second).setVisibility(View.VISIBLE);
                }
                convert(2);
                // save the spinner position
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u2", pos);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // load saved spinner value
        int secondSpinnerSelectedUnitPosition = prefs.getInt(prefKeyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(R.string.AUnitRev)));

        // reset a saved position that is out of range
        if (secondSpinnerSelectedUnitPosition >= unitNames.length) {
            secondSpinnerSelectedUnitPosition = 0;
        }
        this.secondUnitSpinner.setSelection(secondSpinnerSelectedUnitPosition);

        // Convert when user change value in the second text boxes
        secondWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                convert(2);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        // Convert when user change value in the first text boxes
        firstWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                convert(1);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        // Second DD.D° M′ S″ boxes
        // [deg]
        this.secondValueEdit = (EditText) this.findViewById(R.id.secondC_edit);
        // Boxes that may hold a fraction accept both '.' and ',', while degree and minute boxes
        // below accept digits only.
        this.secondValueEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(this.secondValueEdit, currLocale);
        this.secondValueEdit.addTextChangedListener(secondWatcher);

        // [min]
        this.secondMinutesEdit = (EditText) findViewById(R.id.secondD_edit);
        this.secondSecondsEdit = (EditText) findViewById(R.id.secondE_edit);
        this.secondMinutesEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.secondMinutesEdit, currLocale);
        this.secondMinutesEdit.addTextChangedListener(secondWatcher);
        this.secondSecondsEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.secondSecondsEdit, currLocale);
        this.secondSecondsEdit.addTextChangedListener(secondWatcher);

        // Second DD° M.M′ S.S″ boxes
        // [deg]
        this.secondDegEdit = (EditText) this.findViewById(R.id.second_deg_edit);
        this.secondMinEdit = (EditText) this.findViewById(R.id.second_min_edit);
        this.secondSecEdit = (EditText) this.findViewById(R.id.second_sec_edit);
        this.secondDegEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.secondDegEdit, currLocale);
        this.secondDegEdit.addTextChangedListener(secondWatcher);
        this.secondMinEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.secondMinEdit, currLocale);
        this.secondMinEdit.addTextChangedListener(secondWatcher);
        this.secondSecEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(this.secondSecEdit, currLocale);
        this.secondSecEdit.addTextChangedListener(secondWatcher);

        // First DD.D° M′ S″ boxes
        // [deg]
        this.firstValueEdit = (EditText) this.findViewById(R.id.A_edit);
        this.firstValueEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(this.firstValueEdit, currLocale);
        this.firstValueEdit.addTextChangedListener(firstWatcher);

        // [min]
        this.firstMinutesEdit = (EditText) findViewById(R.id.B_edit);
        this.firstSecondsEdit = (EditText) findViewById(R.id.C_edit);
        this.firstMinutesEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.firstMinutesEdit, currLocale);
        this.firstMinutesEdit.addTextChangedListener(firstWatcher);
        this.firstSecondsEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.firstSecondsEdit, currLocale);
        this.firstSecondsEdit.addTextChangedListener(firstWatcher);

        // First DD° M.M′ S.S″ boxes
        // [deg]
        this.firstDegEdit = (EditText) this.findViewById(R.id.first_deg_edit);
        this.firstMinEdit = (EditText) this.findViewById(R.id.first_min_edit);
        this.firstSecEdit = (EditText) this.findViewById(R.id.first_sec_edit);
        this.firstDegEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.firstDegEdit, currLocale);
        this.firstDegEdit.addTextChangedListener(firstWatcher);
        this.firstMinEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(this.firstMinEdit, currLocale);
        this.firstMinEdit.addTextChangedListener(firstWatcher);
        this.firstSecEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(this.firstSecEdit, currLocale);
        this.firstSecEdit.addTextChangedListener(firstWatcher);
    }

    /**
     * Colors the first menu item gold when "Angle", this class's simple name, is in the
     * newline-separated favorites list, and white when it is not. With no list saved, the
     * resource's icon stays. The local prefs here shadows the "convPref" field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lb, menu);
        SharedPreferences prefs = getSharedPreferences("favorites", 0);
        final String FAVORITES_LIST = "fav_list_debug";
        String favoritesList = prefs.getString(FAVORITES_LIST, null);
        String calcName = this.getClass().getSimpleName();
        if (favoritesList != null) {
            final List<String> list = Arrays.asList(favoritesList.split("\n"));
            if (list.contains(calcName)) {
                // already a favorite
                menu.getItem(0).setIcon(R.drawable.star_gold2);
            } else
                menu.getItem(0).setIcon(R.drawable.star_white2);
        }
        return true;
    }


    /**
     * Removes "Angle" from the favorites list if present and appends it otherwise, then commits
     * synchronously. For example, "AhKwh\nAngle" becomes "AhKwh\n" and then "AhKwh" after trim,
     * while a missing list becomes just "Angle".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorites) {
            // Get and set favorite
            SharedPreferences prefs = getSharedPreferences("favorites", 0);
            final String FAVORITES_LIST = "fav_list_debug";
            String favoritesList = prefs.getString(FAVORITES_LIST, null);
            String calcName = this.getClass().getSimpleName();
            if (favoritesList != null) {
                final List<String> list = Arrays.asList(favoritesList.split("\n"));
                if (list.contains(calcName)) {
                    // Iterates all the elements of list and appends it to form string
                    favoritesList = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).equals(calcName))
                            favoritesList += list.get(i) + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.star_white2);
                } else {
                    // add to favorite
                    favoritesList += "\n" + calcName;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.star_gold2);
                }
            } else {
                // add to favorite
                favoritesList = calcName;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.star_gold2);
            }

            // A list emptied by the removal is stored as null, so the next read finds no list and
            // starts a new one.
            favoritesList = (favoritesList.equals("")) ? null : favoritesList.trim();

            // Save edit
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(FAVORITES_LIST, favoritesList);
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // The banner container stays hidden only while "noad_until", in milliseconds, lies in the
        // future. A value of 0 means no deadline was saved. For example, a deadline thirty minutes
        // ahead gives 0.5 hours and hides it, and any negative difference shows it again.
        SharedPreferences prefs = getSharedPreferences("saved_data", 0);
        long nag_time = prefs.getLong("noad_until", 0);
        if (nag_time != 0) {
            long l = nag_time - System.currentTimeMillis();
            double diffInHours = l / (60 * 60 * 1000.0);

            if (diffInHours < 0) { // nag time is passed
                findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ad_container).setVisibility(View.GONE); // hide ad
            }
        } else {
            findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * 1 means the first side was edited and the second is written; 2 means the reverse, and any
     * other value does nothing. The edited side is parsed into parsedValue, multiplied by a ratio
     * of two entries of t picked by the spinner positions and rounded with HtmlHelper.round. The
     * result is then either split into degrees, minutes and seconds or written as one formatted
     * number.
     */
    public void convert(int whichValueChanged) {
        // radians per unit, in the order of unitNames
        double[] t = new double[]{
                0.017453292519943295,
                0.017453292519943295,
                1.0,
                0.015707963267948967,
                0.0002908882086657216,
                4.84813681109536e-06,
                0.5235987755982988,
                0.19634954084936207,
                0.0009817477042468104,
                1.5707963267948966,
                6.283185307179586
        };

        if (whichValueChanged == 1) {
            Double firstNumber = null;
            // In three-box mode the degrees, minutes/60 and seconds/3600 are summed; for example,
            // 10, 30 and 36 give 10 + 0.5 + 0.01 = 10.51. A box whose parse throws
            // NumberFormatException adds nothing, and the value stays null only when all three
            // throw.
            if (this.secondUnitSpinner.getSelectedItemPosition() == 1) { // D° M' S"

                try {
                    firstNumber = numberFormat.parse(this.firstDegEdit.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    firstNumber = null;
                }

                try {
                    if (firstNumber == null)
                        firstNumber = numberFormat.parse(this.firstMinEdit.getText().toString()).doubleValue() / 60;
                    else
                        firstNumber += numberFormat.parse(this.firstMinEdit.getText().toString()).doubleValue() / 60;
                } catch (NumberFormatException e) {
                    if (firstNumber == null) {
                        firstNumber = null;
                    }
                }

                try {
                    if (firstNumber == null)
                        firstNumber = numberFormat.parse(this.firstSecEdit.getText().toString()).doubleValue() / 3600;
                    else
                        firstNumber += numberFormat.parse(this.firstSecEdit.getText().toString()).doubleValue() / 3600;
                } catch (NumberFormatException e) {
                    if (firstNumber == null) {
                        firstNumber = null;
                    }
                }

            } else {
                // In single-box mode, a parse that throws leaves the value null, and the branch
                // below then clears the other side.
                try {
                    firstNumber = numberFormat.parse(this.firstValueEdit.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    firstNumber = null;
                }
            }

            // pass first number
            parsedValue = firstNumber;

            if (parsedValue != null) {
                double result = HtmlHelper.round(parsedValue * t[this.secondUnitSpinner.getSelectedItemPosition()] / t[this.firstUnitSpinner.getSelectedItemPosition()]);
                // handle DMS
                if (this.firstUnitSpinner.getSelectedItemPosition() == 1) { // 1 = D° M' S"

                    // Splits the decimal result into whole degrees, whole minutes and rounded
                    // seconds. For example, 10.51 gives 10°, then 0.51 × 60 = 30.6, which floors
                    // to 30′, then 0.6 × 60 = 36″.
                    double[] arg = new double[3];
                    arg[0] = Math.floor(result);
                    arg[1] = Math.floor((result - arg[0]) * 60);
                    arg[2] = ((result - arg[0]) * 60 - arg[1]) * 60;
                    arg[2] = Math.round(arg[2]);
                    // Rounding can reach 60 seconds, so the excess carries upward. For example,
                    // 1.999999 gives 1° and 59′ with 59.9964″ rounding to 60, which becomes 60′ 0″
                    // and then 2° 0′ 0″.
                    if (arg[2] >= 60) {
                        arg[1] = arg[1] + ((int) arg[2]) / 60;
                        arg[2] = ((int) arg[2]) % 60;
                        if (arg[1] >= 60) {
                            arg[0] = arg[0] + ((int) arg[1]) / 60;
                            arg[1] = ((int) arg[1]) % 60;
                        }
                    }
                    arg[0] = HtmlHelper.round(arg[0]);
                    arg[1] = HtmlHelper.round(arg[1]);
                    arg[2] = HtmlHelper.round(arg[2]);

                    // Detaching first keeps these setText calls from firing convert(2). That call
                    // would reparse the text just written and overwrite the boxes the user is
                    // typing in.
                    secondDegEdit.removeTextChangedListener(secondWatcher);
                    secondMinEdit.removeTextChangedListener(secondWatcher);
                    secondSecEdit.removeTextChangedListener(secondWatcher);

                    String A = HtmlHelper.format(arg[0]);
                    secondDegEdit.setText(A);

                    String B = HtmlHelper.format(arg[1]);
                    secondMinEdit.setText(B);

                    // Any '.' from HtmlHelper.format becomes numberFormat's decimal separator, so
                    // the text matches the locale the box was set up with.
                    String C = HtmlHelper.format(arg[2]).replace('.', numberFormat.decimalSeparator);
                    secondSecEdit.setText(C);

                    secondDegEdit.addTextChangedListener(secondWatcher);
                    secondMinEdit.addTextChangedListener(secondWatcher);
                    secondSecEdit.addTextChangedListener(secondWatcher);

                } else {
                    secondValueEdit.removeTextChangedListener(secondWatcher);

                    // Any '.' in the formatted result becomes the locale's separator; for example,
                    // "1.5" shows as "1,5" when the separator is a comma.
                    String r = HtmlHelper.format(result).replace('.', numberFormat.decimalSeparator);
                    secondValueEdit.setText(r);

                    secondValueEdit.addTextChangedListener(secondWatcher);
                }
            } else {
                // Nothing parseable was entered on the edited side, so the opposite boxes are
                // emptied. The watcher is detached again so the clearing does not convert back.
                if (this.firstUnitSpinner.getSelectedItemPosition() == 1) { // D° M' S"
                    secondDegEdit.removeTextChangedListener(secondWatcher);
                    secondMinEdit.removeTextChangedListener(secondWatcher);
                    secondSecEdit.removeTextChangedListener(secondWatcher);

                    secondDegEdit.setText("");
                    secondMinEdit.setText("");
                    secondSecEdit.setText("");

                    secondDegEdit.addTextChangedListener(secondWatcher);
                    secondMinEdit.addTextChangedListener(secondWatcher);
                    secondSecEdit.addTextChangedListener(secondWatcher);
                } else {
                    secondValueEdit.removeTextChangedListener(secondWatcher);
                    secondValueEdit.setText("");
                    secondValueEdit.addTextChangedListener(secondWatcher);
                }
            }

        } else if (whichValueChanged == 2) {
            // Mirrors the branch above with the sides swapped: it parses the second side's boxes
            // and writes the first side, detaching firstWatcher around each write.
            Double firstNumber = null;
            if (this.firstUnitSpinner.getSelectedItemPosition() == 1) { // D° M' S"

                try {
                    firstNumber = numberFormat.parse(secondDegEdit.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    firstNumber = null;
                }
                try {
                    if (firstNumber == null)
                        firstNumber = numberFormat.parse(secondMinEdit.getText().toString()).doubleValue() / 60;
                    else
                        firstNumber += numberFormat.parse(secondMinEdit.getText().toString()).doubleValue() / 60;
                } catch (NumberFormatException e) {
                    // As above, a box that fails to parse adds nothing to a sum already started.
                    if (firstNumber == null)
                        firstNumber = null;

                }

                try {
                    if (firstNumber == null)
                        firstNumber = numberFormat.parse(secondSecEdit.getText().toString()).doubleValue() / 3600;
                    else
                        firstNumber += numberFormat.parse(secondSecEdit.getText().toString()).doubleValue() / 3600;
                } catch (NumberFormatException e) {
                    if (firstNumber == null)
                        firstNumber = null;
                }

            } else {
                try {
                    firstNumber = numberFormat.parse(this.secondValueEdit.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    firstNumber = null;
                }
            }

            // pass first number
            parsedValue = firstNumber;

            if (parsedValue != null) {
                // The ratio is taken the other way round from the first branch, because the source
                // and target sides are swapped.
                double result = HtmlHelper.round(parsedValue * t[this.firstUnitSpinner.getSelectedItemPosition()] / t[this.secondUnitSpinner.getSelectedItemPosition()]);
                // if user choose DMS
                if (this.secondUnitSpinner.getSelectedItemPosition() == 1) {
                    // Same split and carry as the first branch; for example, 0.5 gives 0°, 30′ and
                    // 0″, and a rounded 60″ rolls into the minutes.
                    double[] arg = new double[3];
                    arg[0] = Math.floor(result);
                    arg[1] = Math.floor((result - arg[0]) * 60);
                    arg[2] = ((result - arg[0]) * 60 - arg[1]) * 60;
                    arg[2] = Math.round(arg[2]);
                    if (arg[2] >= 60) {
                        arg[1] = arg[1] + ((int) arg[2]) / 60;
                        arg[2] = ((int) arg[2]) % 60;
                        if (arg[1] >= 60) {
                            arg[0] = arg[0] + ((int) arg[1]) / 60;
                            arg[1] = ((int) arg[1]) % 60;
                        }
                    }
                    arg[0] = HtmlHelper.round(arg[0]);
                    arg[1] = HtmlHelper.round(arg[1]);
                    arg[2] = HtmlHelper.round(arg[2]);

                    firstDegEdit.removeTextChangedListener(firstWatcher);
                    firstMinEdit.removeTextChangedListener(firstWatcher);
                    firstSecEdit.removeTextChangedListener(firstWatcher);

                    String A = HtmlHelper.format(arg[0]);
                    firstDegEdit.setText(A);

                    String B = HtmlHelper.format(arg[1]);
                    firstMinEdit.setText(B);

                    // Only the seconds text gets the locale separator; the degree and minute boxes
                    // accept digits only.
                    String C = HtmlHelper.format(arg[2]).replace('.', numberFormat.decimalSeparator);
                    firstSecEdit.setText(C);

                    firstDegEdit.addTextChangedListener(firstWatcher);
                    firstMinEdit.addTextChangedListener(firstWatcher);
                    firstSecEdit.addTextChangedListener(firstWatcher);
                } else {
                    // Single-value output is formatted and localized like the second side's, with
                    // firstWatcher detached so convert(1) does not fire.
                    firstValueEdit.removeTextChangedListener(firstWatcher);
                    String r = HtmlHelper.format(result).replace('.', numberFormat.decimalSeparator);
                    firstValueEdit.setText(r);
                    firstValueEdit.addTextChangedListener(firstWatcher);
                }
            } else {
                // if user choose DMS
                if (this.secondUnitSpinner.getSelectedItemPosition() == 1) {
                    // With nothing parseable, the first side's boxes are emptied with their
                    // watcher detached, which keeps the two sides from clearing each other in a
                    // loop.
                    firstDegEdit.removeTextChangedListener(firstWatcher);
                    firstMinEdit.removeTextChangedListener(firstWatcher);
                    firstSecEdit.removeTextChangedListener(firstWatcher);

                    firstDegEdit.setText("");
                    firstMinEdit.setText("");
                    firstSecEdit.setText("");

                    firstDegEdit.addTextChangedListener(firstWatcher);
                    firstMinEdit.addTextChangedListener(firstWatcher);
                    firstSecEdit.addTextChangedListener(firstWatcher);
                } else {
                    firstValueEdit.removeTextChangedListener(firstWatcher);
                    firstValueEdit.setText("");
                    firstValueEdit.addTextChangedListener(firstWatcher);
                }
            }
        }
    }
}
