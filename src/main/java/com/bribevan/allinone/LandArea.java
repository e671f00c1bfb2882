/*
 * Calculates a land area by splitting it into triangles, one per row of three side-length fields,
 * and summing each triangle's area from Heron's formula. Tapping the add button increments
 * rowCount and appends a row whose fields get view IDs derived from that count, so calculateArea
 * can find each field again by ID alone. calculateArea, called from the layout with a View
 * argument, walks rows 1 to rowCount, skips rows with unparsable or impossible sides, and shows
 * the total in square metres. The menu toggles this screen in a newline-separated favorites list,
 * and onResume hides the banner while a stored ad-free deadline has not passed.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class LandArea extends AppCompatActivity {
    TextView resultView;
    /**
     * Number of rows added so far; it is also the ID of the newest row and the key from which its
     * field IDs are computed.
     */
    int rowCount = 0;
    LinearLayout rowsContainer;
    ThemeColors theme;
    NumberFormatter numberFormat;
    Button addButton;

    // Create one input field for a triangle side
    private EditText createSideField(String sideName, int _id) {
        // The caller supplies the view ID, which calculateArea later uses to find this field
        // again.
        EditText field = new EditText(this);
        field.setId(_id);
        // Side names "a", "b" and "c" map to localized hints; any other name gets no hint.
        String hint = sideName.toUpperCase();
        switch(hint){
            case "A":
                hint = getString(R.string.side1);
                break;
            case "B":
                hint = getString(R.string.side2);
                break;
            case "C":
                hint = getString(R.string.side3);
                break;
            default:
                hint = "";
        }

        field.setHint(hint);
        // Zero width with weight 0.33 makes the three fields share the row width equally.
        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0.33f
                );
        field.setLayoutParams(param);
        // The keyboard offers digits and a decimal point only, so parse failures mostly come from
        // empty fields.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setGravity(Gravity.CENTER);

        return field;
    }

    // Create a horizontal row of three side fields
    private LinearLayout createRow(int _id) {
        // The row's own ID is the row number; its fields take IDs 3n, 3n+1 and 3n+2, so row 1 uses
        // 3 to 5 and row 2 uses 6 to 8.
        LinearLayout row = new LinearLayout(this);
        row.setId(_id);

        // Calculate actual IDs for the fields
        int baseId = _id * 3;

        // Add "a" input
        row.addView(createSideField("a", baseId));

        // Add "b" input
        row.addView(createSideField("b", baseId + 1));

        // Add "c" input
        row.addView(createSideField("c", baseId + 2));

        // The fields are placed side by side.
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    // Sum the areas of all triangle rows and show the total.
    public void calculateArea(View view) {
        // update the result field
        resultView = (TextView) findViewById(R.id.result);

        String s;
        double totalArea = 0.0D;

        // With no rows added the invalid-count message is shown instead of a total of zero.
        if (rowCount > 0) {
            // Counting from 1 matches the IDs given by the add button, which increments rowCount
            // before creating the row.
            for (int i = 1; i <= rowCount; i++) {
                double singleArea = 0.0D;

                // Get the triangle sides in this row
                int baseId = i*3;
                // Field IDs are recomputed the same way createRow assigned them.
                EditText field1 = (EditText) findViewById(baseId);
                EditText field2 = (EditText) findViewById(baseId+1);
                EditText field3 = (EditText) findViewById(baseId+2);

                boolean conversion_failed = false;

                double a = 0.0D, b = 0.0D, c = 0.0D;
                // If any side fails to parse the later ones are not read and the whole row counts
                // as zero.
                try {
                    a = Double.parseDouble(field1.getText().toString());
                    b = Double.parseDouble(field2.getText().toString());
                    c = Double.parseDouble(field3.getText().toString());
                } catch (NumberFormatException e) {
                    conversion_failed = true;
                }

                // Rows with empty or invalid fields add nothing
                if (conversion_failed == false) {
                    // Use Heron's formula
                    double halfPerimeter = (a + b + c) / 2.0;
                    // Example: sides 3, 4 and 5 give a half perimeter of 6 and a product of 3 × 6
                    // × 2 × 1 = 36, so the area is 6.
                    double product = (halfPerimeter - a) * halfPerimeter * (halfPerimeter - b) * (halfPerimeter - c);
                    // Sides that cannot form a triangle give a negative product and add nothing.
                    if (product > 0) singleArea = Math.sqrt(product);
                }

                //Adding triangel-by-triangel.
                totalArea += singleArea;

            }   // Loop complete for row-by-row (triangel-by-triangel)

            // The keyboard is dismissed only when some row produced a positive area.
            if (totalArea > 0) HtmlHelper.hideKeyboard(this);
            // The total is shown with two decimals, for example 6 becomes "6.00" in the chosen
            // locale format.
            s = "<font color=" + theme.getHighlightColor()+">"+ getString(R.string.total_area_of)+": </font>"+
                    numberFormat.format(totalArea,2) + " "+getString(R.string.m2);
        } else {
            // Reached only when no row has been added yet.
            s = "<font color=" + theme.getErrorColor()+" >"+getString(R.string.invalid_number_of_sides)+"</font>";
        }
        resultView.setText(HtmlHelper.fromHtml(s));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Shared preference stuff
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Preference "0" uses the default formatter, "1" the en-IN locale and "2" US; other values
        // leave numberFormat unset.
        String localPreference = settings.getString("format", "0");
        switch (localPreference) {
            case "0":
                numberFormat = new NumberFormatter();
                break;
            case "1":
                numberFormat = new NumberFormatter(new Locale("en", "in"));  //Indian format
                break;
            case "2":
                numberFormat = new NumberFormatter(Locale.US);  //US format
                break;
        }

        String Theme = settings.getString("theme", "0");  //Default Theme is classic
        switch (Theme) {
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppBaseTheme);
                break;
            case "1":
            // Theme value "3" is treated the same as "1" and gives the dark style.
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppBaseThemeDark);
                break;
        }
        // The theme set above takes effect because it is applied before this inflation.
        setContentView(R.layout.area_tringle);
        // Load the banner ad
        AdBannerLoader adLoader = new AdBannerLoader(this, (FrameLayout)findViewById(R.id.ad_banner));
        // The banner is loaded into the layout's frame through the helper class.
        adLoader.load();

        // Container for the triangle rows
        rowsContainer = (LinearLayout)findViewById(R.id.rowsContainer);

        addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() { // Its just Handling 'add' Button
            @Override
            public void onClick(View v) {
                // Incrementing first makes the first row number 1, matching the loop in
                // calculateArea.
                rowCount++;
                rowsContainer.addView(createRow(rowCount));
            }
        });
    }

   // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calculator, menu);
		// Favorites are one string of simple class names separated by newlines under
		// "fav_list_debug".
		SharedPreferences sharedpref = getSharedPreferences("favorites",MODE_PRIVATE);
		String favorite_list_string = sharedpref.getString("fav_list_debug", null);
		String classname = this.getClass().getSimpleName();
		if(favorite_list_string != null) {
			List<String> favorite_list = Arrays.asList(favorite_list_string.split("\n"));
			if (favorite_list.contains(classname)) {
				// The first menu item's icon reflects whether this class is listed; with no stored
				// list it stays as the menu defines it.
				menu.getItem(0).setIcon(R.drawable.ic_star_black_24dp);
			} else menu.getItem(0).setIcon(R.drawable.ic_star_border_black_24dp);
		}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.favorite) {
			String favorite_list_string;
			SharedPreferences sharedpref = getSharedPreferences("favorites",MODE_PRIVATE);
			favorite_list_string = sharedpref.getString("fav_list_debug", null);
			String classname =this.getClass().getSimpleName();
			if(favorite_list_string != null){
				List<String> favorite_list = Arrays.asList(favorite_list_string.split("\n"));
				// When listed, the list is rebuilt without this class; otherwise the name is
				// appended or becomes the only entry.
				if(favorite_list.contains(classname)){
					String csvString = "";
					String[] favorites = favorite_list_string.split("\n");
					for (int i = 0; i < favorites.length; i++) {
						if (!favorites[i].equals(classname)) {
							csvString += favorites[i]+ '\n';
						}
					}
					Toast.makeText(getApplicationContext(), getString(R.string.favremoved), Toast.LENGTH_SHORT).show();
					item.setIcon(R.drawable.ic_star_border_black_24dp);
					favorite_list_string = csvString;
				}else {
					favorite_list_string += "\n"+classname;
					Toast.makeText(getApplicationContext(), getString(R.string.favadded), Toast.LENGTH_SHORT).show();
					item.setIcon(R.drawable.ic_star_black_24dp);
				}
			}else{
				favorite_list_string =classname;
				Toast.makeText(getApplicationContext(), getString(R.string.favadded), Toast.LENGTH_SHORT).show();
				item.setIcon(R.drawable.ic_star_black_24dp);
			}

			// Remove leading and trailing whitespace
			if (!favorite_list_string.equals("")) {
				// Trimming removes the newline left at the end by the removal loop.
				favorite_list_string = favorite_list_string.trim();
			} else favorite_list_string = null;

			SharedPreferences.Editor editor = sharedpref.edit();
			// Storing null removes the key, so an emptied list reads back as null.
			editor.putString("fav_list_debug",favorite_list_string);
			// commit writes synchronously before the method returns.
			editor.commit();
			return true;
		}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences showads = getSharedPreferences("saved_data", MODE_PRIVATE);
        // A stored 0 means no ad-free period was granted, so the banner is shown.
        long noad_until = showads.getLong("noad_until",0);
        // Hide the ad while the ad-free period has not yet expired
        if (noad_until!=0 &&  (noad_until - System.currentTimeMillis() )/3600000.0 >= 0) {
            // While the deadline is still ahead, or exactly now, the whole banner frame is hidden.
            FrameLayout mAdView = (FrameLayout) findViewById(R.id.ad_banner);
            mAdView.setVisibility(View.GONE);
        }else {
            FrameLayout mAdView = (FrameLayout) findViewById(R.id.ad_banner);
            mAdView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }



}
