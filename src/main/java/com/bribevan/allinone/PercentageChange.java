/*
 * Shows the percentage change from an old value to a new value as the user types. Each field's
 * watcher parses its text into oldValue or newValue, falling back to a default when the field is
 * empty or holds only ".", and then calls updateResult. updateResult computes (new − old) / old ×
 * 100, formats it with numberFormat, and renders the label through HtmlHelper. The activity also
 * applies the theme and number format preferences, toggles itself in the shared newline-separated
 * favorites list, and hides the banner while a stored no-ad time is still in the future.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

public class PercentageChange extends AppCompatActivity {
    EditText oldValueInput, newValueInput;
    TextView resultView;
    /**
     * With the defaults 5 and 10 the change is (10 − 5) / 5 × 100 = 100, which is the "100%" label
     * that onCreate sets first.
     */
    double oldValue = 5, newValue = 10;
    String resultText;
    NumberFormatter numberFormat;
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The "format" preference selects the locale numberFormat uses. updateResult depends on
        // numberFormat being set here.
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

        // The style is set before setContentView so that the inflated layout uses it.
        switch(settings.getString("theme", "0")) {
            case "0" :
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.classic);
                break;
            case "1" :
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.dark);
                break;
            default :
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.classic);
                break;
        }

        setContentView(R.layout.activity_percentage_change);

        AdView mAdView = findViewById(R.id.ad_view);
        // The request carries a content address that describes this page to the ad network, which
        // can use it to match ads.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://calc-site.example/percentage-change.php").build();
        mAdView.loadAd(adRequest);

        oldValueInput = findViewById(R.id.editText1);
        newValueInput = findViewById(R.id.editText2);

        resultView = findViewById(R.id.ac_result_textView);

        //Add a text change listener to check when the input is changed
        oldValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field or a lone "." keeps the previous result meaningful by falling
                // back to the default 5 instead of failing to parse.
                oldValue = 5;
                if (s.toString().length() > 0 && !s.toString().equals("."))
                    oldValue = Double.parseDouble(oldValueInput.getText().toString());
                updateResult();
            }
        });

        newValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same fallback applies to the new value, with the default 10.
                newValue = 10;
                if (s.toString().length() > 0 && !s.toString().equals("."))
                    newValue = Double.parseDouble(newValueInput.getText().toString());
                updateResult();
            }
        });

        // Seeds the label with the result that the default values give, because no watcher fires
        // until the user edits a field.
        resultView.setText(HtmlHelper.fromHtml(getString(R.string.percentage_change_amount) + ": 100%"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);

        // Reads the "\n"-joined favorites list, which every calculator screen shares. With no list
        // stored, the icon is left as the menu resource defines it.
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
        // Adds this class name to the favorites list or removes it, then shows a toast and sets
        // the icon to the new state.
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
                    // Keeps every other name, each followed by "\n"; the trim below removes the
                    // last separator.
                    for(int i= 0;i< arrCalculators.length;i++) {
                        if(!arrCalculators[i].equals(currentCalculator))
                            newList += arrCalculators[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.common_item_favorite_removed), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_unselected);
                }
                else {
                    newList = oldList + "\n" + currentCalculator;
                    Toast.makeText(getApplicationContext(), getString(R.string.common_item_favorite_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite);
                }
            }
            // A list that becomes empty is stored as null, which removes the key, so the next
            // toggle takes the first-entry path.
            if(!newList.equals("")) newList = newList.trim();
            else newList = null;
            editor.putString("fav_list_debug", newList);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until is an epoch time in milliseconds, and 0 means unset. The banner stays hidden
        // only while that time lies in the future.
        long millis = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        double time_difference = millis != 0 ? (millis - System.currentTimeMillis()) / 3600000.0 : -1;

        if (millis == 0 || time_difference < 0)
            findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ad_view).setVisibility(View.GONE);

        super.onResume();
    }

    /**
     * Zero old values leave the label empty, which avoids a division by zero, and so do unchanged
     * values. Old 5 and new 10 show 100, while old 10 and new 5 give (5 − 10) / 10 × 100 = −50, so
     * a decrease shows as negative.
     */
    public void updateResult() {
        if (oldValue == 0)
            resultText = "";
        else if (oldValue == newValue)
            resultText = "";
        else {
            double percentChange = ((newValue - oldValue) / oldValue) * 100;
            // The second argument 2 goes to numberFormat together with the raw percentage. No
            // rounding happens before this call.
            resultText = getString(R.string.percentage_change_amount) + ": " + numberFormat.format(percentChange , 2) + "%";
        }

        // An empty resultText clears the whole label, including its caption.
        resultView.setText(HtmlHelper.fromHtml(resultText));
    }
}
