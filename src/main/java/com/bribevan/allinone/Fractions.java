/*
 * Runs a two-fraction calculator screen that adds, subtracts, multiplies, divides or compares two
 * fractions, or reduces one fraction to a mixed number. Either fraction can be entered as a mixed
 * number when its checkbox is ticked. onCreate sets up the theme, ad banner, operation spinner and
 * checkbox listeners. calculate then reads the spinner position and the checkbox flags those
 * listeners keep, and writes an HTML result. A menu item toggles this screen's name in a shared
 * favorites list, and onResume hides the banner while a stored ad-free time lies in the future.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bribevan.allinone.ThemeColors.ThemeStyle;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.HtmlHelper;

public class Fractions extends AppCompatActivity {
                
    // Greatest common divisor (Euclid)
    private int gcd(int a, int b) {
        // Recursion ends when the remainder reaches zero, e.g. gcd(12, 18) → gcd(18, 12) → gcd(12,
        // 6) → gcd(6, 0) = 6; the reducing step in calculate passes absolute values.
        return b == 0 ? a : gcd(b, a % b);
    }

    private int lcm(int a, int b) {
        // Product over gcd, used by addition and subtraction to find the common denominator, e.g.
        // lcm(4, 6) = 24 / 2 = 12.
        return a * b / gcd(a, b);
    }

    /**
     * Parses both fractions, rejects bad input, folds any whole parts into improper numerators,
     * applies the operation picked by spinner position, then reduces and formats the result as
     * HTML.
     */
    public void calculate(View v) {
        HtmlHelper.hideKeyboard(this);
        
		// Views are looked up on every call, so these fields are set here rather than relied on
		// from onCreate.
		resultView = (TextView) findViewById(R.id.tv_result);
        operatorSpinner = (Spinner) findViewById(R.id.spinner_fraction_operation);
        EditText f_whole = (EditText) findViewById(R.id.et_fraction1_whole_num), f_num = (EditText) findViewById(R.id.et_fraction1_num), f_denom = (EditText) findViewById(R.id.et_fraction1_denom), s_whole = (EditText) findViewById(R.id.et_fraction2_whole_num), s_num = (EditText) findViewById(R.id.et_fraction2_num), s_denom = (EditText) findViewById(R.id.et_fraction2_denom);        
        
        // flag 1 marks invalid input; defaults are whole 0, numerator 0 and denominator 1, so a
        // field that is skipped without an error acts as neutral.
        int flag = 0;
        int f_whole_num = 0, f_num_num = 0, f_denom_num = 1, s_whole_num = 0, s_num_num = 0, s_denom_num = 1;

		// A blank or non-numeric whole part is an error only while that fraction's mixed-number
		// checkbox is on; otherwise it stays 0.
		try { 
			f_whole_num = Integer.parseInt(f_whole.getText().toString()); 
        } catch (NumberFormatException e) { 
			flag = firstWholeEnabled ? 1 : flag;
		}
		
		try { 
			s_whole_num = Integer.parseInt(s_whole.getText().toString()); 
        } catch (NumberFormatException e) { 
			flag = secondWholeEnabled ? 1 : flag;
		}

        // The first numerator is always required.
        try {
            f_num_num = Integer.parseInt(f_num.getText().toString()); 
        } catch (NumberFormatException e) {
            flag = 1;
        }
		
        // The second fraction is read only for positions 0 to 4; at position 5 (mixed number) it
        // stays 0/1 and is never used.
        if(operatorSpinner.getSelectedItemPosition() < 5)  try {
			s_num_num = Integer.parseInt(s_num.getText().toString()); 
		} catch (NumberFormatException e) { 
			flag = 1;
		}
		
        // A blank denominator falls back to 1 and is an error only in mixed mode, so in plain mode
        // a lone numerator is read as a whole number, e.g. 5 → 5/1.
        try {
            f_denom_num = Integer.parseInt(f_denom.getText().toString()); 
        } catch (NumberFormatException e) {
            flag = firstWholeEnabled ? 1 : flag;
            f_denom_num = 1; 
        }

        if(operatorSpinner.getSelectedItemPosition() < 5) try {
			s_denom_num = Integer.parseInt(s_denom.getText().toString()); 
		} catch (NumberFormatException e) { 
			flag = secondWholeEnabled ? 1 : flag;
			s_denom_num = 1; 
		}        
        
		// Zero denominators are rejected here, before any division or gcd uses them.
		if(flag == 1 || f_denom_num == 0 || s_denom_num == 0) { resultView.setText(HtmlHelper.fromHtml("<font color=" + colorTheme.getErrorColor() + ">" + getString(R.string.invalid_input) + "</font>"));  return; }

        int f_num_input = f_num_num;
        f_num_num = Math.abs(f_whole_num) * f_denom_num + f_num_num;
		// With a whole part present the sign must come from the whole part, so a negative
		// numerator is refused.
		if(f_whole_num != 0 && f_num_input < 0){
            resultView.setText(HtmlHelper.fromHtml("<font color=" + colorTheme.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>"));
            return;
        } 
        f_num_num = f_whole_num < 0 ? f_num_num * -1 : f_num_num;
        
        int s_num_input = s_num_num;
        s_num_num = Math.abs(s_whole_num) * s_denom_num + s_num_num;
		if(s_whole_num != 0 && s_num_input < 0){
            resultView.setText(HtmlHelper.fromHtml("<font color=" + colorTheme.getErrorColor() + " >" + getString(R.string.invalid_input) + "</font>"));
            return;
        } 
        s_num_num = s_whole_num < 0 ? s_num_num * -1 : s_num_num;
                
        String ans = "";
		// Comparison cross-multiplies when denominators differ, e.g. 1/2 vs 2/3 gives 3 vs 4 and
		// shows "<"; the operands are shown as folded improper fractions without reduction.
		if(operatorSpinner.getSelectedItemPosition() == 4){
            int f_num_common = f_num_num, s_num_common = s_num_num;

            if(f_denom_num != s_denom_num){
                f_num_common *= s_denom_num;
                s_num_common *= f_denom_num;
            }

            ans = "<sup>" + f_num_num + "</sup>/<sub>" + f_denom_num + "</sub>" + (f_num_common < s_num_common ? " < " : (f_num_common == s_num_common ? " = " : " > ")) + "<sup>" + s_num_num + "</sup>/<sub>" + s_denom_num + "</sub>";            
        }
		else{
			switch(operatorSpinner.getSelectedItemPosition()){
				// Both fractions are scaled to the lcm before adding, e.g. 1/4 + 1/6 → 3/12 + 2/12
				// = 5/12.
				case 0: if(f_denom_num != s_denom_num){ 
                            int lcm = lcm(f_denom_num, s_denom_num);
                            f_num_num *= lcm/f_denom_num;  s_num_num *= lcm/s_denom_num;  f_denom_num = s_denom_num = lcm;  
                        } 
                        f_num_num += s_num_num;
                        break;
                // Same common-denominator scaling as addition, followed by subtraction.
                case 1: if(f_denom_num != s_denom_num){
                            int lcm = lcm(f_denom_num, s_denom_num);
                            f_num_num *= lcm/f_denom_num;  s_num_num *= lcm/s_denom_num;  f_denom_num = s_denom_num = lcm;
                        } 
                        f_num_num -= s_num_num;
                        break;
				// Multiplies straight across and leaves reduction to the shared step below.
				case 2: f_num_num *= s_num_num;  f_denom_num *= s_denom_num;  break;
				// Division multiplies by the reciprocal; a zero second numerator is caught after
				// this step and returns before the new denominator is used.
				case 3: f_num_num = f_num_num * s_denom_num;  f_denom_num = f_denom_num * s_num_num;  
                        if(s_num_num == 0){ resultView.setText(HtmlHelper.fromHtml("<font color=" + colorTheme.getErrorColor() + ">" + getString(R.string.invalid_input) + "</font>"));  return; }
                        // Moves the sign onto the numerator and makes the denominator positive,
                        // e.g. 1/2 ÷ −3/4 → 4/−6 → −4/6, reduced later to −2/3; a zero numerator
                        // stays 0.
                        int temp = f_denom_num < 0 && f_num_num < 0 ? Math.abs(f_num_num) : (f_denom_num > 0 && f_num_num > 0 ? Math.abs(f_num_num) : Math.abs(f_num_num) * -1);  
                        f_denom_num = Math.abs(f_denom_num); f_num_num = temp;   
			}
			
			// Shared reduction; position 5 matches no case above and goes straight here. gcd(0, d)
			// = d, so 0/5 becomes 0/1 and is shown as "0".
			int gcd = gcd(Math.abs(f_num_num), Math.abs(f_denom_num));  
			f_num_num = gcd > 1? f_num_num/gcd : f_num_num;  f_denom_num = gcd > 1? f_denom_num/gcd : f_denom_num;

            // A denominator of 1 gives an integer, a smaller numerator gives a proper fraction,
            // and an equal magnitude gives ±1 from the numerator's sign. Otherwise the improper
            // form is shown plus a whole and remainder, e.g. 7/3 → "7/3 = 2⋅1/3"; division
            // truncates toward zero, so −7/3 gives −2⋅1/3.
            if(f_denom_num == 1) ans = String.valueOf(f_num_num);
            else if(Math.abs(f_num_num) < Math.abs(f_denom_num)) ans =  "<sup>" + f_num_num + "</sup>/<sub>" + f_denom_num + "</sub>";
            else if(Math.abs(f_num_num) == Math.abs(f_denom_num)) ans = String.valueOf(f_num_num / Math.abs(f_num_num));
            else ans = "<sup>" + f_num_num + "</sup>/<sub>" + f_denom_num + "</sub>" + " = " + f_num_num/f_denom_num + "⋅" + "<sup>" + Math.abs(f_num_num%f_denom_num) + "</sup>/<sub>" + f_denom_num + "</sub>";            
		}

		// The sup/sub markup is rendered by HtmlHelper.fromHtml.
		resultView.setText(HtmlHelper.fromHtml(ans));
	}

	/**
	 * View and theme references shared between onCreate and calculate.
	 */
	Spinner operatorSpinner;
	TextView resultView;
	NumberFormatter formatter;
   	ThemeColors colorTheme;

	CheckBox first_whole_chkbx, second_whole_chkbx; 
	/**
	 * Mirror the two checkboxes and are read by calculate to decide whether blank whole and
	 * denominator fields are errors; both start false.
	 */
	boolean firstWholeEnabled, secondWholeEnabled;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The theme is chosen from default preferences and set before setContentView so the layout
		// inflates with it; "0"/"2" map to classic and "1"/"3" to dark.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        switch(pref.getString("theme", "0")){
            case "0":
            case "2": colorTheme = new ThemeColors(ThemeStyle.CLASSIC);  this.setTheme(R.style.AppTheme); break;
            case "1":
            case "3": colorTheme = new ThemeColors(ThemeStyle.DARK);  this.setTheme(R.style.Dark); break;
            default: colorTheme = new ThemeColors(ThemeStyle.CLASSIC);  this.setTheme(R.style.AppTheme); 
        }

        setContentView(R.layout.activity_fractions);

        // The banner loads into fl_adMain; onResume later decides whether that container is shown.
        AdBannerLoader adBannerLoader = new AdBannerLoader(this, (FrameLayout) findViewById(R.id.fl_adMain));
        adBannerLoader.load();

        Spinner spin = (Spinner) findViewById(R.id.spinner_fraction_operation);
        // This label order fixes the positions calculate switches on: 0 add, 1 subtract, 2
        // multiply, 3 divide, 4 compare, 5 mixed number.
        String[] oper_strArr = new String[]{ getString(R.string.addition), getString(R.string.subtraction), getString(R.string.multiplication), getString(R.string.division), getString(R.string.comparison), getString(R.string.mixnumber) };
        ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, oper_strArr);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adap);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    @Override
				    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						TextView tv = (TextView) findViewById(R.id.tv_fraction_operator);
						// Shows the operator symbol for positions 0 to 4; position 5 sets none
						// because the operator is hidden below.
						switch(pos){
							case 0: tv.setText("+"); break;
							case 1: tv.setText("−"); break;
							case 2: tv.setText("×"); break;
							case 3: tv.setText("÷"); break;
							case 4: tv.setText("&");
						}
						// Position 5 works on one fraction, so the second fraction's container and
						// the operator symbol are hidden.
						if(pos < 5){
                            ((LinearLayout) findViewById(R.id.ll_fraction_denoms_container)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_fraction_operator)).setVisibility(View.VISIBLE);
						}
						else{
                            ((LinearLayout) findViewById(R.id.ll_fraction_denoms_container)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.tv_fraction_operator)).setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});


        first_whole_chkbx = (CheckBox) findViewById(R.id.chbox_mixnum_1);
        second_whole_chkbx = (CheckBox) findViewById(R.id.chbox_mixnum_2);
        // Checked shows the whole-part box and makes the numerator unsigned, because the sign then
        // comes from the whole part; unchecked clears the whole box so calculate reads 0, and
        // allows a signed numerator again.
        first_whole_chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    EditText whole_num_et = (EditText) findViewById(R.id.et_fraction1_whole_num);
                    EditText num_et = (EditText) findViewById(R.id.et_fraction1_num);

                    if(isChecked){
                        firstWholeEnabled = true;
                        whole_num_et.setVisibility(View.VISIBLE);
                        num_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    else{
                        firstWholeEnabled = false;
                        whole_num_et.setText("");
                        whole_num_et.setVisibility(View.INVISIBLE);
                        num_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    }
                }
            });
        
        second_whole_chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    EditText whole_num_et = (EditText) findViewById(R.id.et_fraction2_whole_num);
                    EditText num_et = (EditText) findViewById(R.id.et_fraction2_num);

                    if(isChecked){
                        secondWholeEnabled = true;
                        whole_num_et.setVisibility(View.VISIBLE);
                        num_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    else{
                        secondWholeEnabled = false;
                        whole_num_et.setText("");
                        whole_num_et.setVisibility(View.INVISIBLE);
                        num_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    }
                }
            });
        
			// Chooses the number formatter from the "format" preference.
			switch(pref.getString("format", "0")){
				case "0": formatter = new NumberFormatter();  break;
				case "1": formatter = new NumberFormatter(new Locale("en", "in"));  break;
				case "2": formatter = new NumberFormatter(Locale.US);
			}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fav_menu, menu);

        // Favorites are stored as newline-separated simple class names; when none are stored the
        // icon keeps its menu default.
        SharedPreferences fav_settings = getSharedPreferences("favorites", 0);
        String fav_list = fav_settings.getString("fav_list_debug", null);
        String thisClass = this.getClass().getSimpleName();

        if(fav_list != null){
            List<String> fav_list_arr = Arrays.asList(fav_list.split("\n"));
            // Item 0 is the favorite toggle; its icon shows whether this screen is listed.
            if(fav_list_arr.contains(thisClass)) menu.getItem(0).setIcon(R.drawable.ic_fav_filled);
            else menu.getItem(0).setIcon(R.drawable.ic_fav_not);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.action_fav){
            SharedPreferences fav_settings = getSharedPreferences("favorites", 0);
            String fav_list = fav_settings.getString("fav_list_debug", null);          
            String thisClass = this.getClass().getSimpleName();

            // Toggles this class in the list: it removes the name if present and appends it
            // otherwise.
            if(fav_list != null){
                String[] fav_list_arr = fav_list.split("\n");
                if(Arrays.asList(fav_list_arr).contains(thisClass)){
                    fav_list = "";
                    // Rebuilds the list without this class, each kept name followed by a newline.
                    for(int i=0; i < fav_list_arr.length; i++) if(!fav_list_arr[i].equals(thisClass)) fav_list += fav_list_arr[i] + "\n";

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.ic_fav_not);
                }
                else{
                    // Appends with a leading newline; the trim below removes the leading or
                    // trailing newlines this leaves.
                    fav_list += "\n" + thisClass;

                    Toast.makeText(getApplicationContext(), getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.ic_fav_filled);
                }
            }
            else{
                fav_list = thisClass;

                Toast.makeText(getApplicationContext(), getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();

                item.setIcon(R.drawable.ic_fav_filled);
            }

            // An emptied list is written as null, which clears the entry so later reads take the
            // null branch.
            if(!fav_list.equals("")) fav_list = fav_list.trim();
            else fav_list = null;

            SharedPreferences.Editor editor = fav_settings.edit();
            editor.putString("fav_list_debug", fav_list);
            // commit writes synchronously, so onCreateOptionsMenu sees the change on the next
            // read.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // noad_until holds an epoch-millisecond end time; 0 means no ad-free period was ever
        // recorded.
        SharedPreferences userHasPurchased = getSharedPreferences("saved_data", 0);
        long ad_free_time = userHasPurchased.getLong("noad_until", 0);
        if(ad_free_time != 0){
            //An ad free period has been recorded
            long current_time = System.currentTimeMillis();
            // Only the sign of the hour difference matters: a negative value means the end time
            // has passed.
            double time_diff_hr = (double) (ad_free_time - current_time)/(1000*60*60);
            if(time_diff_hr < 0){ //Ad free period ended
                findViewById(R.id.fl_adMain).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.fl_adMain).setVisibility(View.GONE);
            }
        }
        else {
            //No ad free period recorded
            findViewById(R.id.fl_adMain).setVisibility(View.VISIBLE);
        }
        // super.onResume is called after the banner visibility is set.
        super.onResume();
    }
}
