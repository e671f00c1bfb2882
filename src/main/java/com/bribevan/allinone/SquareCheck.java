/*
 * Solves a right triangle from two known values chosen among the legs a and b, the hypotenuse c,
 * and the acute angles A and B in degrees, where A lies opposite a. calculateRT reads all five
 * fields; a blank or unparsable field counts as 0, and the first pair of positive values in a
 * fixed order chooses the formulas. Results or error messages are built as HTML, with errors in
 * the theme's error color, and shown in one TextView. onCreate sets the formatter and theme before
 * the layout is inflated. The star menu and onResume handle the favorites list and ad visibility.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class SquareCheck extends androidx.appcompat.app.AppCompatActivity {

    /**
     * These views are looked up again on every calculateRT call rather than once in onCreate.
     */
    TextView resultView;
    EditText sideA, sideB, sideC, angleA, angleB;
    NumberFormatter formatter;
    ThemeColors theme;

    public void calculateRT(View view) {

        // The keyboard is hidden first so the result view is not covered.
        HtmlHelper.hideKeyboard(this);

        resultView = findViewById(R.id.resultView2);
        sideA = findViewById(R.id.inputSca);
        sideB = findViewById(R.id.inputScb);
        sideC = findViewById(R.id.inputScc);
        angleA = findViewById(R.id.inputScA);
        angleB = findViewById(R.id.inputScB);
        double a, b, c, A, B;
        // Double.parseDouble accepts only '.' as the decimal mark, so "1,5" throws and becomes 0,
        // like an empty field; a value of 0 or below is treated as not given.
        try {
            if (sideA.getText().toString().length() > 0) {a = Double.parseDouble(sideA.getText().toString());}
            else {a = 0.0;}
        } catch (NumberFormatException mle) {a = 0.0;}
        try {
            if (sideB.getText().toString().length() > 0) {b = Double.parseDouble(sideB.getText().toString());}
            else {b = 0.0;}
        } catch (NumberFormatException mle) {b = 0.0;}
        try {
            if (sideC.getText().toString().length() > 0) {c = Double.parseDouble(sideC.getText().toString());}
            else {c = 0.0;}
        } catch (NumberFormatException mle) {c = 0.0;}
        try {
            if (angleA.getText().toString().length() > 0) {A = Double.parseDouble(angleA.getText().toString());}
            else {A = 0.0;}
        } catch (NumberFormatException mle) {A = 0.0;}
        try {
            if (angleB.getText().toString().length() > 0) {B = Double.parseDouble(angleB.getText().toString());}
            else {B = 0.0;}
        } catch (NumberFormatException mle) {B = 0.0;}

        // An empty message means the triangle was solved; any text here replaces the normal
        // output.
        String outputMsg = "";

        // Pairs are tried in this order, and only the first match is used, so other inputs are
        // overwritten. Example: a=3, b=4 gives c=5, A=atan(0.75)≈36.87° and B≈53.13°, even if c
        // was entered as 6.
        if (a > 0.0 && b > 0.0) { //a, b
            c = Math.sqrt(a*a + b*b);
            A = Math.toDegrees(Math.atan(a/b));
            B = 90.0 - A;
        } else if (a > 0.0 && c > 0.0) { //a, c
            // A leg equal to or longer than the hypotenuse is rejected before asin is called.
            if (a >= c) {
                outputMsg = "<font color=" + theme.getErrorColor() + " >" + "The hypotenuse c must be longer than a!" + "</font>";
            } else {
                // Example: a=3, c=5 gives A=asin(0.6)≈36.87°, B≈53.13° and b=4.
                A = Math.toDegrees(Math.asin(a/c));
                B = 90.0 - A;
                b = Math.sqrt(c*c - a*a);
            }
        } else if (a > 0.0 && A > 0.0) { //a, A
            // Because a is opposite A, the adjacent leg is a/tan A and the hypotenuse is a/sin A.
            b = a / Math.tan(Math.toRadians(A));
            c = a / Math.sin(Math.toRadians(A));
            B = 90.0 - A;
        } else if (a > 0.0 && B > 0.0) { //a, B
            // B is first turned into A so the same formulas as the a, A case apply.
            A = 90.0 - B;
            b = a / Math.tan(Math.toRadians(A));
            c = a / Math.sin(Math.toRadians(A));
        } else if (b > 0.0 && c > 0.0) { //b, c
            if (b >= c) {
                outputMsg = "<font color=" + theme.getErrorColor() + " >" + "The hypotenuse c must be longer than b!" + "</font>";
            } else {
                // b is adjacent to A, which is why acos is used here instead of asin.
                A = Math.toDegrees(Math.acos(b/c));
                B = 90.0 - A;
                a = Math.sqrt(c*c - b*b);
            }
        } else if (b > 0.0 && A > 0.0) { //b, A
            // The opposite leg is the adjacent leg times tan A, and the hypotenuse is b/cos A.
            a = b * Math.tan(Math.toRadians(A));
            c = b / Math.cos(Math.toRadians(A));
            B = 90.0 - A;
        } else if (b > 0.0 && B > 0.0) { //b, B
            A = 90.0 - B;
            a = b * Math.tan(Math.toRadians(A));
            c = b / Math.cos(Math.toRadians(A));
        } else if (c > 0.0 && A > 0.0) { //c, A
            // Example: c=10, A=30° gives a=5, b≈8.66 and B=60°.
            a = c * Math.sin(Math.toRadians(A));
            b = Math.cos(Math.toRadians(A)) * c;
            B = 90.0 - A;
        } else if (c > 0.0 && B > 0.0) { //c, B
            A = 90.0 - B;
            a = c * Math.sin(Math.toRadians(A));
            b = Math.cos(Math.toRadians(A)) * c;
        } else if (A > 0.0 && B > 0.0) { //A, B
            if (A + B == 90.0) {
                outputMsg = "No unique solution!";
            } else {
                outputMsg = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.error_prompt_zero_two) + "</font>";
            }
        } else {
            // This branch is reached when fewer than two values are positive, or only c was given
            // with no angle.
            outputMsg = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.error_prompt_zero_two) + "</font>";
        }

        String output;

        if (outputMsg.equals("")) {
            // Every value is shown with two decimals through the locale formatter, using HTML
            // entities for the angle and degree signs.
            output = "a = " + formatter.format(a, 2)
                    + ", b = " + formatter.format(b, 2)
                    + ", c = " + formatter.format(c, 2)
                    + ", &ang;A = " + formatter.format(A, 2) + "&deg;"
                    + ", &ang;B = " + formatter.format(B, 2) + "&deg;";
        } else {
            output = outputMsg;
        }

        resultView.setText(HtmlHelper.fromHtml(output));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // "0" uses the formatter's no-argument constructor, "1" uses en-IN grouping and "2" uses
        // US formatting.
        switch (sharedPreferences.getString("format", "0")) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // "1" and "3" select the dark colors and style, and everything else selects classic; the
        // theme object is later read for error colors in calculateRT.
        switch (sharedPreferences.getString("theme", "0")) {
            case "0":
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.LightSL);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.SLActivityBlue);
                break;
            case "3": {
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.SLActivityBlue);
                break;
            }
            default: {
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.LightSL);
            }
        }
        setContentView(R.layout.stru_sca);
        AdBannerLoader adLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.an_ad_container));
        adLoader.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu4, menu);

        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String currentList = sharedPreferences.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();

        // With no stored list, the star keeps the icon from the menu resource.
        if (currentList != null) {
            if (Arrays.asList(currentList.split("\n")).contains(className)) {
                menu.getItem(0).setIcon(R.drawable.ic_star_gold_24dp);

            } else {
                menu.getItem(0).setIcon(R.drawable.ic_star_border_gold_24dp);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Removes the class name if present and appends it otherwise. A list that ends up empty is
        // stored as null; otherwise it is trimmed of the trailing newline left by the removal
        // loop.
        if (item.getItemId() == R.id.action_add_favorite_2) {
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String currentList = sharedPreferences.getString("fav_list_debug", null);
            String className = getClass().getSimpleName();
            if (currentList != null) {
                String list[] = currentList.split("\n");
                if (Arrays.asList(list).contains(className)) {
                    String newList = "";
                    for (int i = 0; i < list.length; i++) {
                        if (!list[i].equals(className)) {
                            newList = newList + list[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.download_text_deleted), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_border_gold_24dp);
                    currentList = newList;
                } else {
                    currentList = currentList + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.download_text_added), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_gold_24dp);
                }
            } else {
                currentList = className;
                Toast.makeText(getApplicationContext(), getString(R.string.download_text_added), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_gold_24dp);
            }
            if (currentList.equals("")) {
                currentList = null;
            } else {
                currentList = currentList.trim();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", currentList);
            editor.commit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPrefAds = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // The ad container is hidden while the stored time minus now is zero or more hours; a
        // stored 0 leaves it visible.
        long noadTimestamp = sharedPrefAds.getLong("noad_until", 0);
        boolean ad_removed = false;
        if (noadTimestamp != 0) {
            double hours_no_ad_remaining = ((double) (noadTimestamp - System.currentTimeMillis()) / (1000 * 60 * 60));
            if (!(hours_no_ad_remaining < 0.0)) {
                ad_removed = true;
            }
        }
        if (!ad_removed) {
            findViewById(R.id.an_ad_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.an_ad_container).setVisibility(View.GONE);
        }
        super.onResume();
    }
}
