/*
 * Computes the area of a closed figure walked out by the user as comma-separated distance:bearing
 * legs, and draws it. calculateArea turns each leg into an x/y step, adds the steps up from the
 * origin to get the vertices, applies the shoelace formula, prints the area with the raw
 * coordinates, then scales and shifts the vertices into the square DrawPlot view. It relies on
 * formatter, theme and plot, which onCreate sets. The favourites menu and onResume share stored
 * preferences with the other calculators.
 */
package com.bribevan.allinone;

import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class AreaCompass extends AppCompatActivity {
    NumberFormatter formatter;
    ThemeColors theme;
    DrawPlot plot;

    /**
     * The View parameter gives this the signature Android needs for a click handler named in a
     * layout.
     */
    public void showHelp(View view) {
        Intent help_intent = new Intent(this, HelpAreaCompass.class);
        startActivity(help_intent);
    }

    public void calculateArea(View view) {
        EditText et_distAngle = (EditText) findViewById(R.id.et_distAngle);
        TextView resultView = (TextView) findViewById(R.id.tv_compass_result);
        float[] x, y;
        // The default is used when the field is empty. It traces a 10 by 20 rectangle: the points
        // are (0,0), (10,0), (10,-20) and (0,-20), and the area is 200.
        String[] distAngle = new String[] {"10:90", "20:180", "10:270"};
        String distAngleTmp, txtColor;
        boolean error;

        // Read user inputs
        if (et_distAngle.getText().length() > 0) {
            distAngle = et_distAngle.getText().toString().split(",");
        }
        // Initialize
        x = new float[distAngle.length + 1];
        // There is one more slot than there are legs. Index 0 holds the origin, and index i+1
        // holds the position reached after leg i.
        y = new float[distAngle.length + 1];
        x[0] = 0;
        y[0] = 0;

        // With fewer than two legs the vertices cannot enclose any area, so only the wrong-input
        // message is shown.
        if (distAngle.length < 2) {
            txtColor = "<font color=" + theme.getErrorColor() + " >";
            distAngleTmp = getResources().getString(R.string.areacompass_wrong_input);

            // GUI update
            resultView.setText( HtmlHelper.fromHtml(txtColor + distAngleTmp + "</font>"));
        } else {
            String[] distAngle1;
            float dist = 0, angle = 0, x_max = 0, x_min = 0, y_max = 0, y_min = 0;
            double x_bar = 0, y_bar = 0;
            // n is the vertex count, which is the number of legs plus one for the origin.
            int n = x.length, nPlus1;
            error = false;
            // Get distance and direction
            for (int i = 0; i < distAngle.length; ) {
                distAngle1 = distAngle[i].split(":");
                // A leg without a colon throws ArrayIndexOutOfBoundsException on distAngle1[1],
                // and text that is not a number throws NumberFormatException. Either one stops the
                // loop at the first bad leg and takes the error branch below.
                try {
                    // Parse distance and angle
                    dist = Float.parseFloat(distAngle1[0].trim());
                    angle = Float.parseFloat(distAngle1[1].trim());
                } catch (
                        NumberFormatException |
                                NullPointerException |
                                ArrayIndexOutOfBoundsException e) {
                    error = true;
                    break;
                }

                // Decompose distance and direction
                if (angle < 90) {
                    // Bearings run clockwise from +y, so 90 points to +x. Each of the four
                    // quadrant branches works out to x = dist·sin(angle) and y = dist·cos(angle),
                    // with the signs set by the quadrant.
                    x_bar += dist * Math.cos(Math.toRadians(90f - angle));
                    y_bar += dist * Math.sin(Math.toRadians(90f - angle));
                } else if (angle < 180) {
                    x_bar += dist * Math.cos(Math.toRadians(angle - 90f));
                    y_bar += -1 * dist * Math.sin(Math.toRadians(angle - 90f));
                } else if (angle < 270) {
                    x_bar += -1 * dist * Math.cos(Math.toRadians(270f - angle));
                    y_bar += -1 * dist * Math.sin(Math.toRadians(270f - angle));
                } else {
                    x_bar += -1 * dist * Math.cos(Math.toRadians(angle - 270f));
                    y_bar += dist * Math.sin(Math.toRadians(angle - 270f));
                }

                // Save values of x[i+1] and y[i+1]
                i = i + 1;
                // Rounding to five decimals removes trig residue. For example, cos(90°) times 20
                // becomes exactly 0 rather than a tiny nonzero value.
                x[i] = Math.round(x_bar * 100000.0) / 100000.0F;
                y[i] = Math.round(y_bar * 100000.0) / 100000.0F;

                // Find x_min, x_max, y_min & y_max for later use
                if (x[i] < x_min) {
                    x_min = x[i];
                }
                if (x[i] > x_max) {
                    x_max = x[i];
                }
                if (y[i] < y_min) {
                    y_min = y[i];
                }
                if (y[i] > y_max) {
                    y_max = y[i];
                }
            }

            // Calculate area if error not occured
            if (!error) {
                double area = 0;
                // This is the shoelace sum. nPlus1 wraps from the last vertex back to index 0,
                // which closes the figure even when the legs do not return to the start.
                for (int i_x = 0; i_x < n; i_x++) {
                    nPlus1 = i_x + 1;
                    if (nPlus1 >= n) {
                        nPlus1 = 0;
                    }
                    area += ((x[i_x] * y[nPlus1]) - (x[nPlus1] * y[i_x]));
                }
                // A clockwise walk gives a negative sum. The default gives −400, then −200 after
                // halving, and abs makes it 200.
                area = Math.abs(area / 2D);

                // The keyboard is hidden only when a nonzero area was found, so it stays open
                // while the input still gives no area.
                if (area > 0) {
                    HtmlHelper.hideKeyboard(this);
                }

                String area_str = "<font color=" + theme.getHighlightColor() + ">" +  this.getResources().getString(R.string.area) + ": </font>" + formatter.formatFixed(area, 2) + " " +
                        this.getResources().getString(R.string.sqrnit);
                // The listed coordinates are the unscaled ones, because x and y are changed in
                // place only after this text is built.
                area_str += "<p>x: " + Arrays.toString(x);
                area_str += "<br/>y: " + Arrays.toString(y) + "</p>";

                // Set the result
                resultView.setText( HtmlHelper.fromHtml(area_str));

                // Make the plot square
                dist = plot.getRight() - plot.getLeft();
                // dist now holds the plot width in pixels. Setting it as the minimum height keeps
                // the drawing area at least square.
                plot.setMinimumHeight((int) dist);

                // Scale up to draw the figure
                double _dist;
                // The larger span is padded by 20% so the figure leaves a margin. For the default,
                // the y span is 20, so _dist is 24, and a 480-pixel plot gives a scale of 20.
                if ((x_max - x_min) > (y_max - y_min)) {
                    _dist = 1.2 * (x_max - x_min);
                } else {
                    _dist = 1.2 * (y_max - y_min);
                }
                float scale = (float) (dist / _dist);
                // x is shifted by |x_min| so its smallest value becomes 0, and y has y_max
                // subtracted so its largest value becomes 0, before both are scaled. The vertex
                // sitting on the extreme is 0 after the shift, so skipping its scaling leaves the
                // same result. For the default, x becomes 0,200,200,0 and y becomes 0,0,−400,−400.
                for (int i_x = 0; i_x < n; i_x++) {
                    if (x[i_x] == x_min) {
                        x[i_x] += Math.abs(x_min);
                    } else {
                        x[i_x] += Math.abs(x_min);
                        x[i_x] *= scale;
                    }
                    if (y[i_x] == y_max) {
                        y[i_x] -= y_max;
                    } else {
                        y[i_x] -= y_max;
                        y[i_x] *= scale;
                    }
                }
                // Center the figure horizontally if x-diff is less than y-diff
                if ((y_max - y_min) > (x_max - x_min)) {
                    // For a tall figure, the horizontal slack is split evenly. For the default,
                    // (480 − 10·20)/2 = 140, so x becomes 140,340,340,140.
                    float xDiff = (x_max - x_min);
                    // Calculate middle point using diff of x-axis
                    float x_middle = (dist - xDiff * scale) / 2F;
                    // Shift the figure using this middle point
                    for (int i_x = 0; i_x < n; i_x++) {
                        x[i_x] += x_middle;
                    }
                }
                // The plot receives the same arrays, now in pixel units.
                plot.setData(x, y);
            } else {
                txtColor = "<font color=" + theme.getErrorColor() + " >";
                distAngleTmp = getResources().getString(R.string.areacompass_wrong_input);

                // GUI update
                resultView.setText( HtmlHelper.fromHtml(txtColor + distAngleTmp + "</font>"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read user settings from preferences
        String fmt_val, theme_val;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Set selected number format
        fmt_val = preferences.getString("format", "0");
        // "0" uses the default formatter, "1" uses the en-IN locale and "2" uses the US locale.
        switch (fmt_val) {
            case "0":
                this.formatter = new NumberFormatter();
                break;

            case "1":
                this.formatter = new NumberFormatter(new Locale("en", "in"));
                break;

            case "2":
                this.formatter = new NumberFormatter(Locale.US);
                break;

            default:
                break;
        }

        // Set the selected theme value before inflating the content!
        theme_val = preferences.getString("theme", "0");
        // "1" and "3" both select the dark colours. The theme has to be set before setContentView
        // so that the inflated views pick it up.
        switch (theme_val) {
            case "1":
                this.theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme2);
                break;

            case "3":
                this.theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme2);
                break;

            default:
                this.theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme1);
        }

        setContentView(R.layout.activity_area_compass);

        // Load the ad banner
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.ad_view_container));
        adBannerLoader.load();

        this.plot = (DrawPlot) findViewById(R.id.area_chart);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calculator_menu, menu);

        // Favourites are stored as simple class names separated by newlines. When no list exists,
        // the icon is left as the menu resource defines it.
        SharedPreferences preferences = this.getSharedPreferences("favorites", MODE_PRIVATE);
        String favs = preferences.getString("fav_list_debug", null);
        String cal_name = this.getClass().getSimpleName();

        // Get favorites and change icon accordingly
        if (favs != null) {
            if (Arrays.asList(favs.split("\n")).contains(cal_name)) {
                // The first item of calculator_menu is the favourites star whose icon shows
                // whether this calculator is in the list.
                MenuItem mi = menu.getItem(0);
                mi.setIcon(R.drawable.ic_star_golden);
            } else {
                MenuItem mi = menu.getItem(0);
                mi.setIcon(R.drawable.ic_star_white);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (itemId == R.id.menu_favorites) {
            SharedPreferences preferences = this.getSharedPreferences("favorites", MODE_PRIVATE);
            String favs = preferences.getString("fav_list_debug", null);
            String cal_name = this.getClass().getSimpleName();
            String txt_fav = this.getString(R.string.add_to_fav);
            String txt_rem_fav = this.getString(R.string.rem_from_fav);

            // Add/Remove calculator to/from Favorites list
            if (favs != null) {
                // Removing rebuilds the list with a newline after each entry, and the trim below
                // strips the last one. For example, "A\nAreaCompass\nB" becomes "A\nB\n" and then
                // "A\nB". A list left empty is stored as null.
                String[] favArray = favs.split("\n");
                if (Arrays.asList(favArray).contains(cal_name)) {
                    // Remove calculator from Favorites list
                    String fav_list_new = "";
                    for (int i = 0; i < favArray.length; i++) {
                        if (!favArray[i].equals(cal_name)) {
                            fav_list_new += (favArray[i] + "\n");
                        }
                    }
                    Toast.makeText(this.getApplicationContext(), txt_rem_fav, Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_white);
                    // Update favs
                    favs = fav_list_new;
                } else {
                    // Add calculator to Favorites list
                    favs = favs + ("\n" + cal_name);
                    Toast.makeText(this.getApplicationContext(), txt_fav, Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_star_golden);
                }
            } else {
                // Add calculator to Favorites list
                favs = cal_name;
                Toast.makeText(this.getApplicationContext(), txt_fav, Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_star_golden);
            }
            // Clean extra empty lines
            if (!favs.equals("")) {
                favs = favs.trim();
            } else {
                favs = null;
            }
            // Update SharedPreferences
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("fav_list_debug", favs);
            // commit writes synchronously, so the stored list is updated before the next
            // onCreateOptionsMenu reads it.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Hide advertisement view while the no-ad period lasts
        SharedPreferences ipref = this.getSharedPreferences("saved_data", MODE_PRIVATE);
        // noad_until is a millisecond timestamp, and 0 means no ad-free period was ever stored. A
        // negative number of remaining hours means the period has ended, so the banner is shown
        // again.
        long noAdTill = ipref.getLong("noad_until", 0);

        if (noAdTill != 0) {
            double noAdHrs = (noAdTill - System.currentTimeMillis()) / (3600.0 * 1000.0);
            if (noAdHrs < 0.0) {
                // Show advertisement view
                findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
            } else {
                // Hide advertisement view
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } else {
            // Show advertisement view
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        }

        super.onResume();
    }
}
