/*
 * A proportion solver screen. onCreate applies the format and theme preferences, starts a banner
 * load and wires the radio group so only the input row for the chosen proportion type, direct or
 * indirect, is visible. calculateMissingValue reads the four fields of that row and treats any
 * field that fails to parse as the unknown. When exactly one value is unknown, it solves for it
 * and prints "name = value" in the highlight colour. Otherwise it prints an invalid-proportion
 * message in the error colour. The favourites star and the no-ads check in onResume use the same
 * preference keys and steps as ProfitMargin.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Proportion extends AppCompatActivity {

    /**
     * Reassigned on each calculation to the four fields of whichever row is active.
     */
    EditText firstInput, secondInput, thirdInput, fourthInput;
    TextView resultView;
    RadioGroup proportionRadioGroup;
    NumberFormatter numberFormatter;
    /**
     * Provides the highlight and error colours; theme preference "1" or "3" selects DARK.
     */
    ThemeColors themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale_option = sharedPreferences.getString("format", "0");

        switch(locale_option){
            case "0":  numberFormatter = new NumberFormatter();
                break;
            case "1": numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        String selectedTheme = sharedPreferences.getString("theme", "0");

        switch(selectedTheme){
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme2);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme1);
        }

        // The theme was set above so it applies to the views inflated here.
        setContentView(R.layout.activity_proportion);

        util.AdBannerLoader bannerAdLoader = new util.AdBannerLoader(this, (FrameLayout) findViewById(R.id.adBlock));

        bannerAdLoader.load();

        // Kept as a field because calculateMissingValue reads its checked id to pick the formula.
        proportionRadioGroup = (RadioGroup) findViewById(R.id.rgpProportion);
        proportionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // llDirectPro holds the direct-row inputs and llDirectPro2 the "_p" inputs of the
                // indirect row. Toggling keeps only the set that calculateMissingValue will read
                // on screen.
                if(checkedId == R.id.rbIndirectProportion){
                    findViewById(R.id.llDirectPro).setVisibility(View.GONE);
                    findViewById(R.id.llDirectPro2).setVisibility(View.VISIBLE);
                }else if(checkedId == R.id.rbDirectProportion){
                    findViewById(R.id.llDirectPro).setVisibility(View.VISIBLE);
                    findViewById(R.id.llDirectPro2).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calculation, menu);

        // Same newline-separated list of simple class names as the other screens use, so
        // favourites are shared across them.
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = sharedPreferences.getString("fav_list_debug", null);
        String thisItem = this.getClass().getSimpleName();

        if(favList != null){
            String[] favArray = favList.split("\n");
            List<String> favs = Arrays.asList(favArray);
            // Whole-entry matching after the split decides between the filled and outlined star.
            if(favs.contains(thisItem)){
                menu.getItem(0).setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
            }else{
                menu.getItem(0).setIcon(com.bribevan.allinone.R.drawable.ic_star_border_24dp);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.action_fav){
            String message = null;
            String newFavList = null;
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = sharedPreferences.getString("fav_list_debug", null);
            String thisItem = this.getClass().getSimpleName();

            // With no stored list, the first tap simply stores this class name.
            if(favList != null){
                String[] favArray = favList.split("\n");
                List<String> favs = Arrays.asList(favArray);
                if(favs.contains(thisItem)){
                    message = getString(R.string.msg_removed_from_fav);
                    newFavList = "";
                    // Keeps every other entry followed by "\n"; the trailing newline is trimmed
                    // further down.
                    for(int i = 0; i < favArray.length; i++){
                        if(!favArray[i].equals(thisItem)){
                            newFavList = newFavList + favArray[i] + "\n";
                        }
                    }
                    item.setIcon(com.bribevan.allinone.R.drawable.ic_star_border_24dp);
                }else{
                    message = getString(R.string.msg_added_to_fav);
                    newFavList = favList + "\n" + thisItem;
                    item.setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
                }
            }else{
                message = getString(R.string.msg_added_to_fav);
                newFavList = thisItem;
                item.setIcon(com.bribevan.allinone.R.drawable.ic_star_24dp);
            }

            // An emptied list becomes null, and storing null removes the key.
            if(!newFavList.equals("")){
                newFavList = newFavList.trim();
            }else{
                newFavList = null;
            }

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", newFavList);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void calculateMissingValue(View view) {

        util.HtmlHelper.hideKeyboard(this);

        // Boxed Doubles let null mark a blank or unparseable field.
        Double a1 = null;
        Double b1 = null;
        Double a2 = null;
        Double b2 = null;
        String calculatedFor = "";

        resultView = (TextView) findViewById(R.id.textview4);

        String resultText = "";

        String message = "";

        // If no button is checked (−1), neither case runs and the result view is set to empty
        // text.
        switch (proportionRadioGroup.getCheckedRadioButtonId()){
            case R.id.rbDirectProportion:
                firstInput = (EditText) findViewById(R.id.txt_a1);
                secondInput = (EditText) findViewById(R.id.txt_b1);
                thirdInput = (EditText) findViewById(R.id.txt_a2);
                fourthInput = (EditText) findViewById(R.id.txt_b2);

                // Res is scoped to the whole switch block, so the indirect case can use it but
                // must assign it first.
                Double Res = null;

                // Each field is parsed in its own try, so one blank does not stop the others from
                // being read; a failed parse simply leaves that value null.
                try {
                    a1 = Double.parseDouble(firstInput.getText().toString());
                }catch (NumberFormatException e){
                }

                try {
                    a2 = Double.parseDouble(thirdInput.getText().toString());
                }catch (NumberFormatException e){
                }

                try {
                    b1 = Double.parseDouble(secondInput.getText().toString());
                }catch (NumberFormatException e){
                }

                try {
                    b2 = Double.parseDouble(fourthInput.getText().toString());
                }catch (NumberFormatException e){
                }

                // Each branch fires when exactly one value is null and solves a1/b1 = a2/b2 for
                // it; any other count of nulls leaves Res null. Example: a1=2, b1=4, a2=3 and b2
                // blank give 3×4/2 = 6 for b2.
                if(a1 == null && a2 != null && b1 != null && b2 != null){
                    Res = (a2 * b1) / b2;
                    calculatedFor = "a1";
                }else if(a1 != null && a2 == null && b1 != null && b2 != null){
                    Res = (a1 * b2) / b1;
                    calculatedFor = "b1";
                }else if(a1 != null && a2 != null && b1 == null && b2 != null){
                    Res = (a1 * b2) / a2;
                    calculatedFor = "a2";
                }else if(a1 !=null && a2 != null && b1 != null && b2 == null){
                    Res = (a2 * b1) / a1;
                    calculatedFor = "b2";
                }

                // A null Res, whether from no blanks or several, produces the invalid-proportion
                // message.
                if(Res != null){
                    resultText = "<font color=" + themeHelper.getHighlightColor() + ">" + calculatedFor + " = </font>" + numberFormatter.format(Res, 2);
                }else {
                    resultText = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.err_invalidProportion)+ "</font>";
                }

                break;
            case R.id.rbIndirectProportion:
                firstInput = (EditText) findViewById(R.id.txt_a1_p);
                secondInput = (EditText) findViewById(R.id.txt_b1_p);
                thirdInput = (EditText) findViewById(R.id.txt_a2_p);
                fourthInput = (EditText) findViewById(R.id.txt_b2_p);

                // Required because the declaration's initializer runs only in the direct case.
                Res = null;

                try {
                    a1 = Double.parseDouble(firstInput.getText().toString());
                }catch (NumberFormatException e){
                }

                try {
                    // The second field (txt_b1_p) is read into a2 and the third (txt_a2_p) into
                    // b1, so the formulas below use that pairing.
                    a2 = Double.parseDouble(secondInput.getText().toString());
                }catch (NumberFormatException e){
                }

                try {
                    b1 = Double.parseDouble(thirdInput.getText().toString());
                }catch (NumberFormatException e){
                }

                try {
                    b2 = Double.parseDouble(fourthInput.getText().toString());
                }catch (NumberFormatException e){
                }

                // Solves a1×a2 = b1×b2, which is txt_a1_p × txt_b1_p = txt_a2_p × txt_b2_p, and
                // calculatedFor names the field. Example: 2, 6, 3 and a blank fourth give 2×6/3 =
                // 4 for b2.
                if(a1 == null && a2 != null && b1 != null && b2 != null){
                    Res = (b1 * b2) / a2;
                    calculatedFor = "a1";
                }else if(a1 != null && a2 == null && b1 != null && b2 != null){
                    Res = (b1 * b2) / a1;
                    calculatedFor = "b1";
                }else if(a1 != null && a2 != null && b1 == null && b2 != null){
                    Res = (a1 * a2) / b2;
                    calculatedFor = "a2";
                }else if(a1 !=null && a2 != null && b1 != null && b2 == null){
                    Res = (a1 * a2) / b1;
                    calculatedFor = "b2";
                }

                if(Res != null){
                    resultText = "<font color=" + themeHelper.getHighlightColor() + ">" + calculatedFor + " = </font>" + numberFormatter.format(Res, 2);
                }else {
                    resultText = "<font color=" + themeHelper.getErrorColor() + " >" + getString(R.string.err_invalidProportion)+ "</font>";
                }

                break;
        }

        // Converts the font markup into styled text; an empty string clears the view.
        resultView.setText(util.HtmlHelper.fromHtml(resultText));

    }

    @Override
    public void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until holds epoch milliseconds, and the default 0 means no ad-free period was
        // stored.
        long noAddUntilTime = sharedPreferences.getLong("noad_until", 0l);
        boolean showAds = true;

        if(noAddUntilTime != 0){
            // Only the sign matters: a non-negative number of hours left keeps the ad frame
            // hidden.
            double hoursRemaining = (noAddUntilTime - System.currentTimeMillis()) / (1000.0 * 60 * 60);
            if(hoursRemaining >= 0){
                showAds = false;
            }
        }

        if(showAds){
            findViewById(R.id.adBlock).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.adBlock).setVisibility(View.GONE);
        }

        // The superclass resume runs after the visibility update.
        super.onResume();
    }

}
