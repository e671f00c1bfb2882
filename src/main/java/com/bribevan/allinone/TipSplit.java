/*
 * Computes a tip, a bill total and each person's share, and recalculates on every keystroke
 * instead of waiting for a button. onCreate applies the number-format and theme preferences, then
 * inflates the layout. It then attaches watchers that parse each input into a field of the
 * activity and call updateResult, which reads those shared fields and renders HTML into
 * resultView. A second radio mode reveals an extra-amount field that is added to the total. The
 * menu methods toggle this class's name in a newline-separated favorites string, and onResume
 * hides the banner while a saved ad-free timestamp lies in the future.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class TipSplit extends AppCompatActivity
{
    /**
     * Receives the HTML that updateResult builds.
     */
    TextView resultView;
    /**
     * Visible only while the second mode is checked; hiding it does not reset extra.
     */
    EditText extraInput;
    EditText tipPercentInput;
    EditText billInput;
    EditText peopleInput;
    RadioGroup modeGroup;
    /**
     * Last parsed value of the bill field, shared by the watchers and updateResult; 0 produces an
     * empty result.
     */
    double bill=0;
    /**
     * Starts at 1 so that an empty people field divides the total by one person.
     */
    int people=1;
    double tipPercent=0;
    double extra=0;
    /**
     * Kept between calls, so when no mode is checked updateResult renders whatever was built last.
     */
    String resultHtml;
    /**
     * Chosen in onCreate from preferences and used for every number and highlight color in the
     * result.
     */
    NumberFormatter formatter;
    ThemeColors theme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses the default formatter, "1" Indian English grouping and "2" US; any other stored
        // value matches no case.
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
        // The theme must be set before setContentView so the inflated views use it. "1" and "3"
        // both select dark, and anything else, including a missing key, selects classic.
        switch (preferences.getString("theme", "0")){
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
                break;
            case "1":
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.CustomDarkTheme);
                break;
        }

        setContentView(R.layout.activity_tipsplit);
        // The banner is loaded at once; onResume decides afterwards whether it is shown.
        FrameLayout frameLayout=(FrameLayout) findViewById(R.id.ad_banner);
        AdBannerLoader loader=new AdBannerLoader(this, frameLayout);
        loader.load();

        billInput=(EditText) findViewById(R.id.input1);
        tipPercentInput=(EditText) findViewById(R.id.input2);
        peopleInput=(EditText) findViewById(R.id.input3);
        resultView=(TextView) findViewById(R.id.result);

        extraInput=(EditText) findViewById(R.id.input4);

        modeGroup=(RadioGroup) findViewById(R.id.tipsplitRadioGroup);
        // Changing mode shows or hides the extra field and recomputes at once, so the totals match
        // the new mode without further typing.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i== R.id.tipsplitSecondOptionRadio)
                    extraInput.setVisibility(View.VISIBLE);
                else if(i== R.id.tipsplitFirstOptionRadio)
                    extraInput.setVisibility(View.GONE);
                updateResult();
            }
        });

        // Only afterTextChanged does any work; the other two callbacks are required by
        // TextWatcher.
        billInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // An empty field or a lone "." throws NumberFormatException, so bill falls
                    // back to 0 and updateResult shows a blank result.
                    bill=Double.parseDouble(billInput.getText().toString());
                }catch(NumberFormatException e){
                    bill=0;
                }
                updateResult();
            }
        });

        tipPercentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the "%" that this watcher appends itself, so that, for example, "15%"
                // parses as 15.
                String tipText=tipPercentInput.getText().toString().replace("%", "");

                // The listener is detached while the text is rewritten; otherwise setText would
                // fire afterTextChanged again and recurse.
                tipPercentInput.removeTextChangedListener(this);
                // An empty field or a lone "." cannot be parsed. It clears the field, which also
                // removes a "%" left after all digits were deleted, and counts as no tip.
                if(tipText.length()>0 && !tipText.equals(".")) {
                    tipPercent = Double.parseDouble(tipText);
                    tipText+="%";
                    tipPercentInput.setText(tipText);
                    // Places the cursor before the "%" so the next digit joins the number: "15%"
                    // has length 3, so the cursor goes to index 2.
                    tipPercentInput.setSelection(tipText.length()-1);
                }
                else {
                    tipPercentInput.setText("");
                    tipPercent=0;
                }
                tipPercentInput.addTextChangedListener(this);

                updateResult();
            }
        });

        peopleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A parse failure keeps the count at 1, but a typed "0" parses to 0, which
                // updateResult reports as invalid instead of dividing by it.
                people=1;
                try{
                    people=Integer.parseInt(peopleInput.getText().toString());
                }catch(NumberFormatException e){
                    people=1;
                }
                updateResult();
            }
        });
        extraInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // Unparsable or empty text counts as no extra charge.
                    extra=Double.parseDouble(extraInput.getText().toString());
                }catch(NumberFormatException e){
                    extra=0;
                }
                updateResult();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Favorites are one string under "fav_list_debug", with class names joined by newlines.
        // The icon is set only when that key exists; otherwise the icon from the menu resource
        // remains.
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
        // Toggles this class's name in the favorites list. Removing rebuilds the list with each
        // remaining name followed by a newline, so "A\nTipSplit\nB" becomes "A\nB\n". Adding
        // appends "\n" plus the name.
        if(item.getItemId() == R.id.action_favourite)
        {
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
            // The trim drops the trailing newline left by removal. If nothing remains, null is
            // stored, which SharedPreferences.Editor treats as removing the key, so the next add
            // starts a fresh list; commit writes synchronously.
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
        // "noad_until" holds a millisecond timestamp, and 0 means none was saved. Dividing by
        // 3.6E06 gives hours, but only the sign matters: the banner reappears once the time has
        // passed.
        SharedPreferences preferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long until = preferences.getLong("noad_until", 0);
        // remaining ad-free time in hours
        if (until == 0 || ((until - System.currentTimeMillis()) / 3.6E06 < 0))
            findViewById(R.id.ad_banner).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ad_banner).setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Rebuilds the result from the shared fields and is called by every watcher and by the mode
     * listener. The mode is read from the radio group on each call.
     */
    public void updateResult(){
        switch(modeGroup.getCheckedRadioButtonId()){
            case R.id.tipsplitFirstOptionRadio:
                // A people count of 0 shows a warning, and a bill of 0 shows nothing.
                if(people==0){
                    resultHtml = getString(R.string.warningInvalidInput);
                }
                else{
                    if(bill==0)
                        resultHtml="";
                    else {
                        // Example: a bill of 50 with a 15% tip and 2 people gives a tip of 7.5, a
                        // total of 57.5 and 28.75 each.
                        double tipAmount=tipPercent/100d*bill;
                        double total=bill+tipAmount;
                        double eachPays=total/(double)people;
                        String info="<font color="+theme.getHighlightColor()+">";
                        info += getString(R.string.resultTipAmount)+": </font>";
                        info += formatter.format(tipAmount, 2);
                        info += "<br>" + "<font color=" + theme.getHighlightColor() + ">"
                                + getString(R.string.resultTotal)+": </font>";
                        info += formatter.format(total, 2);
                        info += "<br>" + "<font color=" + theme.getHighlightColor() + ">"
                                + getString(R.string.resultEachPays)+": </font>";
                        info += formatter.format(eachPays, 2);

                        resultHtml=info;
                    }
                }
                break;
            // The tip is taken on the bill alone, and extra is added afterwards. Example: a bill
            // of 50, a 15% tip, an extra of 5 and 2 people give a tip of 7.5, a total of 62.5 and
            // 31.25 each.
            case R.id.tipsplitSecondOptionRadio:
                if(people==0){
                    resultHtml = getString(R.string.warningInvalidInput);
                }
                else{
                    if(bill==0)
                        resultHtml="";
                    else {
                        double tipAmount=tipPercent/100d*bill;
                        double total=bill+tipAmount+extra;
                        double eachPays=total/(double)people;
                        String info="<font color="+theme.getHighlightColor()+">";
                        info += getString(R.string.resultTipAmount)+": </font>";
                        info += formatter.format(tipAmount, 2);
                        info += "<br>" + "<font color=" + theme.getHighlightColor() + ">"
                                + getString(R.string.resultTotal)+": </font>";
                        info += formatter.format(total, 2);
                        info += "<br>" + "<font color=" + theme.getHighlightColor() + ">"
                                + getString(R.string.resultEachPays)+": </font>";
                        info += formatter.format(eachPays, 2);

                        resultHtml=info;
                    }
                }
                break;
        }
        // The result is parsed as HTML so the font color tags tint the labels.
        resultView.setText(HtmlHelper.fromHtml(resultHtml));
    }
}
