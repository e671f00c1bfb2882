/*
 * Multiplies an amount by a rate, both typed by the user, and shows the product as coloured HTML
 * below the inputs; it also lets the user add or remove this screen from a favourites list.
 * onCreate reads the number-format and theme preferences, builds the formatter and colours that
 * updateResult later uses, and attaches one text watcher to both inputs, so each edit recomputes
 * the result. The menu icon and the favourite toggle share a newline-separated list of simple
 * class names stored under fav_list_debug in the favorites preferences. onResume shows or hides
 * the ad banner from a stored end time.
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

/**
 * Converts an amount with an exchange rate that the user types in; no rates are fetched.
 */
public class CurrencyConverter extends AppCompatActivity {

    EditText amountInput;
    EditText rateInput;
    TextView resultView;

    /**
     * Both are set in onCreate before any watcher is attached, and read and updateResult depend on
     * both.
     */
    NumberFormatter formatter;
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Locale locale = Locale.getDefault();
        // Preference "1" selects Indian grouping and "2" US format; any other value keeps the
        // device locale. The same locale also drives the input filters below.
        switch (preferences.getString("format", "0")) {
            case "1":
                locale = new Locale("en", "in");
                break;
            case "2":
                locale = Locale.US;
                break;
        }
        formatter = new NumberFormatter(locale);

        // Values "1" and "3" both pick the dark colours and style; every other value, including
        // the default "0", picks the classic ones.
        switch (preferences.getString("theme", "0")) {
            case "1":
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.CustomDarkTheme);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
                break;
        }

        // The theme is set before the layout is inflated, so the views take its styles.
        setContentView(R.layout.activity_currency_converter);
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.ad_banner)).load();

        amountInput = (EditText) findViewById(R.id.input1);
        rateInput = (EditText) findViewById(R.id.input2);
        resultView = (TextView) findViewById(R.id.result);
        // A typed '.' or ',' becomes the locale's separator, which is the one formatter.parse
        // accepts.
        DecimalInputHelper.applyLocale(amountInput, locale);
        DecimalInputHelper.applyLocale(rateInput, locale);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResult();
            }
        };
        // A change in either field recomputes from the current text of both fields.
        amountInput.addTextChangedListener(watcher);
        rateInput.addTextChangedListener(watcher);
    }

    /** Text in the locale's format; empty text or a lone separator counts as zero. */
    private double read(EditText input) {
        try {
            return formatter.parse(input.getText().toString()).doubleValue();
        } catch (NumberFormatException e) {
            // Any text that is not entirely a number, such as "12a" or a half-typed value, also
            // lands here and reads as zero.
            return 0;
        }
    }

    /** Either value being zero clears the result. */
    public void updateResult() {
        double amount = read(amountInput);
        double rate = read(rateInput);
        String resultHtml = "";
        // The product is shown with at most two decimals and no trailing zeros, grouped for the
        // locale. In US format, 1000 × 1.25 gives "1,250" and 3 × 1.5 gives "4.5".
        if (amount != 0 && rate != 0)
            resultHtml = "<font color=" + theme.getHighlightColor() + ">"
                    + getString(R.string.fin_currency_converted) + ": </font>"
                    + formatter.format(amount * rate, 2);
        resultView.setText(HtmlHelper.fromHtml(resultHtml));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        SharedPreferences favorites = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // If the key is missing, item 0 keeps the icon that the menu resource gives it.
        String listItems = favorites.getString("fav_list_debug", null);
        String me = this.getClass().getSimpleName();
        if (listItems != null) {
            // Only whole entries match, so a name that merely contains this class's name does not
            // count.
            if (Arrays.asList(listItems.split("\n")).contains(me))
                menu.getItem(0).setIcon(R.drawable.ic_like);
            else
                menu.getItem(0).setIcon(R.drawable.ic_unlike);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favourite) {
            SharedPreferences favorites = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String listItems = favorites.getString("fav_list_debug", null);
            String me = this.getClass().getSimpleName();
            if (listItems != null) {
                String[] favList = listItems.split("\n");
                if (Arrays.asList(favList).contains(me)) {
                    // Every entry equal to this name is dropped, duplicates included. The rest are
                    // rejoined with a trailing newline that the trim below removes, so
                    // "A\nCurrencyConverter\nB" becomes "A\nB".
                    String newList = "";
                    for (int i = 0; i < favList.length; i++)
                        if (!favList[i].equals(me))
                            newList += favList[i] + "\n";
                    listItems = newList;
                    Toast.makeText(getApplicationContext(), getString(R.string.infoRemovedToFav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_unlike);
                } else {
                    listItems += "\n" + me;
                    Toast.makeText(getApplicationContext(), getString(R.string.infoAddedToFav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_like);
                }
            } else {
                listItems = me;
                Toast.makeText(getApplicationContext(), getString(R.string.infoAddedToFav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_like);
            }
            // An empty list is written as null, which removes the key.
            listItems = !listItems.equals("") ? listItems.trim() : null;
            // commit writes before returning, so the next onCreateOptionsMenu reads the updated
            // list.
            favorites.edit().putString("fav_list_debug", listItems).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The banner shows when no ad-free time is stored or it has passed.
        long until = getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0);
        if (until == 0 || until < System.currentTimeMillis())
            findViewById(R.id.ad_banner).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ad_banner).setVisibility(View.GONE);
        super.onResume();
    }
}
