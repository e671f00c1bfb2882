/*
 * Estimates the cement, sand and aggregate for a rectangular concrete pour from length, width and
 * thickness fields, each with its own unit spinner, plus a mix-ratio spinner. onCreate reads the
 * "format" and "theme" preferences to build the number formatter and colour helper, applies the
 * theme, inflates the layout and fills the four spinners. calculateConcrete takes a View argument
 * it never uses, looks those views up again, scales every dimension to metres and writes an HTML
 * summary into the result view. The options menu toggles this screen's class name in a
 * newline-separated favourites list kept in the "favorites" preferences. onResume hides the ad
 * banner while a saved "noad_until" time is still ahead.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Concrete extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Both helpers are created in onCreate from preferences and read by calculateConcrete for
     * number formatting and for the highlight and error colours.
     */
    NumberFormatter numberFormatter;
    ThemeColors themeHelper;
    /**
     * These view fields are assigned only inside calculateConcrete on each call, because onCreate
     * works on locals of the same names, so they stay null until the first calculation.
     */
    EditText lengthField, widthField, thicknessField;
    Spinner lengthUnitSpinner, widthUnitSpinner, thicknessUnitSpinner, mixRatioSpinner;
    TextView resultView;

    /**
     * Reads the three dimensions and shows an invalid-input message if any of them fails to parse.
     * Otherwise it derives the mix quantities, builds one HTML string and hands it to resultView.
     */
    public void calculateConcrete(View view) {
        util.HtmlHelper.hideKeyboard(this);
        thicknessUnitSpinner = findViewById(R.id.thicknessSpinnerConcrete);
        lengthUnitSpinner = findViewById(R.id.lengthSpinnerConcrete);
        widthUnitSpinner = findViewById(R.id.widthSpinnerConcrete);
        mixRatioSpinner = findViewById(R.id.radioGroupConcrete);
        lengthField = findViewById(R.id.lengthEditTextContract);
        widthField = findViewById(R.id.widthEditTextContract);
        thicknessField = findViewById(R.id.thicknessEditTextConcrete);

        resultView = findViewById(R.id.concresultTextView);

        String result;
        double l = 0, w = 0, t = 0;
        boolean exception = false;
        // Parsing stops at the first bad field and the flag skips all arithmetic.
        // Double.parseDouble ignores the chosen number format, so empty text or a comma decimal
        // such as 2,5 counts as invalid.
        try {
            l = Double.parseDouble(lengthField.getText().toString());
            w = Double.parseDouble(widthField.getText().toString());
            t = Double.parseDouble(thicknessField.getText().toString());
        } catch (NumberFormatException e) {
            exception = true;
        }
        if (!exception) {
            // den: dry volume factor; sand and agg: parts of the mix; parts: sand and aggregate parts combined
            double sand = 0, agg = 0, parts = 0, den;
            // Positions follow the ratio labels added in onCreate, from 0 for 1:1.5:3 to 4 for
            // 1:5:10. sand and agg copy the ratio's second and third terms, and parts is their
            // sum, e.g. 2 + 4 = 6 for 1:2:4.
            switch (mixRatioSpinner.getSelectedItemPosition()) {
                case 0:
                    den = 1.2;
                    sand = 1.5;
                    agg = 3.0;
                    parts = 4.5;
                    break;
                case 1:
                    den = 1.25;
                    sand = 2.0;
                    agg = 4.0;
                    parts = 6.0;
                    break;
                case 2:
                    den = 1.3;
                    sand = 3.0;
                    agg = 6.0;
                    parts = 9.0;
                    break;
                case 3:
                    den = 1.35;
                    sand = 4.0;
                    agg = 8.0;
                    parts = 12.0;
                    break;
                case 4:
                    den = 1.35;
                    sand = 5.0;
                    agg = 10.0;
                    parts = 15.0;
                    break;
                // Any other position leaves den at 0, so the volume below comes out as zero.
                default:
                    den = 0;
            }
            // Each unit switch scales its value to metres by spinner position, e.g. 10 at position
            // 1 becomes 3.048. A position outside 0 to 3 leaves the value as typed.
            switch (lengthUnitSpinner.getSelectedItemPosition()) {
                case 0:
                    l = l * 1;
                    break;
                case 1:
                    l = l * 0.3048;
                    break;
                case 2:
                    l = l * 0.0254;
                    break;
                case 3:
                    l = l * 0.01;
                    break;
            }
            // Same scaling for the width, using its own spinner.
            switch (widthUnitSpinner.getSelectedItemPosition()) {
                case 0:
                    w = w * 1;
                    break;
                case 1:
                    w = w * 0.3048;
                    break;
                case 2:
                    w = w * 0.0254;
                    break;
                case 3:
                    w = w * 0.01;
                    break;
            }
            // Same scaling for the thickness; all three must agree with the spinner order built in
            // onCreate.
            switch (thicknessUnitSpinner.getSelectedItemPosition()) {
                case 0:
                    t = t * 1;
                    break;
                case 1:
                    t = t * 0.3048;
                    break;
                case 2:
                    t = t * 0.0254;
                    break;
                case 3:
                    t = t * 0.01;
                    break;
            }
            // vol is the metric slab volume times den. The cement share is vol / parts, and sand
            // and aggregate are agg or sand times that share. Example: 5 m by 4 m by 0.1 m at
            // 1:2:4 gives vol = 2 × 1.25 = 2.5, share 0.4167, sand 0.83 and aggregate 1.67.
            double vol = l * w * t * den, sand_vol, agg_vol, cont_vol, dens = 1506, bagvol = 33.2, totweight, noofBags;
            sand_vol = (sand * vol) / parts;
            agg_vol = (agg * vol) / parts;
            cont_vol = (vol) / parts;
            // The bag count is the cement share times 1000 divided by bagvol, and the weight is
            // the same share times dens. Both are rounded up with Math.ceil, so in the example
            // 0.4167 × 1506 = 627.5 shows as 628 and 12.55 bags show as 13.
            noofBags = (cont_vol * 1000) / bagvol;
            totweight = cont_vol * dens;
            // Each label sits in a font tag coloured by the theme's highlight colour, and lines
            // are split with br tags that HtmlHelper.fromHtml turns into styled text at the end.
            result = getString(R.string.ingredientmixturecontract) + ":<br>";
            result = result + "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.cementweight) + ": </font>" + numberFormatter.formatWhole(Math.ceil(totweight)) + "<br>";
            result = result + "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.nocementbags) + ": </font>" + numberFormatter.formatWhole(Math.ceil(noofBags)) + "<br>";
            result = result + "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.sandvol) + ": </font>";
            // Volumes stay in cubic metres only when all three spinners are at position 0 or 3.
            // Any feet or inch entry switches the value to cubic feet by multiplying by 35.3147,
            // e.g. metre length and width with an inch thickness.
            if ((lengthUnitSpinner.getSelectedItemPosition() == 0 || lengthUnitSpinner.getSelectedItemPosition() == 3) && (widthUnitSpinner.getSelectedItemPosition() == 0 || widthUnitSpinner.getSelectedItemPosition() == 3) && (thicknessUnitSpinner.getSelectedItemPosition() == 0 || thicknessUnitSpinner.getSelectedItemPosition() == 3))
                result = result + numberFormatter.format(sand_vol, 2) + " " + getString(R.string.m3).toLowerCase() + "<br>";
            else
                result = result + numberFormatter.format(sand_vol * 35.3147, 2) + " " + getString(R.string.feet3).toLowerCase() + "<br>";
            result = result + "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.aggvol) + ": </font>";
            // Uses the same unit test as the sand line, so sand and aggregate are always printed
            // in the same unit.
            if ((lengthUnitSpinner.getSelectedItemPosition() == 0 || lengthUnitSpinner.getSelectedItemPosition() == 3) && (widthUnitSpinner.getSelectedItemPosition() == 0 || widthUnitSpinner.getSelectedItemPosition() == 3) && (thicknessUnitSpinner.getSelectedItemPosition() == 0 || thicknessUnitSpinner.getSelectedItemPosition() == 3))
                result = result + numberFormatter.format(agg_vol, 2) + " " + getString(R.string.m3).toLowerCase() + "<br>";
            else
                result = result + numberFormatter.format(agg_vol * 35.3147, 2) + " " + getString(R.string.feet3).toLowerCase() + "<br>";
        } else {
            // The whole result is replaced by the error-coloured message, so no figures from an
            // earlier run remain.
            result = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalidinput) + "</font>";
        }
        resultView.setText(util.HtmlHelper.fromHtml(result));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These locals shadow the fields of the same names, so onCreate never assigns the fields
        // that calculateConcrete reads.
        Spinner lengthUnitSpinner, widthUnitSpinner, thicknessUnitSpinner;
        SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(this);
        String format = pref1.getString("format", "0");
        switch (format) {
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
        String theme = pref1.getString("theme", "0");
        // Themes "1" and "3" select the dark colour set, and every other value falls to the
        // classic one. setTheme runs before setContentView so that the inflated views get the
        // style.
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
        setContentView(R.layout.concrete);
        // The loader needs the adBanner frame from the inflated layout, so it must follow
        // setContentView. Visibility is decided later in onResume.
        new util.AdBannerLoader(this, (FrameLayout) findViewById(R.id.adBanner)).load();

        // The three unit spinners get identical lists in this order, and calculateConcrete's
        // switches depend on it. Position 0 is R.string.meterace, scaled by 1; then come feet,
        // inch and cm at positions 1, 2 and 3.
        lengthUnitSpinner = findViewById(R.id.lengthSpinnerConcrete);
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.meterace));
        categories.add(getString(R.string.feet));
        categories.add(getString(R.string.inch));
        categories.add(getString(R.string.cm));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthUnitSpinner.setAdapter(dataAdapter);
        widthUnitSpinner = findViewById(R.id.widthSpinnerConcrete);
        List<String> categories1 = new ArrayList<>();
        categories1.add(getString(R.string.meterace));
        categories1.add(getString(R.string.feet));
        categories1.add(getString(R.string.inch));
        categories1.add(getString(R.string.cm));
        ArrayAdapter<String> dataAdapterr = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories1);

        dataAdapterr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widthUnitSpinner.setAdapter(dataAdapterr);
        thicknessUnitSpinner = findViewById(R.id.thicknessSpinnerConcrete);
        List<String> categories2 = new ArrayList<>();
        categories2.add(getString(R.string.meterace));
        categories2.add(getString(R.string.feet));
        categories2.add(getString(R.string.inch));
        categories2.add(getString(R.string.cm));
        ArrayAdapter<String> dataAdapterrr = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories2);

        dataAdapterrr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknessUnitSpinner.setAdapter(dataAdapterrr);
        // The mix labels are plain strings. Their order must match the cases of the mix switch in
        // calculateConcrete.
        Spinner mixRatioSpinner = findViewById(R.id.radioGroupConcrete);
        List<String> categories3 = new ArrayList<>();
        categories3.add("1:1.5:3");
        categories3.add("1:2:4");
        categories3.add("1:3:6");
        categories3.add("1:4:8");
        categories3.add("1:5:10");
        ArrayAdapter<String> dataAdapterrrr = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories3);
        dataAdapterrrr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mixRatioSpinner.setAdapter(dataAdapterrrr);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the first menu item's icon when this class's simple name appears in the
        // newline-separated "fav_list_debug" list. With no stored list, the icon from the menu
        // resource stays.
        getMenuInflater().inflate(R.menu.menuadds, menu);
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
        // Toggles this screen in the favourites list, updating the icon and showing a toast to
        // match.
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
                    // Rebuilds the list without this name, which leaves a trailing newline that
                    // the trim below removes. Example: "Concrete\nDataRate" becomes "DataRate".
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
            // A list emptied by removal is stored as null, which SharedPreferences.Editor treats
            // as removing the key. onCreateOptionsMenu then sees no list on its next run.
            if(favourites.equals("")) {
                favourites=null;
            }else{
                favourites=favourites.trim();
            }
            SharedPreferences.Editor prefEditor = sharedpreferences.edit();
            prefEditor.putString("fav_list_debug", favourites);
            // commit writes synchronously, so the list is saved before the handler returns.
            prefEditor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until is compared with System.currentTimeMillis, and 0 means no expiry was saved,
        // so the banner shows. Only the sign of the hour difference matters: an expiry two hours
        // ahead gives 2.0 and hides the banner, while a past one gives a negative value and shows
        // it.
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
}
