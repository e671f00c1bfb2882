/*
 * Activity that estimates vinyl flooring for a rectangular room. onCreate chooses the number
 * formatter and the theme from the default preferences, inflates the layout, requests a banner ad
 * and fills three unit spinners with meters and feet. calculateRoll reads the room width, room
 * length and roll length, converts each to meters, multiplies width by length for the area and
 * divides the area by the roll length, then writes both results as themed HTML into the result
 * view. The options menu toggles this activity's class name in a newline-separated favorites list,
 * and onResume hides the banner while a stored no-ads deadline has not passed.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Locale;

import util.HtmlHelper;
import com.google.android.gms.ads.AdRequest;

public class VinylFlooring extends AppCompatActivity {
    /**
     * These view fields are assigned in calculateRoll on each call; onCreate works with local
     * spinner variables of the same names, so the fields stay null until the first calculation.
     */
    EditText roomLengthField;
    EditText rollLengthField;
    TextView resultView;
    EditText roomWidthField;
    NumberFormatter formatter;
    /**
     * Supplies the highlight and error colors embedded in the result HTML; it is chosen together
     * with the matching style in onCreate.
     */
    ThemeColors theme;
    Spinner roomWidthUnit;
    Spinner roomLengthUnit;
    Spinner rollLengthUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses NumberFormatter's no-argument constructor, "1" an en-IN locale and "2" the US
        // locale; calculateRoll calls formatter.format for both results, so one of these cases
        // must have run first.
        switch (prefs.getString("format", "0")) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
            default:
                break;
        }
        // "1" and "3" select the dark colors and style, while "0", "2" and any other value fall to
        // the classic ones. setTheme runs before setContentView so that the inflated views get the
        // chosen style.
        switch (prefs.getString("theme", "0")) {
            case "0": default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicTheme);
                break;
            case "1": case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkTheme);
                break;
        }
        setContentView(R.layout.vinyl_flooring);

        // Ads
        AdView adView = findViewById(R.id.adView1);
        // The banner is requested on every creation; onResume decides separately whether the view
        // is shown.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl(
                "http://app-site.example/flooring.php").build();
        adView.loadAd(adRequest);

        // SelectBox
        Spinner roomWidthUnit = (Spinner) findViewById(R.id.yelv_spinner_width_roomarray);
        // All three spinners hold meters at position 0 and feet at position 1; the unit switches
        // and output choices in calculateRoll depend on this order.
        String[] dataWidthUnit = new String[]{
                getString(R.string.yelv_text_meters),
                getString(R.string.yelv_text_feet)
        };
        ArrayAdapter<String> adapterWidthUnit = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataWidthUnit);
        adapterWidthUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomWidthUnit.setAdapter(adapterWidthUnit);

        Spinner roomLengthUnit = (Spinner) findViewById(R.id.yelv_spinner_length_roomarray);
        String[] dataLengthUnit = new String[]{
                getString(R.string.yelv_text_meters),
                getString(R.string.yelv_text_feet)
        };
        ArrayAdapter<String> adapterLengthUnit = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataLengthUnit);
        adapterLengthUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomLengthUnit.setAdapter(adapterLengthUnit);

        Spinner rollLengthUnit = (Spinner) findViewById(R.id.yelv_spinner_roll_length);
        String[] dataRollLengthUnit = new String[]{
                getString(R.string.yelv_text_meters),
                getString(R.string.yelv_text_feet)
        };
        ArrayAdapter<String> adapterRollLengthUnit = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataRollLengthUnit);
        adapterRollLengthUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rollLengthUnit.setAdapter(adapterRollLengthUnit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act, menu);

        // Favorites are activity simple class names separated by newlines; when no list is stored,
        // the icon is left unchanged.
        String favData = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);
        String appName = this.getClass().getSimpleName();
        if (favData != null) {
            if (Arrays.asList(favData.split("\n")).contains(appName)) {
                menu.getItem(0).setIcon(R.drawable.ic_rating_fav_sel);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_rating_fav_uns);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_favorites:
                SharedPreferences.Editor editor;
                SharedPreferences favs = getSharedPreferences("favorites", MODE_PRIVATE);
                // The toggle removes an existing entry by rebuilding the list without it and
                // otherwise appends the name; with no stored list, the name becomes the whole
                // list.
                String favoritesData = favs.getString("fav_list_debug", null);
                String appName = this.getClass().getSimpleName();
                if (favoritesData != null) {
                    String[] favoritesArray = favoritesData.split("\n");
                    if (Arrays.asList(favoritesArray).contains(appName)) {
                        // Each kept entry gets a trailing newline that the trim below drops:
                        // "A\nVinylFlooring\nB" becomes "A\nB\n" and then "A\nB".
                        String remaining = "";
                        for (int i = 0; i < favoritesArray.length; i++) {
                            if (!favoritesArray[i].equals(appName)) {
                                remaining += favoritesArray[i] + "\n";
                            }
                        }
                        favoritesData = remaining;
                        Toast.makeText(getApplicationContext(), getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_rating_fav_uns);
                    } else {
                        favoritesData += "\n" + appName;
                        Toast.makeText(getApplicationContext(), getString(R.string.complete_add_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_rating_fav_sel);
                    }
                } else {
                    favoritesData = appName;
                    Toast.makeText(getApplicationContext(), getString(R.string.complete_add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_rating_fav_sel);
                }
                // An empty list, as left after removing the only entry, is stored as null, which
                // makes SharedPreferences drop the key, so the next toggle takes the no-list
                // branch.
                if (favoritesData != null && !favoritesData.equals("")) {
                    favoritesData = favoritesData.trim();
                } else {
                    favoritesData = null;
                }
                editor = favs.edit();
                editor.putString("fav_list_debug", favoritesData);
                // commit writes before returning, so the updated list is in place when the menu is
                // built again.
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // noad_until is a time in epoch milliseconds; the default 0 means no deadline is stored.
        long nda = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        // Dividing the remaining milliseconds by an hour does not change their sign, so the ad
        // stays hidden while the deadline is now or later. A deadline two hours ahead gives 2.0
        // and hides the ad; one an hour past gives -1.0 and shows it.
        if (nda != 0 && !((nda - (System.currentTimeMillis())) / (1000.0 * 60 * 60) < 0)) {
            findViewById(R.id.adView1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView1).setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * The View argument is not used, and every view is looked up again on each call.
     */
    public void calculateRoll(View view) {
        HtmlHelper.hideKeyboard(this);
        roomWidthField = (EditText) findViewById(R.id.yelv_edittext_room);
        roomLengthField = (EditText) findViewById(R.id.yelv_edittext_room2);
        roomWidthUnit = (Spinner) findViewById(R.id.yelv_spinner_width_roomarray);
        roomLengthUnit = (Spinner) findViewById(R.id.yelv_spinner_length_roomarray);
        rollLengthField = (EditText) findViewById(R.id.yelv_edittext_roll_length);
        rollLengthUnit = (Spinner) findViewById(R.id.yelv_spinner_roll_length);
        resultView = (TextView) findViewById(R.id.yelv_txt_result);

        String resultText;
        double roomWidth = 0.0,
                roomLength = 0.0,
                rollLength = 0.0,
                rollsNeeded,
                area;

        // If Double.parseDouble rejects any of the three fields, including an empty one, error is
        // set and the whole calculation is skipped, even for values parsed before the failure.
        boolean error = false;
        try {
            roomWidth = Double.parseDouble(roomWidthField.getText().toString());
            roomLength = Double.parseDouble(roomLengthField.getText().toString());
            rollLength = Double.parseDouble(rollLengthField.getText().toString());
        } catch (NumberFormatException ignored) {
            error = true;
        }

        // The area is shown in square feet when either room spinner is on feet. A 10 ft by 12 ft
        // room becomes 3.048 m × 3.6576 m ≈ 11.15 m², and multiplying by 10.76391 gives about 120
        // sq ft. The second result is multiplied by 3.28084 feet per meter only when the roll
        // spinner is on feet.
        if (!error) {
            // Position 1 (feet) scales by 0.3048 and position 0 leaves the value as is, so after
            // these switches all three lengths are in meters.
            switch (roomWidthUnit.getSelectedItemPosition()) {
                case 0:
                    roomWidth *= 1;
                    break;
                case 1:
                    roomWidth *= 0.3048; // convert to meters
                    break;
                default:
                    break;
            }

            switch (roomLengthUnit.getSelectedItemPosition()) {
                case 0:
                    roomLength *= 1;
                    break;
                case 1:
                    roomLength *= 0.3048; // convert to meters
                    break;
                default:
                    break;
            }

            // area in square meters
            area = (roomWidth * roomLength);

            // A 4 m by 3 m room gives 12 m², and a 2 m roll length gives rollsNeeded = 12 / 2 = 6.
            // A roll length of 0 does not throw; the double division gives Infinity, or NaN when
            // the area is also 0.
            switch (rollLengthUnit.getSelectedItemPosition()) {
                case 0:
                    rollLength *= 1;
                    break;
                case 1:
                    rollLength *= 0.3048; // convert to meters
                    break;
                default:
                    break;
            }

            //divide by roll length
            rollsNeeded = (area / rollLength);

            //output area in square meters or square feet
            resultText = ("<font color=" + theme.getHighlightColor() + ">" + getString(R.string.yelv_text_required) + ": </font>") +
                    (roomWidthUnit.getSelectedItemPosition() == 1 || roomLengthUnit.getSelectedItemPosition() == 1 ?
                            (formatter.format((area * 10.76391), 2) + " " + getString(R.string.yelv_text_square_feet).toLowerCase()) :
                            (formatter.format(area, 2) + " " + getString(R.string.yelv_text_square_meters).toLowerCase())) +
                    "<br>";

            //output in feet or meters
            resultText += "<font color=" + theme.getHighlightColor() + ">" + getString(R.string.yelv_text_yards) + ": </font>" +
                    (rollLengthUnit.getSelectedItemPosition() == 1 ?
                            (formatter.format(rollsNeeded * 3.28084, 2) + " " + getString(R.string.yelv_text_feet).toLowerCase()) :
                            (formatter.format(rollsNeeded, 2) + " " + getString(R.string.yelv_text_meters).toLowerCase()));
        } else {
            // Either some or all of the fields were unreadable
            resultText = "<font color=" + theme.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>";
        }
        //Push result to results window
        resultView.setText(HtmlHelper.fromHtml(resultText));
    }
}
