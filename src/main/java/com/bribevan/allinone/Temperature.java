/*
 * Converts a temperature typed into either of two text fields into the unit chosen for the other
 * field, among Celsius, Fahrenheit and Kelvin. onCreate reads the number-format and theme
 * preferences, sets up two unit spinners and two text watchers, and restores each spinner's last
 * position from the convPref store. Every edit and every spinner selection goes to
 * convertAndUpdate. That method parses the source field, runs convertTemperature on the spinner
 * positions and writes the result into the opposite field while that field's watcher is detached.
 * The options menu toggles this screen's class name in a newline-separated favorites list, and
 * onResume hides the ad banner while a stored no-ad time lies ahead.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

/**
 * This class performs temperature conversions between fahrenheit,
 * celsius and kelvin.
 */
public class Temperature extends AppCompatActivity {
    
    ThemeColors themeHelper; NumberFormatter numberFormat;
    EditText leftEdit, rightEdit;
    Spinner leftUnitSpinner, rightUnitSpinner;
    TextWatcher leftWatcher, rightWatcher;
    SharedPreferences convPrefs;
    /**
     * Spinner positions are saved under this prefix: the right spinner under temp_i_u1 and the
     * left one under temp_i_u2.
     */
    String keyPrefix = "temp_i_";
    /**
     * Holds the number parsed from the current source field; null means the text could not be
     * parsed, and the target field is then cleared.
     */
    Double lastValue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //selecting the number format
        Locale userLocale = Locale.getDefault();
        // Format choice "1" selects en-IN, "2" selects US, and "0" or any other value keeps the
        // device locale; the result drives both parsing and input handling.
        String numberFormatStyle = preferences.getString( "format", "0");

        switch (numberFormatStyle) {
            case "0":
            default:
                userLocale = Locale.getDefault();
                break;
            case "1":
                userLocale = new Locale("en", "in");
                break;
            case "2":
                userLocale = Locale.US;
                break;
        }
        numberFormat = new NumberFormatter(userLocale);

        //theme selection
        switch (preferences.getString("theme", "0")) {
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                // setTheme runs before setContentView so the inflated views pick up the chosen
                // theme; theme values "1" and "3" give the dark style and all others give classic.
                setTheme( R.style.DarkTheme );
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme( R.style.ClassicTheme );
                break;
        }
        
        convPrefs = getSharedPreferences("convPref", 0);

        setContentView(R.layout.conv_temp);
        
        leftEdit   = findViewById(R.id.leftEditText);
        // Only digits, '.', ',' and '-' can be typed, so negative temperatures and either decimal
        // separator are allowed.
        leftEdit.setKeyListener( DigitsKeyListener.getInstance( "0123456789.,-" ) );
        DecimalInputHelper.applyLocale(leftEdit, userLocale);

        rightEdit   = findViewById(R.id.rightEditText);
        rightEdit.setKeyListener( DigitsKeyListener.getInstance( "0123456789.,-" ) );
        DecimalInputHelper.applyLocale(rightEdit, userLocale);

