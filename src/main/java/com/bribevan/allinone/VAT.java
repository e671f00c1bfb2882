/*
 * Computes value-added tax in two modes: adding tax to a net amount, or extracting it from an
 * amount that already includes it. onCreate applies the format and theme preferences, loads a
 * banner, and attaches watchers on the amount and rate fields. The watchers store parsed values in
 * shared fields and call updateResult, as does a change of mode. updateResult renders the tax and
 * the price with or without tax as HTML. The menu toggles this class in a newline-separated
 * favorites string, and onResume hides the banner during a saved ad-free period.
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

public class VAT extends AppCompatActivity {

    EditText amountInput;
    EditText rateInput;
    TextView resultView;
    RadioGroup modeGroup;

    NumberFormatter formatter;
    String resultHtml;
    /**
     * Last parsed amount and percentage rate; either one being 0 blanks the result.
     */
    double amount=0, rate=0;

    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses the default formatter, "1" Indian English and "2" US; other values match no
        // case.
        switch (preferences.getString("format", "0")) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Set before inflation so the views use it. "1" and "3" select dark; anything else selects
        // classic.
        switch (preferences.getString("theme", "0")) {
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

        setContentView(R.layout.activity_vat);
        FrameLayout frameLayout=(FrameLayout) findViewById(R.id.ad_banner);
        AdBannerLoader loader=new AdBannerLoader(this, frameLayout);
        loader.load();

        amountInput=(EditText) findViewById(R.id.input1);
        rateInput=(EditText) findViewById(R.id.input2);
        resultView=(TextView) findViewById(R.id.result);
        modeGroup=(RadioGroup) findViewById(R.id.vatRadioGroup);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field or a lone "." is caught before parsing, and both count as an
                // amount of 0.
                if(s.toString().length()>0 && !s.toString().equals("."))
                    amount=Double.parseDouble(amountInput.getText().toString());
                else
                    amount=0;
                updateResult();
            }
        });
        rateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips the "%" this watcher appends so the number parses.
                String rateText=rateInput.getText().toString().replace("%", "");
                // Detached during setText so the rewrite does not re-enter this watcher.
                rateInput.removeTextChangedListener(this);
                if(rateText.length()>0 && !rateText.equals(".")) {
                    rate = Double.parseDouble(rateText);
                    rateText+="%";
                    rateInput.setText(rateText);
                    // Keeps the cursor ahead of the "%": "20%" puts it at index 2.
                    rateInput.setSelection(rateText.length()-1);
                }
                else {
                    // An empty field or a lone "." clears the field, removing a lone "%", and sets
                    // the rate to 0.
                    rateInput.setText("");
                    rate=0;
                }
                rateInput.addTextChangedListener(this);
                updateResult();
            }
        });

        // Recomputes on a mode change so the result follows the checked option at once.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateResult();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // The favorites string splits on newlines. The icon is updated only when the key exists.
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
            // Toggles this class's name. Removal rebuilds the list with trailing newlines, and
            // adding appends "\n" plus the name.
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
            // Trim removes the trailing newline left by removal. An emptied list becomes null,
            // which removes the key when committed.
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
        // The millisecond timestamp is compared to now; 0 or a past time shows the banner.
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
     * Called by both watchers and the mode listener, using the shared amount and rate.
     */
    public void updateResult(){
        double result=0;
        if(amount==0 || rate==0)
            resultHtml="";
        else {

            // If no option is checked, neither case runs and resultHtml keeps its previous value.
            switch (modeGroup.getCheckedRadioButtonId()){
                case R.id.vatFirstOption:
                    //tax added to amount
                    result=(amount*rate)/100;
                    resultHtml="<font color="+theme.getHighlightColor()+">";
                    resultHtml+=getString(R.string.fieldTaxAmount)+": </font>";
                    resultHtml+=formatter.format(result, 2);
                    resultHtml+="<br><font color="+theme.getHighlightColor()+">";
                    resultHtml+=getString(R.string.fieldPriceWithTax)+": </font>";
                    resultHtml+=formatter.format(amount+result, 2);
                    break;
                case R.id.vatSecondOption:
                    //amount includes tax
                    double divisor=rate/100+1;
                    result=amount/divisor;
                    resultHtml="<font color="+theme.getHighlightColor()+">";
                    resultHtml+=getString(R.string.fieldTaxAmount)+": </font>";
                    resultHtml+=formatter.format(amount-result, 2);
                    resultHtml+="<br><font color="+theme.getHighlightColor()+">";
                    resultHtml+=getString(R.string.fieldPriceWithoutTax)+": </font>";
                    resultHtml+=formatter.format(result, 2);
                    break;
            }

        }

        // Converted from HTML so the highlight color tags tint the labels.
        resultView.setText(HtmlHelper.fromHtml(resultHtml));
    }
}
