/*
 * Calculates the volume of soil needed to cover a rectangle to a given depth. Length and width may
 * be in meters or feet, and depth in centimeters or inches. onCreate applies the format and theme
 * preferences, requests a banner ad and fills the three unit spinners. calculateTopsoil, whose
 * View parameter fits an onClick handler, parses the inputs, converts everything to meters, and
 * reports cubic feet if any imperial unit is chosen, otherwise cubic meters. The favorites menu
 * and the ad-free check in onResume work on shared preferences as in the other calculators.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Locale;

import util.HtmlHelper;

public class TopSoil extends AppCompatActivity {

    /**
     * Looked up again on every calculateTopsoil call rather than once in onCreate.
     */
    EditText lengthInput;
    EditText widthInput;
    EditText depthInput;
    Spinner lengthUnit;
    Spinner widthUnit;
    Spinner depthUnit;
    TextView resultView;
    NumberFormatter formatter;
    ThemeColors theme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses the default formatter, "1" Indian English and "2" US; other values match no
        // case.
        switch(preferences.getString("format", "0")){
            case "0":
                formatter=new NumberFormatter();
                break;
            case "1":
                formatter=new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter=new NumberFormatter(Locale.US);
                break;
        }

        // Must run before setContentView. Only "1" selects dark; every other value falls to
        // classic.
        switch (preferences.getString("theme", "0")){
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.CustomDarkTheme);
                break;
        }

        setContentView(R.layout.activity_topsoil);

        // The ad is requested immediately; onResume may hide the view afterwards.
        AdView bannerView=(AdView) findViewById(R.id.adView);
        bannerView.loadAd(new AdRequest.Builder()
                .setContentUrl("http://calc-site.example/topsoil.php").build());

        // Position 0 is metric and position 1 imperial in every spinner, and calculateTopsoil
        // relies on that order.
        Spinner s = (Spinner) findViewById(R.id.topsoilLengthUnits);
        String[] temp={getString(R.string.unitMeter), getString(R.string.unitFoot)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, temp);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s = (Spinner) findViewById(R.id.topsoilWidthUnits);
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, temp);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        // Depth uses smaller units, centimeters and inches, than length and width.
        temp= new String[]{getString(R.string.unitCm), getString(R.string.unitInch)};
        s = (Spinner) findViewById(R.id.topsoilDepthUnits);
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, temp);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
    }

    public void calculateTopsoil(View view) {
        // Hides the keyboard so the result below the inputs can be seen.
        HtmlHelper.hideKeyboard(this);
        lengthInput = (EditText) findViewById(R.id.topsoilLengthInput);
        widthInput = (EditText) findViewById(R.id.topsoilWidthInput);
        lengthUnit = (Spinner) findViewById(R.id.topsoilLengthUnits);
        widthUnit = (Spinner) findViewById(R.id.topsoilWidthUnits);
        depthInput = (EditText) findViewById(R.id.topsoilDepthInput);
        depthUnit = (Spinner) findViewById(R.id.topsoilDepthUnits);
        resultView = (TextView) findViewById(R.id.topsoilResultView);
        boolean isInvalid = false;
        double depth=0, width=0, length=0;
        // Parsing stops at the first field that fails, and any failure marks the whole input
        // invalid.
        try{

            length=Double.parseDouble(lengthInput.getText().toString());
            width=Double.parseDouble(widthInput.getText().toString());
            depth=Double.parseDouble(depthInput.getText().toString());
        }catch(NumberFormatException e){
            isInvalid=true;
        }
        String resultHTML="";
        if(!isInvalid){
            switch(lengthUnit.getSelectedItemPosition()){
                case 0:
                    //meter
                    length*=1.0;
                    break;
                case 1:
                    //foot
                    length*=0.3048;
                    break;
            }
            switch(widthUnit.getSelectedItemPosition()){
                case 0:
                    //meter
                    width*=1.0;
                    break;
                case 1:
                    //foot
                    width*=0.3048;
                    break;
            }
            // The area is in square meters because both sides are now in meters.
            double area=length*width;
            switch(depthUnit.getSelectedItemPosition()){
                case 0:
                    //cm
                    depth*=0.01;
                    break;
                case 1:
                    //inch
                    depth*=0.0254;
                    break;
            }
            double volume=area*depth;
            // Any imperial unit switches the output to cubic feet, at 35.3147 per cubic meter.
            // Example: 10 ft by 10 ft by 2 in gives 3.048 m, 3.048 m and 0.0508 m, about 0.472 m³,
            // shown as 16.67 ft³. An all-metric 5 m by 4 m by 10 cm gives 2 m³.
            if(lengthUnit.getSelectedItemPosition()==1 || widthUnit.getSelectedItemPosition()==1 || depthUnit.getSelectedItemPosition()==1)
                resultHTML="<font color="+theme.getHighlightColor()+">"+getString(R.string.fieldVolume)+": </font>"
                        +formatter.format(volume*35.3147, 2)+" "+getString(R.string.unitCubicFeet).toLowerCase();
            else
                resultHTML="<font color="+theme.getHighlightColor()+">"+getString(R.string.fieldVolume)+": </font>"
                        +formatter.format(volume, 2)+" "+getString(R.string.unitCubicMeter).toLowerCase();

        }
        else
            resultHTML="<font color="+theme.getErrorColor()+" >"+getString(R.string.warningInvalidInput)+"</font>";
        // Rendered as HTML so the color tags apply.
        resultView.setText(HtmlHelper.fromHtml(resultHTML));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Reads the newline-joined favorites string and marks the first menu item liked or
        // unliked. Without the key, the icon is left unchanged.
        SharedPreferences favorites = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String listItems = favorites.getString("fav_list_debug", null);
        String me = this.getClass().getSimpleName();
        if (listItems != null) {
            String[] favList = listItems.split("\n");
            if (Arrays.asList(favList).contains(me))
                menu.getItem(0).setIcon(R.drawable.ic_like);
            else
                menu.getItem(0).setIcon(R.drawable.ic_unlike);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_favourite)
        {
            // Removing leaves a trailing newline after each kept name, and adding appends "\n"
            // plus the class name. For example, "A\nTopSoil" minus TopSoil becomes "A\n".
            SharedPreferences favorites = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String listItems = favorites.getString("fav_list_debug", null);
            String me = this.getClass().getSimpleName();
            if(listItems != null) {
                String[] favList = listItems.split("\n");
                if (Arrays.asList(favList).contains(me)) {
                    String newList = "";
                    for (int i = 0; i < favList.length; i++)
                        if (!favList[i].equals(me))
                            newList += favList[i] + "\n";
                    listItems = newList;
                    Toast.makeText(getApplicationContext(), getString(R.string.infoRemovedToFav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_unlike);
                } else {
                    listItems += "\n" + me;
                    Toast.makeText(getApplicationContext(), getString(R.string.infoAddedToFav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_like);
                }
            }
            else {
                listItems = me;
                Toast.makeText(getApplicationContext(), getString(R.string.infoAddedToFav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_like);
            }
            // Trimming removes the stray newline. An empty list is stored as null, which deletes
            // the key.
            if(!listItems.equals(""))
                listItems = listItems.trim();
            else
                listItems = null;
            SharedPreferences.Editor editor=favorites.edit();
            editor.putString("fav_list_debug", listItems);
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The timestamp is in milliseconds and 0 means none was saved. The banner is shown unless
        // the saved time is still in the future.
        SharedPreferences preferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long until = preferences.getLong("noad_until", 0);
        // remaining ad-free time in hours
        if (until == 0 || ((until - System.currentTimeMillis()) / 3.6E06 < 0))
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.adView).setVisibility(View.GONE);
        super.onResume();
    }
}