        //adding banner ad
        AdBannerLoader ad = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.adbanner));
        ad.load();

        // The order here fixes the unit indices used by convertTemperature: 0 is Celsius, 1 is
        // Fahrenheit, 2 is Kelvin.
        String[] unitList = { getString(R.string.celsius), getString(R.string.fahrenheit), getString(R.string.kelvin) };
        
        //right unit spinner configuration
        rightUnitSpinner = findViewById( R.id.RightUnitSpinner );
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitList);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        rightUnitSpinner.setAdapter(adapter);
        
        rightUnitSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
                // A new right unit recomputes the left field from the right one, and the position
                // is then stored so it is restored on the next launch.
                convertAndUpdate( 1 );
                SharedPreferences.Editor editor = convPrefs.edit();
                editor.putInt( keyPrefix + "u1", position );
                // commit writes synchronously, so the stored position is on disk before the
                // callback returns.
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        } );

        // With nothing stored, the default is Celsius's index in unitList, which is 0.
        int selectedPos = convPrefs.getInt( keyPrefix + "u1", Arrays.asList(unitList).indexOf( getString( R.string.celsius ) ) );
        // A stored index past the three units falls back to 0 (Celsius) instead of selecting a
        // missing item.
        if( selectedPos >= 3 ) selectedPos = 0;
        
        rightUnitSpinner.setSelection( selectedPos );

        //left unit spinner configuration
        leftUnitSpinner = findViewById( R.id.LeftUnitSpinner );
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitList);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        leftUnitSpinner.setAdapter(adapter);
        
        leftUnitSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
                convertAndUpdate( 2 );
                SharedPreferences.Editor editor = convPrefs.edit();
                editor.putInt( keyPrefix + "u2", position );
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        } );
        
        // The left spinner defaults to Fahrenheit (index 1), so a first launch shows Fahrenheit on
        // the left and Celsius on the right.
        selectedPos = convPrefs.getInt( keyPrefix + "u2", Arrays.asList(unitList).indexOf( getString( R.string.fahrenheit ) ) );
        
        if( selectedPos >= 3 ) selectedPos = 0;
        leftUnitSpinner.setSelection( selectedPos );
        
        //filling the edittexts
        leftWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the left field recomputes the right field.
                convertAndUpdate( 2 );
            }
        };
        
        rightWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the right field recomputes the left field.
                convertAndUpdate( 1 );
            }
        };
        
        // The watchers are attached only after the spinners are set up, so none of the restore
        // steps above passes through them.
        leftEdit.addTextChangedListener( leftWatcher );
        rightEdit.addTextChangedListener( rightWatcher );

    }
    
    /**
     * Method to load the menu layout onto the activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favmenu, menu);

        SharedPreferences favoritePref = getSharedPreferences("favorites", 0);
        // Favorites are one string of simple class names separated by newlines; null stands for an
        // empty list.
        String favList = favoritePref.getString("fav_list_debug", null);
        String ourClassName = getClass().getSimpleName();

        // With no list stored, the icon is left as the menu resource defines it; item 0 is taken
        // to be the favorite star.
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
        int i = item.getItemId();
        if( i == R.id.favorite_item) {
            //here we are coming when the favourite button is clicked.
            SharedPreferences favoritePref = getSharedPreferences("favorites", 0);
            String favList = favoritePref.getString("fav_list_debug", null);
            String ourClassName = getClass().getSimpleName();

            String newFavList;
            if (favList != null) {
                List<String> record = Arrays.asList(favList.split("\n"));
                // Removal rebuilds the list without this class. For example,
                // "Tiles\nTemperature\nX" becomes "Tiles\nX\n", and the trailing newline is
                // trimmed below.
                if (record.contains(ourClassName)) {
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
                    // Adding appends this class after a newline, so "Tiles" becomes
                    // "Tiles\nTemperature".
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
                // Removing the last entry leaves "", which is stored as null to match the
                // empty-list rule that the read paths check.
                newFavList = null;
            }

            SharedPreferences.Editor editor = favoritePref.edit();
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
        // The time difference in milliseconds is divided by 3600000 to get hours, but only its
        // sign matters: the banner hides while until is at or after the current time. A stored 0
        // means no period is set, and the banner is shown.
        if(until != 0 && !((until - System.currentTimeMillis()) / 3600000.0 < 0)) {
            findViewById(R.id.adbanner).setVisibility(View.GONE);
        } else findViewById(R.id.adbanner).setVisibility(View.VISIBLE);
            
        super.onResume();
    }
    
    //function to convert a temperature from one unit to another
    public Double convertTemperature( Double start, int startUnit, int endUnit ) {
        // startUnit and endUnit use the unitList indices. For example, 100 °C to Fahrenheit gives
        // 100*9/5+32 = 212, and 0 °C to Kelvin gives 273.15.
        switch( startUnit ) {
            case 0: //celsius
                if( endUnit == 0 ) return start;	//celsius to celsius
                    else if( endUnit == 1 ) return ((start*9.0)/5.0 + 32.0);
                    else if( endUnit == 2 ) return (start + 273.15);
                break;
            case 1: //fahrenheit
                // For example, 212 °F to Celsius gives (212-32)*5/9 = 100, and 212 °F to Kelvin
                // gives (212+459.67)*5/9 = 373.15.
                if( endUnit == 0 ) return ((start - 32.0)*5.0)/9.0;
                    else if( endUnit == 1 ) return start;	//fahrenheit to fahrenheit
                    else if( endUnit == 2 ) return ((start + 459.67)*5.0)/9.0;
                break;
            case 2: //kelvin
                if( endUnit == 0 ) return (start - 273.15);
                    else if( endUnit == 1 ) return ((start*9.0)/5.0 - 459.67);
                    else if( endUnit == 2 ) return start;	//kelvin to kelvin
                break;
        }
        
        // An index outside 0 to 2, on either side, falls through to 0.0.
        return 0.0;
    }

    //function to update text in one editbox according to the number in the other one
    //type = 1: left editbox is recomputed from the right one; 2: right editbox is recomputed from the left one
    public void convertAndUpdate( int type ) {
        //right editbox is the source
        if( type == 1 ) {
            try {
                // A NumberFormatException from parsing marks the input as unusable, and the left
                // field is then emptied.
                lastValue = numberFormat.parse(rightEdit.getText().toString()).doubleValue();
            } catch( NumberFormatException x ) {
                lastValue = null;
            }
            if( lastValue != null ) {
                // The left spinner's position is passed as the start unit and the right spinner's
                // as the end unit.
                Double convertedTemp = convertTemperature( lastValue, leftUnitSpinner.getSelectedItemPosition(),
                    rightUnitSpinner.getSelectedItemPosition() );
                convertedTemp = HtmlHelper.round( convertedTemp );
                // Without detaching the watcher, setText would fire afterTextChanged on the left
                // field. That would call convertAndUpdate(2), rewrite the right field, and so on
                // back and forth.
                leftEdit.removeTextChangedListener( leftWatcher );
                String formattedString = HtmlHelper.format( convertedTemp );
                // Every '.' in the formatted number is swapped for the formatter's decimal
                // separator, so the text matches the locale that parsing uses.
                formattedString = formattedString.replace('.', numberFormat.decimalSeparator );
                leftEdit.setText( formattedString );
                leftEdit.addTextChangedListener( leftWatcher );
            } else {
                // The field is cleared with its watcher detached so that the empty text does not
                // start a conversion back the other way.
                leftEdit.removeTextChangedListener( leftWatcher );
                leftEdit.setText( "" );
                leftEdit.addTextChangedListener( leftWatcher );
            }
        } else if( type == 2 ) {
            //left editbox is the source
            try {
                // This mirrors the right-source branch: the left field is parsed, and a failure
                // clears the right field.
                lastValue = numberFormat.parse(leftEdit.getText().toString()).doubleValue();
            } catch( NumberFormatException x ) {
                lastValue = null;
            }
            if( lastValue != null ) {
                // The right spinner's position is passed as the start unit and the left spinner's
                // as the end unit.
                Double convertedTemp = convertTemperature( lastValue, rightUnitSpinner.getSelectedItemPosition(),
                    leftUnitSpinner.getSelectedItemPosition() );
                convertedTemp = HtmlHelper.round( convertedTemp );
                // The right watcher is removed around setText for the same reason as above: to
                // stop the two fields from updating each other endlessly.
                rightEdit.removeTextChangedListener( rightWatcher );
                String formattedString = HtmlHelper.format( convertedTemp );
                formattedString = formattedString.replace('.', numberFormat.decimalSeparator );
                rightEdit.setText( formattedString );
                rightEdit.addTextChangedListener( rightWatcher );
            } else {
                rightEdit.removeTextChangedListener( rightWatcher );
                rightEdit.setText( "" );
                rightEdit.addTextChangedListener( rightWatcher );
            }
        }
    }
    
}
