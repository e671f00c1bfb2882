package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

/**
 * Activity that computes the area of the shape chosen in the spinner. The spinner position, the
 * shapeKeys entries, the shapeLabels labels in onCreate and the cases of calculateArea all share
 * one order. A shape added or moved must change all four together.
 */
public class AreaCalculator extends AppCompatActivity {
    NumberFormatter formatter;
    ThemeColors theme;
    Spinner spinner;
    TextView resultView;
    /**
     * Each name with "v_" in front must match a view id in the layout that holds that shape's
     * input panel. onItemSelected finds the panels by that string.
     */
    String[] shapeKeys = new String[] {"triangle", "triangle_h", "square", "rectangle", "parallelogram",
                                  "trapezium", "rhombus", "circle", "sector", "segment"};
    int selectedPanelId = 0;

    /**
     * Click handler for the calculate button. Each case reads its fields at the time of the click.
     * A field that does not parse, including an empty one, leaves the area at 0, and that 0 is
     * shown like any other result.
     */
    public void calculateArea(View view) {
        HtmlHelper.hideKeyboard(this);
        // To store shape dimensions
        double b, side, l, w, h, a, r, θ, d1, d2;
        double s, area;
        boolean error;
        String area_str, tmp;

        spinner = (Spinner) findViewById(R.id.spinner_shape);
        resultView = (TextView) findViewById(R.id.tv_result);
        
        switch (spinner.getSelectedItemPosition()) {
            case 0: //triangle
                // Read user inputs
                EditText etb_triangle = (EditText) findViewById(R.id.et_triangle_base);
                EditText eth_triangle = (EditText) findViewById(R.id.et_triangle_height);
                b    = 0;
                h    = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    b = Double.parseDouble(etb_triangle.getText().toString());
                    h = Double.parseDouble(eth_triangle.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                   area = (b * h) / 2;
                break;

            case 1: //triangle_h
                // Read user inputs
                EditText et3_a = (EditText) findViewById(R.id.et3_a);
                EditText et3_b = (EditText) findViewById(R.id.et3_b);
                EditText et3_c = (EditText) findViewById(R.id.et3_c);
                double a1, b1, c1;
                a1    = 0;
                b1    = 0;
                c1    = 0;
                area  = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    a1 = Double.parseDouble(et3_a.getText().toString());
                    b1 = Double.parseDouble(et3_b.getText().toString());
                    c1 = Double.parseDouble(et3_c.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error) {
                    // Heron's formula from the three sides. For sides 3, 4 and 5, s is 6 and the
                    // product is 6 * 3 * 2 * 1 = 36, which gives an area of 6. Sides that cannot
                    // form a triangle make the product negative, and Math.sqrt then returns NaN.
                    s    = (a1 + b1 + c1) / 2;
                    area = Math.sqrt(s * (s - a1) * (s - b1) * (s - c1));
                }
                break;

            case 2: //square
                // Read user inputs
                EditText ets_square = (EditText) findViewById(R.id.et_square_side);
                side = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    side = Double.parseDouble(ets_square.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = side * side;
                break;

            case 3: //rectangle
                // Read user inputs
                EditText etl_rectangle = (EditText) findViewById(R.id.et_rectangle_length);
                EditText etw_rectangle = (EditText) findViewById(R.id.et_rectangle_width);
                l    = 0;
                w    = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    l = Double.parseDouble(etl_rectangle.getText().toString());
                    w = Double.parseDouble(etw_rectangle.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = l * w;
                break;

            case 4: //parallelogram
                // Read user inputs
                EditText etb_parallelogram = (EditText) findViewById(R.id.et_parallelogram_base);
                EditText eth_parallelogram = (EditText) findViewById(R.id.et_parallelogram_height);
                b    = 0;
                h    = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    b = Double.parseDouble(etb_parallelogram.getText().toString());
                    h = Double.parseDouble(eth_parallelogram.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = b * h;
                break;

            case 5: //trapezium
                // Read user inputs
                EditText ets_trapezium1 = (EditText) findViewById(R.id.et_trapezium_parallel1);
                EditText ets_trapezium2 = (EditText) findViewById(R.id.et_trapezium_parallel2);
                EditText eth_trapezium = (EditText) findViewById(R.id.et_trapezium_height);
                double parallel1    = 0;
                double parallel2    = 0;
                h     = 0;
                area  = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    parallel1 = Double.parseDouble(ets_trapezium1.getText().toString());
                    parallel2 = Double.parseDouble(ets_trapezium2.getText().toString());
                    h = Double.parseDouble(eth_trapezium.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = (parallel1 + parallel2) * h / 2;
                break;

            case 6: //rhombus
                // Read user inputs
                EditText etd1_rhombus = (EditText) findViewById(R.id.et_rhombus_diagonal1);
                EditText etd2_rhombus = (EditText) findViewById(R.id.et_rhombus_diagonal2);
                d1   = 0;
                d2   = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    d1 = Double.parseDouble(etd1_rhombus.getText().toString());
                    d2 = Double.parseDouble(etd2_rhombus.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = (d1 * d2) / 2;
                break;

            case 7: //circle
                // Read user inputs
                EditText etr_circle = (EditText) findViewById(R.id.et_circle_radius);
                r    = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    r = Double.parseDouble(etr_circle.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = Math.PI * r * r;
                break;

            case 8: //sector
                // Read user inputs
                EditText ete_sector = (EditText) findViewById(R.id.et_sector_central_angle);
                EditText etr_sector = (EditText) findViewById(R.id.et_sector_radius);
                θ = 0;
                r = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    θ = Double.parseDouble(ete_sector.getText().toString());
                    r = Double.parseDouble(etr_sector.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error)
                    area = (θ / 360) * Math.PI * r * r;
                break;

            case 9: //segment
                // Read user inputs
                EditText etr_segment = (EditText) findViewById(R.id.et_segment_radius);
                EditText ete_segment = (EditText) findViewById(R.id.et_segment_arc_angle);
                r = 0;
                θ = 0;
                area = 0;
                error = false;

                try {
                    // If the blank field or zero value provided then return 0
                    r = Double.parseDouble(etr_segment.getText().toString());
                    θ = Double.parseDouble(ete_segment.getText().toString());

                } catch (NumberFormatException e) {
                    error = true;
                }

                if (!error) {
                    // a is the distance from the centre to the chord, r * cos(θ/2). θ is in
                    // degrees and is converted before the trig call.
                    a = Math.cos(Math.toRadians(θ / 2)) * r;
                    // The segment is the sector minus the triangle formed by the chord and the two
                    // radii. r * sin(θ/2) is half the chord, and half the chord times a is that
                    // triangle's area. With r = 2 and θ = 90 this gives π - 2 ≈ 1.1416.
                    area = ((θ / 360) * Math.PI * r * r)
                            - (Math.sin(Math.toRadians(θ / 2)) * r * a);
                }
                break;

            default:
                // A position outside 0 to 9 shows an area of 0.
                area = 0;
                break;
        }
        
        // Round upto 4 digit after decimal
        area = Math.round(area * 10000.0) / 10000.0;
        area_str = formatter.format(area);

        // Set the result
        tmp = "<font color=" + theme.getHighlightColor() + ">" +  this.getString(R.string.area) + ": </font>" + area_str + " " +
                this.getString(R.string.sqrnit);
        resultView.setText( Html.fromHtml(tmp, Html.FROM_HTML_MODE_LEGACY) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read user settings from preferences
        String fmt_val, theme_val;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Set selected number format
        fmt_val = preferences.getString("format", "0");
        // The stored value picks the locale passed to NumberFormatter: none for "0", en-IN for "1"
        // and US for "2".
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
        // The values "1" and "3" both select the dark colours with AppTheme2. Every other value,
        // including the default "0", selects the classic colours with AppTheme1.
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

        setContentView(R.layout.activity_area_calculator);

        // Load the ad banner
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.ad_view_container));
        adBannerLoader.load();

        spinner = (Spinner) findViewById(R.id.spinner_shape);

        // Create an ArrayAdapter using the string array
        String[] shapeLabels = new String[] {
            this.getString(R.string.spinner_shape_triangle),
            this.getString(R.string.spinner_shape_triangle_h),
            this.getString(R.string.spinner_shape_square),
            this.getString(R.string.spinner_shape_rectangle),
            this.getString(R.string.spinner_shape_parallelogram),
            this.getString(R.string.spinner_shape_trapezium),
            this.getString(R.string.spinner_shape_rhombus),
            this.getString(R.string.spinner_shape_circle),
            this.getString(R.string.spinner_shape_sector),
            this.getString(R.string.spinner_shape_segment)
        };
        // The labels come from string resources and follow the device language. shapeKeys stays
        // fixed because it is used for the id lookup.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, shapeLabels);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Shows the chosen shape's panel and hides every other panel, so only one set of
            // inputs is visible at a time.
            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                // pos: 0 - triangle, 1 - triangle_h, 2 - square, 3 - rectangle, 4 - parallelogram
                //      5 - trapezium, 6 - rhombus, 7 - circle, 8 - sector, 9 - segment
                selectedPanelId = getResources().getIdentifier("v_" + shapeKeys[pos], "id",
                        getPackageName());
                // Show the selected panel
                findViewById(selectedPanelId).setVisibility(View.VISIBLE);
                // Hide other shape panels
                for (int i = 0; i < shapeKeys.length; i++) {
                    if (i != pos) {
                        selectedPanelId = getResources().getIdentifier("v_" + shapeKeys[i], "id",
                            getPackageName());
                        findViewById(selectedPanelId).setVisibility(View.GONE);
                    }
                }
                // Reset the result
                resultView = (TextView) findViewById(R.id.tv_result);
                // Clears the old result so a value for the previous shape is never shown under the
                // new one.
                resultView.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView parent) { /* not used */ }
        });
    }

    /**
     * Sets the star on the first menu item from the saved favourites. When no list is saved, the
     * icon stays as the menu resource defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calculator_menu, menu);

        // Favourites are one newline-separated string of activity simple names under
        // "fav_list_debug". Every calculator activity shares it through the "favorites" file.
        SharedPreferences preferences = this.getSharedPreferences("favorites", MODE_PRIVATE);
        String favs = preferences.getString("fav_list_debug", null);
        String cal_name = this.getClass().getSimpleName();

        // Get favorites and change icon accordingly
        if (favs != null) {
            // Splitting on newlines and comparing whole entries means a name that is only a prefix
            // of another does not match.
            if (Arrays.asList(favs.split("\n")).contains(cal_name)) {
                MenuItem mi = menu.getItem(0);
                mi.setIcon(R.drawable.ic_star_golden);
            } else {
                MenuItem mi = menu.getItem(0);
                mi.setIcon(R.drawable.ic_star_white);
            }
        }

        return true;
    }

    /**
     * Toggles this activity in the favourites list and swaps the star icon to match.
     */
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
                String[] favArray = favs.split("\n");
                if (Arrays.asList(favArray).contains(cal_name)) {
                    // Remove calculator from Favorites list
                    String fav_list_new = "";
                    // Rebuilds the list without this name. Every kept entry gets a trailing
                    // newline, which the trim below removes.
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
                // Passing null to putString removes the key, so the next read finds no list at
                // all.
                favs = null;
            }
            // Update SharedPreferences
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("fav_list_debug", favs);
            // commit writes synchronously, so the value is stored before this method returns.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Hide advertisement view while the no-ad period lasts
        SharedPreferences ipref = this.getSharedPreferences("saved_data", MODE_PRIVATE);
        // "noad_until" holds an end time in epoch milliseconds. 0 means none was saved, and the
        // banner is shown.
        long noAdTill = ipref.getLong("noad_until", 0);

        if (noAdTill != 0) {
            // This is the remaining no-ad time in hours. An end 2 hours ahead gives 7,200,000 /
            // 3,600,000 = 2.0. A past end gives a negative value, and the banner shows again.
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
