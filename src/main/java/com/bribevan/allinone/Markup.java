/*
 * Markup calculator with three modes chosen by a spinner: selling price from cost and markup rate,
 * cost from selling price and rate, and markup percent from cost and selling price. Choosing a
 * mode hides the input row for the value being computed and shows the other two. calculateMarkup
 * reads the visible fields and formats the result with the NumberFormatter picked from the
 * "format" preference. It shows the result as HTML colored by the theme. The activity also toggles
 * itself in a newline-separated favorites list and hides its banner while the ad-free period
 * stored in "saved_data" lasts.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class Markup extends AppCompatActivity {
    EditText percentField, firstAmountField, secondAmountField;
    TextView resultView;
    NumberFormatter numberFormatter;
    ThemeColors themeHelper;
    Spinner modeSpinner;
    int currentFieldId;
    /**
     * Resource id names of the three input rows, in spinner order. The row at the selected
     * position is hidden because that is the value being computed.
     */
    String[] fieldIds = { "txt_sp", "txt_cp", "txt_m"};
    /**
     * The selected position picks the formula. If either field fails to parse, the invalid-state
     * message appears in the error color instead of a number.
     */
    public void calculateMarkup(View view)
    {
        boolean invalidstate = false;

        HtmlHelper.hideKeyboard(this);

        resultView = findViewById(R.id.result);

        modeSpinner = findViewById(R.id.fn);
        // Positions follow the adapter order set in onCreate: selling price, cost, markup.
        switch (String.valueOf(modeSpinner.getSelectedItemPosition()))
        {
            case "0":
                firstAmountField = findViewById(R.id.cp_markup);
                percentField = findViewById(R.id.rate);

                double price = 0, rate = 0;

                try {
                    price = Double.parseDouble(firstAmountField.getText().toString());

                    rate = Double.parseDouble(percentField.getText().toString());
                }
                catch (NumberFormatException e) {
                    invalidstate = true;
                }

                // Example: cost 80 at rate 25 gives 80 × 1.25 = 100.00.
                String string = !invalidstate ? "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.selling_price) + ": " + "</font>" + numberFormatter.format(price * ((rate / 100) + 1), 2) : "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalidstate) + "</font>";

                resultView.setText(HtmlHelper.fromHtml(string));
                break;

            case "1":
                secondAmountField = findViewById(R.id.sp);
                percentField = findViewById(R.id.rate);

                double sp = 0, percent = 0;

                try {
                    sp = Double.parseDouble(secondAmountField.getText().toString());
                    percent = Double.parseDouble(percentField.getText().toString());
                }
                catch (NumberFormatException e) {
                    invalidstate = true;
                }

                // Example: selling price 100 at rate 25 gives 100 / 1.25 = 80.00.
                string = !invalidstate ? "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.cp) + ": " + "</font>" + numberFormatter.format((sp / (1 + (percent / 100))), 2) : "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalidstate) + "</font>";
                resultView.setText(HtmlHelper.fromHtml(string));
                break;

            case "2":
                firstAmountField = findViewById(R.id.cp_markup);
                secondAmountField = findViewById(R.id.sp);

                double cp = 0;
                sp = 0;

                try {
                    cp = Double.parseDouble(firstAmountField.getText().toString());
                    sp = Double.parseDouble(secondAmountField.getText().toString());
                }
                catch (NumberFormatException e) {
                    invalidstate = true;
                }

                // Example: cost 80 and selling price 100 give (20 / 80) × 100 = 25.00%. A cost of
                // 0 does not throw, because double division yields Infinity or NaN, which is
                // passed to the formatter.
                string = !invalidstate ? "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.markup) + ": " + "</font>" + numberFormatter.format(((sp-cp)/cp) * 100, 2) + "%" : "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalidstate) + "</font>";
                resultView.setText(HtmlHelper.fromHtml(string));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences mysPrefs = PreferenceManager.getDefaultSharedPreferences(Markup.this);

        String formatPref = mysPrefs.getString("format", "0");  //Default is general;

        // "0" uses the default formatter, "1" the English-India locale and "2" the US locale.
        switch (formatPref) {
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

        String themePref = mysPrefs.getString("theme", "0");

        // "0", "2" and unknown values use the classic theme; "1" and "3" use the dark one. Both
        // are set before setContentView so the layout picks them up.
        switch (themePref)
        {
            case "0":
            case "2":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.LauncherThemeClassic_NoActionBar);
                break;

            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.LauncherThemeDark_NoActionBar);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.LauncherThemeClassic_NoActionBar);
        }

        setContentView(R.layout.markup);
        // The banner loads into the ad1 container; onResume decides whether that container is
        // visible.
        new AdBannerLoader(Markup.this, (FrameLayout) findViewById(R.id.ad1)).load();

        Spinner fn = findViewById(R.id.fn);
        String[] strings = new String[]{getString(R.string.selling_price), getString(R.string.cp), getString(R.string.markup)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Markup.this, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fn.setAdapter(adapter);
        // Clears any previous result, since it belongs to the old mode.
        fn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row ids are resolved by name at runtime from fieldIds.
                currentFieldId = getResources().getIdentifier(fieldIds[position], "id", getPackageName());
                findViewById(currentFieldId).setVisibility(View.GONE);

                for (int i = 0; i < fieldIds.length; i++)
                {
                    if (i == position)
                        continue;

                    currentFieldId = getResources().getIdentifier(fieldIds[i], "id", getPackageName());
                    findViewById(currentFieldId).setVisibility(View.VISIBLE);
                }

                resultView = findViewById(R.id.result);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The first menu item's icon shows whether this class's simple name is in
        // "fav_list_debug". While no list is stored, the icon from the menu resource stays.
        getMenuInflater().inflate(R.menu.fav_menu, menu);
        final SharedPreferences sProf = getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = sProf.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();
        if (favList != null){
            // The list holds one simple class name per line.
            List<String> items = Arrays.asList(favList.split("\n"));
            if (items.contains(className)) {
                menu.getItem(0).setIcon(R.drawable.ic_fav_on);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_fav_off);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Removes this class when it is already listed and appends it otherwise; with no list it
        // becomes the only entry. Example: "A\nMarkup\nB" becomes "A\nB\n", then "A\nB" after
        // trimming. An empty result is stored as null, which removes the key.
        if (item.getItemId() == R.id.action_fav) {

            String newFav = "";
            final SharedPreferences sProf = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList = sProf.getString("fav_list_debug", null);
            String className = this.getClass().getSimpleName();

            if (favList != null)
            {
                String[] list = favList.split("\n");
                List<String> items = Arrays.asList(list);
                if (items.contains(className)) {
                    for (int i = 0; i < list.length; i++)
                    {
                        if (!list[i].equals(className))
                            newFav += list[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_fav_off);
                }
                else
                {
                    newFav = favList + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_fav_on);
                }
            }
            else
            {
                newFav = className;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_fav_on);
            }

            if (!newFav.equals(""))
                newFav = newFav.trim();
            else newFav = null;
            SharedPreferences.Editor eProf = sProf.edit();
            eProf.putString("fav_list_debug", newFav);
            eProf.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        final SharedPreferences sProf = getSharedPreferences("saved_data", MODE_PRIVATE);
        long disableAdTill = sProf.getLong("noad_until", 0);

        // Hours left until the stored expiry, or 0 when none is stored. The banner is hidden only
        // while an expiry exists and is not yet past. For example, an expiry 2 hours ahead gives
        // 2.0 and hides it, while 0 or a past time shows it.
        double hours_left = disableAdTill != 0 ? (disableAdTill - System.currentTimeMillis()) / 3600000.0 : 0;

        if (disableAdTill != 0 && !(hours_left < 0))
            findViewById(R.id.ad1).setVisibility(View.GONE);
        else findViewById(R.id.ad1).setVisibility(View.VISIBLE);

        super.onResume();
    }
}
