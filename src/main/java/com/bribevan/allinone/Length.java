/*
 * Converts a length entered on either side of the screen into the unit chosen on the other side,
 * with two spinners that share one unit list. Typing on side one fires watcher1, which calls
 * convert(2) to rewrite side two, and typing on side two runs convert(1) the other way. Changing a
 * spinner refills that spinner's own side from the other side's value. convert goes through
 * metres, using a factor table indexed by spinner position, so the table must stay in the same
 * order as unitNames. Spinner choices persist in the "convPref" preferences, and the number locale
 * and theme come from the default preferences.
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
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

/**
 * Besides converting, the activity keeps its simple class name in a newline-separated favourites
 * list and hides its ad banner while a stored ad-free deadline lies in the future.
 */
public class Length extends AppCompatActivity {
    Spinner unitSpinner1,unitSpinner2;
    String[] unitNames;
    TextWatcher watcher1,watcher2;
    /**
     * Holds the parsed source length, in the source unit (or in feet for the feet-inches entry),
     * between the parse and conversion steps of convert; null means nothing usable was read.
     */
    Double value;
    NumberFormatter numberFormatter;
    EditText inchesInput1,feetInput1, inchesInput2,feetInput2,valueInput1,valueInput2;
    SharedPreferences prefs;
    /**
     * Prefixed to "u1" and "u2" to form the keys under which each spinner's selected index is
     * saved in the "convPref" preferences.
     */
    String keyPrefix="length_i_";
    ThemeColors themeHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        Locale currentLocale;
        currentLocale=Locale.getDefault();
        // "0" keeps the device locale, "1" picks English (India) and "2" picks US formatting; any
        // other stored value falls through and keeps the device locale set just above.
        String opt = prefs1.getString("format", "0");
        switch (opt) {
            case "0":
                currentLocale = Locale.getDefault();
                break;
            case "1":
                currentLocale = new Locale("en", "in");
                break;
            case "2":
                currentLocale = Locale.US;
                break;
        }
        numberFormatter = new NumberFormatter(currentLocale);
        // The theme is applied here, before setContentView, so the inflated layout uses the chosen
        // style; "1" and "3" select the dark style and every other value the light one.
        String theme = prefs1.getString("theme","0");
        switch (theme) {
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeLight);
                break;
        }
        prefs=getSharedPreferences("convPref", MODE_PRIVATE);
        setContentView(R.layout.activity_length);
        final FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        AdBannerLoader adBannerLoader=new AdBannerLoader(this,adContainerView);
        adBannerLoader.load();

        // index 1 is the combined feet and inches entry
        unitNames=new String[]{getString(R.string.meter),
                getString(R.string.feet)+" - "+getString(R.string.inches),
                getString(R.string.feet),getString(R.string.millimeter),getString(R.string.centimeter),getString(R.string.inches),
                getString(R.string.yard),getString(R.string.furlong), getString(R.string.kilometer),getString(R.string.mile),
                getString(R.string.nautical)
        };
        unitSpinner1 =  findViewById(R.id.spinner1);
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,unitNames);

        dataAdapter1
                .setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);

        unitSpinner1.setAdapter(dataAdapter1);
        unitSpinner1.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> adapter, View arg1,
                            int arg2, long arg3){
                        // Only index 1 needs the separate feet and inches fields, so one of the
                        // two layouts on side one is hidden and the other shown on every
                        // selection.
                        if(arg2==1) {
                            findViewById(R.id.feetLayout1).setVisibility(View.GONE);
                            findViewById(R.id.feetLayout).setVisibility(View.VISIBLE);
                        }
                        else {
                            findViewById(R.id.feetLayout).setVisibility(View.GONE);
                            findViewById(R.id.feetLayout1).setVisibility(View.VISIBLE);
                        }

                        // Recomputes side one from side two's current input so the displayed value
                        // matches the new unit at once.
                        convert(1);
                        // commit() writes the index synchronously; the saved position is read back
                        // as the default selection on the next launch.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(keyPrefix+"u1", arg2);
                        editor.commit();


                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        // With no saved choice, side one starts on metres (index 0 in unitNames).
        int iL=prefs.getInt(keyPrefix+"u1",Arrays.asList(unitNames).indexOf(getString(R.string.meter)));
        // A saved index beyond the current list, for example if the list were shortened, falls
        // back to the first unit so setSelection never gets an invalid position.
        if(iL>=unitNames.length)
            iL=0;
        unitSpinner1.setSelection(iL);


        unitSpinner2 =  findViewById(R.id.spinner2);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,unitNames);

        dataAdapter2
                .setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);

        unitSpinner2.setAdapter(dataAdapter2);
        unitSpinner2.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> adapter, View arg1,
                            int arg2, long arg3)
                    {
                        if(arg2==1) {
                            findViewById(R.id.feetLayout2).setVisibility(View.GONE);
                            findViewById(R.id.feetLayout3).setVisibility(View.VISIBLE);
                        }
                        else {
                            findViewById(R.id.feetLayout3).setVisibility(View.GONE);
                            findViewById(R.id.feetLayout2).setVisibility(View.VISIBLE);
                        }
                        convert(2);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(keyPrefix+"u2", arg2);
                        editor.commit();

                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        // With no saved choice, side two starts on centimetres, which is index 4 in unitNames.
        int iL2=prefs.getInt(keyPrefix+"u2",Arrays.asList(unitNames).indexOf(getString(R.string.centimeter)));
        if(iL2>=unitNames.length)
            iL2=0;
        unitSpinner2.setSelection(iL2);




        // Every field on side one shares this watcher, so any edit there rewrites side two through
        // convert(2); convert detaches it while writing side one's fields so programmatic text
        // does not bounce back.
        watcher1 = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }



            @Override
            public void afterTextChanged(Editable s) {
                convert(2);
            }
        };
        // Mirror of watcher1 for side two's fields, triggering convert(1) to rewrite side one.
        watcher2 = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }



            @Override
            public void afterTextChanged(Editable s) {
                convert(1);
            }
        };


        valueInput1 = findViewById(R.id.valueInput1);
        // Value fields accept digits with either '.' or ',' so both decimal separators the chosen
        // locale may use can be typed.
        valueInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(valueInput1,currentLocale);
        valueInput1.addTextChangedListener(watcher1);


        valueInput2 =  findViewById(R.id.valueInput2);
        valueInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(valueInput2,currentLocale);
        valueInput2.addTextChangedListener(watcher2);
        feetInput1 = findViewById(R.id.feetInput);
        inchesInput1 = findViewById(R.id.inchesInput);

        // Feet fields take whole numbers only, while the inches fields below also accept a decimal
        // separator.
        feetInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(feetInput1,currentLocale);
        feetInput1.addTextChangedListener(watcher1);

        inchesInput1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(inchesInput1,currentLocale);

        inchesInput1.addTextChangedListener(watcher1);

        feetInput2 = findViewById(R.id.feetInput2);
        inchesInput2 =  findViewById(R.id.inchesInput2);

        feetInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        DecimalInputHelper.applyLocale(feetInput2,currentLocale);

        feetInput2.addTextChangedListener(watcher2);

        inchesInput2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(inchesInput2,currentLocale);

        inchesInput2.addTextChangedListener(watcher2);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favorites, menu);
        // Favourites are stored as activity simple names joined by newlines; the first menu item's
        // icon is filled only when this activity's name is in that list, and left as inflated when
        // no list exists.
        SharedPreferences fav=getSharedPreferences("favorites", MODE_PRIVATE);
        String currentFavorites=fav.getString("fav_list_debug",null);
        String currentActivity = this.getClass().getSimpleName();
        if(currentFavorites!=null) {
            String[] favoritesList=currentFavorites.split("\n");
            if(Arrays.asList(favoritesList).contains(currentActivity)) {
                menu.getItem(0).setIcon(R.drawable.ic_menu_favorite_filled);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_menu_favorite);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id=item.getItemId();
        if(id==R.id.favorites) {
            SharedPreferences fav=getSharedPreferences("favorites", MODE_PRIVATE);
            String currentFavorites=fav.getString("fav_list_debug",null);
            String currentActivity = this.getClass().getSimpleName();
            if(currentFavorites!=null) {
                // Toggles membership: a present name is removed and a missing one appended, with a
                // toast and icon change in each case.
                String[] favoritesList = currentFavorites.split("\n");
                if(Arrays.asList(favoritesList).contains(currentActivity)) {
//already a favorite: rebuild the list without this activity
                    String newFav="";
                    // Each kept entry gets a trailing newline, e.g. removing "Length" from
                    // "Length\nArea" gives "Area\n", which the trim below turns into "Area".
                    for(int i=0;i<favoritesList.length;i++) {
                        if(!favoritesList[i].equals(currentActivity))
                            newFav=newFav+favoritesList[i]+"\n";
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.removedfav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_menu_favorite);
                    currentFavorites=newFav;
                }
                else {
//not in the list yet, so append it
                    currentFavorites=currentFavorites+"\n"+currentActivity;
                    Toast.makeText(getApplicationContext(),getString(R.string.addedfav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_menu_favorite_filled);
                }
            }
            else {
//no favorites stored yet, so this becomes the only one
                currentFavorites=currentActivity;
                Toast.makeText(getApplicationContext(),getString(R.string.addedfav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_menu_favorite_filled);
            }
            // An emptied list is stored as null; putString with a null value removes the key, so
            // the next read sees no favourites at all.
            if(!currentFavorites.equals(""))
                currentFavorites=currentFavorites.trim();
            else
                currentFavorites=null; //resets to null if string is blank
            SharedPreferences.Editor edit = fav.edit();
            edit.putString("fav_list_debug",currentFavorites);
            edit.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        // "noad_until" holds an epoch time in milliseconds; 0 means none was set. The remaining
        // time is converted to hours, e.g. a deadline 90 minutes ahead gives 1.5 and keeps the
        // banner hidden, while a past deadline gives a negative value and shows it.
        SharedPreferences sd = getSharedPreferences("saved_data", MODE_PRIVATE);
        long tillAD = sd.getLong("noad_until",0);
        double tillHours=0;
        if(tillAD!=0)
            tillHours = ((double)(tillAD-System.currentTimeMillis()))/(60*60*1000);
        // the banner stays hidden while an ad-free period is running
        if(tillAD==0 || tillHours<0)
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        }
        super.onResume();
    }
    // direction 1 fills the first unit's fields from the second, direction 2 the reverse
    public void convert(int direction) {
        // metres per unit, in spinner order
        double[] conversions=new double[]{1,0.3048,0.3048,0.001,0.01,0.0254,0.9144,201.168, 1000, 1609.344,1852};
        // Direction 1 reads side two's input. When side two is on feet-inches, value is built in
        // feet as feet + inches/12, e.g. 5 ft and 6 in gives 5.5, which matches the 0.3048 factor
        // at index 1.
        if (direction==1) {
            if(unitSpinner2.getSelectedItemPosition()==1) {
                try {
                    // A feet field that fails to parse leaves value null, so the inches alone then
                    // count, e.g. an empty feet field and 18 in gives 1.5 ft.
                    value=numberFormatter.parse(feetInput2.getText().toString()).doubleValue();
                }
                catch(NumberFormatException e) {
                    value=null;
                }
                // If the inches text fails to parse, value keeps whatever the feet step produced,
                // so feet alone still converts.
                try {
                    if(value==null)
                        value=numberFormatter.parse(inchesInput2.getText().toString()).doubleValue()/12;
                    else value=value+numberFormatter.parse(inchesInput2.getText().toString()).doubleValue()/12;
                }
                catch(NumberFormatException e) {
                    if(value==null) value=null;
                }

            }
            else {
                try {
                    // Every unit other than feet-inches comes from the single value field.
                    value = numberFormatter.parse(valueInput2.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    value = null;
                }
            }
            // When neither field gave a number, the else branch clears side one's fields instead
            // of converting.
            if (value!=null) {

                // Converts through metres: source factor times value, divided by target factor,
                // then passed through HtmlHelper.round. For example, 1 mile into kilometres gives
                // 1 × 1609.344 / 1000 = 1.609344 before rounding.
                double result = HtmlHelper.round((value * conversions[unitSpinner2.getSelectedItemPosition()]) / (
                        conversions[unitSpinner1.getSelectedItemPosition()]));

                // Splits a result in feet into whole feet and inches. For 1 m the result is about
                // 3.2808 ft, giving 3 ft, 3.37 × 12 style fraction of 3.37 in, which stays 3 in
                // because the leftover 0.37 is under three quarters.
                if(unitSpinner1.getSelectedItemPosition()==1) {

                    double feet = Math.floor(result);
                    double inches = Math.floor((result-Math.floor(result))*12);
                    double decImc = (result-Math.floor(result))*12-Math.floor((result-Math.floor(result))*12);
                    // round up to the next inch from three quarters
                    if(decImc*100>=75) {
                        // The rounded-up inch can reach 12, which carries into feet. For example,
                        // 5.99 ft gives 5 ft and 11.88 in, so 11 becomes 12 and is written as 6 ft
                        // 0 in.
                        if(inches+1>=12) {
                            feet=feet+1;
                            inches=0;
                        }
                        else inches=inches+1;
                    }
                    // Side one's watcher is detached while its fields are written; otherwise
                    // setText would fire convert(2) and rewrite side two from this rounded output.
                    feetInput1.removeTextChangedListener(watcher1);
                    inchesInput1.removeTextChangedListener(watcher1);
                    String feetV=HtmlHelper.format(feet);
                    feetInput1.setText(feetV);
                    String inchV=HtmlHelper.format(inches);
                    // The formatted text's '.' is swapped for the chosen locale's decimal
                    // separator so the field matches what the user would type for that locale.
                    inchV=inchV.replace('.', numberFormatter.decimalSeparator);
                    inchesInput1.setText(inchV);
                    feetInput1.addTextChangedListener(watcher1);
                    inchesInput1.addTextChangedListener(watcher1);
                }
                else {
                    // Any '.' in the formatted result is replaced below with the locale separator,
                    // while the listener is off so the write does not trigger convert(2).
                    String input=HtmlHelper.format(result);
                    input=HtmlHelper.format(result);
                    valueInput1.removeTextChangedListener(watcher1);
                    input=input.replace('.', numberFormatter.decimalSeparator);
                    valueInput1.setText(input);
                    valueInput1.addTextChangedListener(watcher1);
                }




            }
            else {
                // Clearing also happens with the watcher detached, so emptying side one does not
                // cascade back into side two.
                if(unitSpinner1.getSelectedItemPosition()==1) {
                    feetInput1.removeTextChangedListener(watcher1);
                    inchesInput1.removeTextChangedListener(watcher1);
                    feetInput1.setText("");
                    inchesInput1.setText("");
                    feetInput1.addTextChangedListener(watcher1);
                    inchesInput1.addTextChangedListener(watcher1);
                }
                else
                {
                    valueInput1.removeTextChangedListener(watcher1);
                    valueInput1.setText("");
                    valueInput1.addTextChangedListener(watcher1);
                }
            }
        }
        else if (direction==2) {
            // Direction 2 mirrors direction 1: it reads side one's fields into value, in feet when
            // side one is on feet-inches.
            if(unitSpinner1.getSelectedItemPosition()==1) {
                try {
                    value=numberFormatter.parse(feetInput1.getText().toString()).doubleValue();
                }
                catch(NumberFormatException e) {
                    value=null;
                }
                try {
                    if(value==null)
                        value=numberFormatter.parse(inchesInput1.getText().toString()).doubleValue()/12;
                    else value=value+numberFormatter.parse(inchesInput1.getText().toString()).doubleValue()/12;
                }
                catch(NumberFormatException e) {
                    if(value==null) value=null;
                }

            }
            else {
                try {
                    value = numberFormatter.parse(valueInput1.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    value = null;
                }
            }
            // Same arithmetic as direction 1 with the factors swapped: side one's factor
            // multiplies and side two's divides.
            if ((value)!=null) {

                double result = HtmlHelper.round(((value)
                        * (conversions[unitSpinner1.getSelectedItemPosition()])) / (
                        conversions[unitSpinner2.getSelectedItemPosition()]));

                // Same feet and inches split and three-quarter round-up as above, written into
                // side two's pair of fields.
                if(unitSpinner2.getSelectedItemPosition()==1) {
                    double feet = Math.floor(result);
                    double inches = Math.floor((result-Math.floor(result))*12);
                    double decImc = (result-Math.floor(result))*12-Math.floor((result-Math.floor(result))*12);
                    // round up to the next inch from three quarters
                    if(decImc*100>=75) {
                        if(inches+1>=12) {
                            feet=feet+1;
                            inches=0;
                        }
                        else inches=inches+1;
                    }
                    // watcher2 is detached while side two is written so the programmatic text does
                    // not call convert(1).
                    feetInput2.removeTextChangedListener(watcher2);
                    inchesInput2.removeTextChangedListener(watcher2);
                    String feetV=HtmlHelper.format(feet);
                    feetInput2.setText(feetV);
                    String inchV=HtmlHelper.format(inches);
                    inchV=inchV.replace('.', numberFormatter.decimalSeparator);
                    inchesInput2.setText(inchV);
                    feetInput2.addTextChangedListener(watcher2);
                    inchesInput2.addTextChangedListener(watcher2);
                }
                else {
                    String input=HtmlHelper.format(result);
                    valueInput2.removeTextChangedListener(watcher2);
                    input=input.replace('.', numberFormatter.decimalSeparator);
                    valueInput2.setText(input);
                    valueInput2.addTextChangedListener(watcher2);
                }

            }
            else {
                // With no parsable input on side one, side two's visible fields are emptied, again
                // with its watcher detached.
                if(unitSpinner2.getSelectedItemPosition()==1) {
                    feetInput2.removeTextChangedListener(watcher2);
                    inchesInput2.removeTextChangedListener(watcher2);
                    feetInput2.setText("");
                    inchesInput2.setText("");
                    feetInput2.addTextChangedListener(watcher2);
                    inchesInput2.addTextChangedListener(watcher2);
                }
                else {
                    valueInput2.removeTextChangedListener(watcher2);
                    valueInput2.setText("");
                    valueInput2.addTextChangedListener(watcher2);
                }
            }
        }
    }
}
