/*
 * Solves percent = part / whole × 100 for whichever of the three quantities the user picks as the
 * output with one of three checkboxes, and keeps the two remaining fields as inputs. The field
 * watchers parse edited input into the shared fields percentValue, partValue and wholeValue, and
 * then call recalculate, which writes only the output field. The mode field ties these together:
 * it selects the output in recalculate and tells each watcher to ignore text that recalculate
 * itself wrote. The screen also loads the theme and number format from preferences, toggles the
 * activity in a newline-separated favorites list, and hides the banner while a stored no-ad time
 * lies in the future.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;

public class Percentage extends AppCompatActivity {
    EditText percentInput;
    EditText partInput;
    EditText wholeInput;

    /**
     * Chooses the output field: 1 is percent, 2 is whole, 3 is part. The starting value 3 matches
     * onCreate, which makes the part field non-focusable.
     */
    byte mode = 3;

    /**
     * These defaults agree with each other, because 10% of 200 is 20, so every mode gives the same
     * figures before the user types anything.
     */
    double percentValue = 10;
    double partValue = 20;
    double wholeValue = 200;

    CheckBox percentCheck;
    CheckBox partCheck;
    CheckBox wholeCheck;

    NumberFormatter numberFormat;
    ThemeColors theme;

    /**
     * Prints an integer-valued double without a fraction, so 20.0 becomes "20". Any other value
     * keeps its plain double text, so 33.33 stays "33.33".
     */
    public static String formatNumber(double num) {
        long result = (long) num;
        if (num == result) {
            return String.format("%d", result);
        } else {
            return String.format("%s", num);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored "format" preference picks the locale that numberFormat uses. This screen
        // builds numberFormat but does not read it.
        switch(settings.getString("format", "0")) {
            case "0" :
                numberFormat = new NumberFormatter();
                break;
            case "1" :
                numberFormat = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2" :
                numberFormat = new NumberFormatter(Locale.US);
                break;
        }

        // setTheme runs before setContentView so that the chosen style applies to the views the
        // layout inflates.
        switch(settings.getString("theme", "0")) {
            case "0" :
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.classic);
                break;
            case "1" :
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.dark);
                break;
            case "3" :
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.dark);
                break;
            default :
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.classic);
                break;
        }

        setContentView(R.layout.activity_percentage);

        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        AdBannerLoader bannerLoader = new AdBannerLoader(this, adContainerView);
        bannerLoader.load();

        percentInput = findViewById(R.id.editText1);
        wholeInput = findViewById(R.id.editText2);

        // The part field starts as the read-only output to match mode 3.
        partInput = findViewById(R.id.editText3);
        partInput.setFocusable(false);

        percentCheck = findViewById(R.id.ac_percent_check);
        wholeCheck = findViewById(R.id.ac_whole_check);
        partCheck = findViewById(R.id.ac_part_check);

        // Reacts only when the box becomes checked. Unchecking the other two boxes fires their
        // listeners with false, and those listeners do nothing. The percent field becomes
        // read-only, the other two become editable again, and the percent is recomputed from the
        // current part and whole.
        percentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true) {
                    mode = 1;
                    percentCheck.setText(getString(R.string.common_item_input));
                    wholeCheck.setText("");
                    partCheck.setText("");
                    wholeCheck.setChecked(false);
                    partCheck.setChecked(false);

                    percentInput.setFocusable(false);
                    wholeInput.setFocusableInTouchMode(true);
                    partInput.setFocusableInTouchMode(true);

                    recalculate();
                }
            }
        });
        // Same pattern with whole as the output: the whole becomes part × 100 / percent.
        wholeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true) {
                    mode = 2;
                    wholeCheck.setText(getString(R.string.common_item_input));
                    partCheck.setText("");
                    percentCheck.setText("");
                    percentCheck.setChecked(false);
                    partCheck.setChecked(false);

                    wholeInput.setFocusable(false);
                    percentInput.setFocusableInTouchMode(true);
                    partInput.setFocusableInTouchMode(true);

                    recalculate();
                }
            }
        });
        // Same pattern with part as the output: the part becomes percent / 100 × whole.
        partCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true) {
                    mode = 3;
                    partCheck.setText(getString(R.string.common_item_input));
                    wholeCheck.setText("");
                    percentCheck.setText("");
                    wholeCheck.setChecked(false);
                    percentCheck.setChecked(false);

                    partInput.setFocusable(false);
                    wholeInput.setFocusableInTouchMode(true);
                    percentInput.setFocusableInTouchMode(true);

                    recalculate();
                }
            }
        });

        //Add a text change listener to check when the input is changed
        percentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the case where the percent field is the output, so that the text
                // recalculate writes is not parsed back into an input.
                if (mode != 1) {
                    // The "%" that this watcher appends is stripped first, so "50%" parses as 50.
                    String number = percentInput.getText().toString().replace("%", "");

                    // An empty field or a lone "." falls back to 10 and clears the field.
                    percentValue = 10;
                    // The watcher detaches itself before it rewrites the field, because setText
                    // would otherwise call this method again without end.
                    percentInput.removeTextChangedListener(this);
                    if (number.length() > 0 && !number.equals(".")) {
                        percentValue = Double.parseDouble(number);
                        String output = number + "%";
                        percentInput.setText(output);
                        // Puts the cursor just before the "%", so for "50%" it sits at index 2 and
                        // the next digit goes before the sign.
                        percentInput.setSelection(output.length() - 1);
                    } else
                        percentInput.setText("");

                    // The watcher reattaches only after the rewrite, and then recomputes the
                    // output.
                    percentInput.addTextChangedListener(this);
                    recalculate();
                }
            }
        });

        wholeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mode != 2) {
                    // An empty or "." whole field counts as 100, not the starting value 200.
                    wholeValue = 100;
                    if (s.toString().length() > 0 && !s.toString().equals("."))
                        wholeValue = Double.parseDouble(wholeInput.getText().toString());
                    recalculate();
                }
            }
        });

        partInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mode != 3) {
                    // An empty or "." part field counts as 10.
                    partValue = 10;
                    if (s.toString().length() > 0 && !s.toString().equals("."))
                        partValue = Double.parseDouble(partInput.getText().toString());
                    recalculate();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites live under "fav_list_debug" as simple class names joined by "\n". When the key
        // is absent, the icon stays as the menu resource defines it.
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);

        String oldList = sharedPref.getString("fav_list_debug", null);
        String currentCalculator = getClass().getSimpleName();
        if(oldList != null) {
            if(Arrays.asList(oldList.split("\n")).contains(currentCalculator))
                menu.getItem(0).setIcon(R.drawable.ic_favorite);
            else
                menu.getItem(0).setIcon(R.drawable.ic_favorite_unselected);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Toggles this activity's class name in the favorites list, shows a toast and swaps the
        // icon to match.
        if(id == R.id.menu_action_favorite) {
            String newList = "", oldList;
            String currentCalculator;

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            oldList = sharedPref.getString("fav_list_debug", null);
            currentCalculator = getClass().getSimpleName();

            if(oldList == null) {
                newList = currentCalculator;
                Toast.makeText(getApplicationContext(), getString(R.string.common_item_favorite_added), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_favorite);
            }
            else {
                String[] arrCalculators = oldList.split("\n");
                List<String> listCalculators = Arrays.asList(arrCalculators);

                if(listCalculators.contains(currentCalculator)) {
                    // Rebuilds the list without this name, ending each kept entry with "\n".
                    // Removing "Percentage" from "A\nPercentage\nB" gives "A\nB\n".
                    for(int i= 0;i< arrCalculators.length;i++) {
                        if(!arrCalculators[i].equals(currentCalculator))
                            newList += arrCalculators[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.common_item_favorite_removed), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_unselected);
                }
                else {
                    // Appends with a separator. The null case above handles the first entry, so
                    // the list never begins with "\n".
                    newList = oldList + "\n" + currentCalculator;
                    Toast.makeText(getApplicationContext(), getString(R.string.common_item_favorite_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite);
                }
            }
            // trim drops the trailing "\n" left by the rebuild. An empty result becomes null, and
            // putString treats null like a removal of the key.
            if(!newList.equals("")) newList = newList.trim();
            else newList = null;
            editor.putString("fav_list_debug", newList);
            // commit writes to disk synchronously before the handler returns.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until holds an epoch time in milliseconds; 0 means no ad-free period was ever set.
        // The difference is converted to hours, and only its sign is used.
        long millis = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        double time_difference = millis != 0 ? (millis - System.currentTimeMillis()) / 3600000.0 : -1;

        // The banner shows when no period is stored or when the period has already ended, and
        // stays hidden while the period is in the future.
        if (millis == 0 || time_difference < 0)
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);

        super.onResume();
    }

    public void recalculate() {

        switch(mode) {
            case 1 :
                // Rounds to two decimals by scaling up by 100 and back down. Part 1 and whole 3
                // give 33.333…, then 3333.33 rounds to 3333, which shows as "33.33%".
                percentValue = Math.round((partValue / wholeValue * 100) * 100) / 100.0;
                percentInput.setText(formatNumber(percentValue) + "%");
                break;
            case 2 :
                // With part 20 and percent 10, this gives 20 × 100 / 10 = 200.
                wholeValue = Math.round((partValue * 100 / percentValue) * 100) / 100.0;
                wholeInput.setText(formatNumber(wholeValue));
                break;
            case 3 :
                // With percent 10 and whole 200, this gives 0.1 × 200 = 20.
                partValue = Math.round((percentValue / 100 * wholeValue) * 100) / 100.0;
                partInput.setText(formatNumber(partValue));
                break;
        }
    }
}
