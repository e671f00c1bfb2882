package com.bribevan.allinone;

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

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

/**
 * Estimates how many tiles cover a rectangular room, with room sides in meters or feet and tile
 * sides in inches or centimeters.
 */
public class Tiles extends AppCompatActivity {
    ThemeColors themeHelper; NumberFormatter numberFormat;
    EditText roomLengthEdit, roomWidthEdit, tileWidthEdit, tileHeightEdit;
    Spinner roomLengthUnitSpinner, roomWidthUnitSpinner, tileWidthUnitSpinner,
    tileHeightUnitSpinner;
    TextView resultView;
    
    /**
     * Takes a View so it can serve as a click handler. The views are looked up again on every
     * call.
     */
    public void calculateTiles(View view) {
        //remove the keyboard
        HtmlHelper.hideKeyboard(this);

        //get all the values: room dimensions, tile dimensions etc
        roomLengthEdit = findViewById(R.id.RoomLengthEdit);
        roomWidthEdit = findViewById(R.id.RoomWidthEdit);
        roomLengthUnitSpinner = findViewById(R.id.RoomLengthUnitSpinner);
        roomWidthUnitSpinner = findViewById(R.id.RoomWidthUnitSpinner);
        tileWidthEdit = findViewById(R.id.TileWidthEdit);
        tileHeightEdit = findViewById(R.id.TileHeightEdit);
        tileWidthUnitSpinner = findViewById(R.id.TileWidthUnitSpinner);
        tileHeightUnitSpinner = findViewById(R.id.TileHeightUnitSpinner);
        resultView = findViewById(R.id.resulttextview);
        
        double roomLength = 0, roomWidth = 0, tileWidth = 0, tileHeight = 0,
                tileCount = 0;
        boolean error = false;
        // Double.parseDouble takes '.' as the only decimal separator. An empty or non-numeric box
        // in any of the four fields sets error, and only the invalid-input message is shown.
        try{
            roomLength = Double.parseDouble(roomLengthEdit.getText().toString());
            roomWidth = Double.parseDouble(roomWidthEdit.getText().toString());
            tileWidth = Double.parseDouble(tileWidthEdit.getText().toString());
            tileHeight = Double.parseDouble(tileHeightEdit.getText().toString());
        } catch(NumberFormatException x) {
            error = true;
        }
        
        String output = "";
        if(!error) {
            //convert length to meters
            switch(roomLengthUnitSpinner.getSelectedItemPosition()) {
            // Room unit position 0 is meters and 1 is feet, at 0.3048 m per foot.
            case 0:
                roomLength = roomLength * 1.0;
                break;
            case 1:
                roomLength = roomLength * 0.3048;
                break;
            }
            
            //convert width to meters
            switch(roomWidthUnitSpinner.getSelectedItemPosition()) {
            case 0:
                roomWidth = roomWidth * 1.0;
                break;
            case 1:
                roomWidth = roomWidth * 0.3048;
                break;
            }
            
            //get area in square meters
            double roomArea = roomLength * roomWidth;
            
            //get tile width, height in cm
            switch( tileWidthUnitSpinner.getSelectedItemPosition() ) {
            // Tile unit position 0 is inches, at 2.54 cm each, and 1 is centimeters. roomArea
            // already holds square meters. The count divides it by tile area times 0.0001 (cm² to
            // m²) and rounds to the nearest whole tile. Example: 4 m by 3 m is 12 m², a 30 by 30
            // cm tile is 0.09 m², and 12 / 0.09 = 133.3 gives 133. A zero tile side makes the
            // divisor zero; Math.round turns the infinite quotient into Long.MAX_VALUE and a NaN
            // one into 0.
            case 0:
                tileWidth = tileWidth * 2.54;
                break;
            case 1:
                tileWidth = tileWidth * 1.0;
                break;
            }
            
            switch( tileHeightUnitSpinner.getSelectedItemPosition() ) {
            case 0:
                tileHeight = tileHeight * 2.54;
                break;
            case 1:
                tileHeight = tileHeight * 1.0;
                break;
            }
            
            //tile area in square cm
            double tileArea = tileWidth * tileHeight;
            
            //get the result
            tileCount = Math.round( roomArea / (tileArea * 0.0001) );
            
            String unit;
            
            //all units are metric, so display the area in square meters
            if( roomLengthUnitSpinner.getSelectedItemPosition() != 1 &&
                roomWidthUnitSpinner.getSelectedItemPosition() != 1 &&
                tileHeightUnitSpinner.getSelectedItemPosition() != 0 &&
                tileWidthUnitSpinner.getSelectedItemPosition() != 0 ) {
                // Square meters are shown only when both room sides are in meters and both tile
                // sides in centimeters.
                unit = getString( R.string.square_meter ).toLowerCase();
            } else {
                // Any feet or inch input switches the displayed area to square feet, at 10.76391
                // ft² per m², so 12 m² shows as about 129.17. The tile count is not affected.
                roomArea = roomArea * 10.76391;
                unit = getString( R.string.square_feet ).toLowerCase();
            }
            
            // Labels are wrapped in font tags coloured by the current theme and rendered through
            // HtmlHelper.fromHtml. The area is shown with two decimals.
            output += "<font color=" + themeHelper.getHighlightColor() + ">" + getString(R.string.area) + ": </font>" +
                    numberFormat.format(roomArea, 2) + " " + unit + "<br>";
            output += "<font color=" + themeHelper.getHighlightColor() + ">" + getString( R.string.tile_count ) + ": </font>";
            output += numberFormat.formatWhole(tileCount);
            
        } else {
            output = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>";
        }
        resultView.setText( HtmlHelper.fromHtml(output) );
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //selecting the number format
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String numberFormatStyle = preferences.getString( "format", "0");

        // Format "0" uses NumberFormatter's no-argument constructor, "1" uses en-IN and "2" uses
        // US.
        switch( numberFormatStyle ) {
            case "0":
                numberFormat = new NumberFormatter();
                break;
            case "1":
                numberFormat = new NumberFormatter( new Locale("en", "in") );
                break;
            case "2":
                numberFormat = new NumberFormatter(Locale.US);
                break;
        }

        //theme selection
        switch( preferences.getString( "theme", "0" ) ) {
            // Theme values "1" and "3" select the dark theme and all others the classic one.
            // setTheme runs before setContentView so the layout is inflated with it.
            case "1":
            case "3":
                themeHelper = new ThemeColors( ThemeColors.ThemeStyle.DARK );
                setTheme( R.style.DarkTheme );
                break;
            default:
                themeHelper = new ThemeColors( ThemeColors.ThemeStyle.CLASSIC );
                setTheme( R.style.ClassicTheme );
                break;
        }
        
        //layout setting
        setContentView(R.layout.tile);

        //adding banner ad
        AdBannerLoader ad = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adbanner));
        ad.load();
        
        //setting adapter to room length and width unit spinners
        String lengthUnits[] = {getString( R.string.meter ) ,getString( R.string.feet )};

        //room length unit spinner
        Spinner rlSpinner = findViewById(R.id.RoomLengthUnitSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lengthUnits);
        
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        rlSpinner.setAdapter(adapter);

        //room width unit spinner
        Spinner rwSpinner = findViewById(R.id.RoomWidthUnitSpinner);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lengthUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rwSpinner.setAdapter(adapter);

        String tileDimUnits[] = {getString( R.string.inch), getString( R.string.cm )};
        
        //setting tile width unit spinner
        Spinner twSpinner = findViewById(R.id.TileWidthUnitSpinner);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tileDimUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        twSpinner.setAdapter(adapter);
        // Tile spinners start on centimeters, position 1. Room spinners keep position 0, meters.
        twSpinner.setSelection(1);
        
        //setting tile height unit spinner
        Spinner thSpinner = findViewById(R.id.TileHeightUnitSpinner);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tileDimUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thSpinner.setAdapter(adapter);
        thSpinner.setSelection(1);
    }
    
    /**
     * Method to load the menu layout onto the activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favmenu, menu);

        // Favorites are one newline-separated string of simple class names, so renaming this class
        // drops it from a saved list.
        SharedPreferences favoritePref = getSharedPreferences("favorites", 0);
        String favList = favoritePref.getString("fav_list_debug", null);
        String ourClassName = getClass().getSimpleName();

        // With no stored list, the icon stays as the menu resource defines it.
        if (favList != null) {
            List<String> record = Arrays.asList(favList.split("\n"));
            if (record.contains(ourClassName)) {
                //favorite
                menu.getItem(0).setIcon(R.drawable.star_yellow);
            } else {
                //not favorite
                menu.getItem(0).setIcon(R.drawable.star_white);
            }
        }

        return true;
    }

    /**
     * Method to define onClick actions for all the menu buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //the IDs are mentioned in menu/favmenu.xml
        if (item.getItemId() == R.id.favorite_item) {
            //here we are coming when the favourite button is clicked.
            SharedPreferences favoritePref = getSharedPreferences("favorites", 0);
            String favList = favoritePref.getString("fav_list_debug", null);
            String ourClassName = getClass().getSimpleName();

            String newFavList;
            if (favList != null) {
                List<String> record = Arrays.asList(favList.split("\n"));
                if (record.contains(ourClassName)) {
                    // Rebuilds the list without this class. The trailing newline left by the loop
                    // is trimmed below.
                    newFavList = "";
                    for (int j = 0; j < record.size(); j++) {
                        if (!record.get(j).equals(ourClassName)) {
                            newFavList += record.get(j) + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                    //not favorite now
                    item.setIcon(R.drawable.star_white);
                } else {
                    // Appends this class, e.g. "Temperature" becomes "Temperature\nTiles".
                    newFavList = favList + "\n" + ourClassName;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    //favorite now
                    item.setIcon(R.drawable.star_yellow);
                }
            } else {
                newFavList = ourClassName;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                //favorite now since it was previously empty
                item.setIcon(R.drawable.star_yellow);
            }

            //an empty list is stored as null
            if (!newFavList.equals("")) {
                newFavList = newFavList.trim();
            } else {
                newFavList = null;
            }

            SharedPreferences.Editor editor = favoritePref.edit();
            // Passing null to putString removes the key, so an emptied list reads back as null.
            editor.putString("fav_list_debug", newFavList);
            editor.commit();

            return true;
        } else {
            //here we are handling clicks from other buttons,
            //so we are letting the system do it's job
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onResume() {
        /**
         * Hiding the ad banner while the stored no-ad period has not expired,
         * showing it otherwise.
         */
        SharedPreferences savedData = getSharedPreferences("saved_data", 0);
        long until = savedData.getLong("noad_until", 0);
        // noad_until is a millisecond timestamp, and 3600000 ms is one hour. The test reduces to
        // until >= now, so the banner stays hidden up to the expiry instant. A value of 0 means no
        // ad-free period.
        if(until != 0 && !((until - System.currentTimeMillis()) / 3600000.0 < 0)) {
            findViewById(R.id.adbanner).setVisibility(View.GONE);
        } else findViewById(R.id.adbanner).setVisibility(View.VISIBLE);
        
        super.onResume();
    }
    
}
