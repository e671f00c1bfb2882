/*
 * Computes the total paid in and the final value of a series of monthly deposits, with an optional
 * yearly step-up in the deposit. calculateSIP reads the amount, yearly rate, term and step-up
 * fields and converts the term to months. It values the base deposits with annuityDueFactor, then,
 * when a step-up is given, adds one extra run of deposits for each year after the first. onCreate
 * picks the number format and theme, loads the banner ad and fills the term-unit and step-up-mode
 * spinners whose positions calculateSIP reads. The options menu and onResume handle the favorite
 * mark and ad visibility with the same preference keys FuelEconomy uses.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

public class GrowingSip extends AppCompatActivity {
	EditText txtInvest, txtRate, txtTime, txtStepupBy;
	Spinner spnrStepup, spnrTime;

	TextView lblResult;

	NumberFormatter numberFormat;

	ThemeColors theme;

	/**
	 * The View parameter lets this method serve as a layout click handler; views are looked up on
	 * every call, so setContentView must already have run.
	 */
	public void calculateSIP(View view) {
		HtmlHelper.hideKeyboard(this);

		// Invest variable
		double invest = 0;
		// monthly rate
		double i = 0;
		// yearly rate
		double r = 0;
		// time
		int nm = 0;
		// Stepup by
		double stepupBy = 0;
		// A missing or unparseable amount, rate or term sets this flag, which leads to the error
		// message instead of a result.
		boolean errorOccured = false;

		txtInvest = (EditText) findViewById(R.id.editInvest);
		txtRate = (EditText) findViewById(R.id.editRate);
		txtTime = (EditText) findViewById(R.id.editTime);
		txtStepupBy = (EditText) findViewById(R.id.editStepupBy);
		
		spnrStepup = (Spinner) findViewById(R.id.spinner2);
		spnrTime = (Spinner) findViewById(R.id.spinner1);

		lblResult = (TextView) findViewById(R.id.lblResult);

		// Parse values
		try {
			// The rate is a yearly percentage, and the term is a whole number read below.
			invest = Double.parseDouble(txtInvest.getText().toString());
			r = Double.parseDouble(txtRate.getText().toString());
		} catch (NumberFormatException e) {
			errorOccured = true;
		}

		try {
			nm = Integer.parseInt(txtTime.getText().toString());
		} catch (NumberFormatException e) {
			errorOccured = true;
		}

		// all values parsed
		if (errorOccured == false) {
			// Stepup by
			if(txtStepupBy.getText().toString().length()>0) {
				try {
					stepupBy =  Double.parseDouble(txtStepupBy.getText().toString());
				} catch (NumberFormatException e) {
					lblResult.setText(HtmlHelper.fromHtml("<font color=" +
                                                          theme.getErrorColor() + ">" +
                                                          getString(R.string.error_occured) +
                                                          "</font>"));
					return;
				}
			}
			
			// monthly i
			i = r/100/12;
			// The monthly rate comes from the yearly percentage; for example, 12 gives 12/100/12 =
			// 0.01, and raising 1+i to the first power keeps that value.
			i = (Math.pow(1+i, 1)-1);
			// time as entered
			int time = nm;
			// monthly time
			if(spnrTime.getSelectedItemPosition()==1) {
				// Position 1 is the years label, so the term becomes months; time keeps the
				// entered figure for counting step-up years.
				nm = nm * 12;	
			}
			
			
			// starting corpus
			double corpus = 0;
			// invested amount
			double ia = 0;
			
			// mat val
			double mat = 0;
			// invested amount
			double inv = 0;
			
			// This is the annuity-due form, where each deposit also earns interest in the month it
			// is made. For example, 1000 a month at i = 0.01 for 12 months gives
			// 1000*(1.01^12-1)/0.01*1.01 ≈ 12809.33. A rate of 0 gives the plain sum of
			// deposits.
			mat = corpus + invest*annuityDueFactor(i, nm);

            // inv is the sum of deposits without interest; for example, 1000 over 12 months is
            // 12000.
            inv = ia + invest * nm;
			
			// if step up by
            if(stepupBy > 0) {
				double stepup = stepupBy;
				
				// determine years
				int noOfYears = time;
				// if we have months, convert in years
				if(spnrTime.getSelectedItemPosition()==0) {
					// A term entered in months is rounded up to whole years; for example, 30
					// months gives ceil(2.5) = 3.
					noOfYears = (int) Math.ceil((double)nm/12);	
				}
				// nmUp is the number of months each year's raise runs for. Year 1 has no raise, so
				// the loops below cover years 2 to noOfYears, and a term of one year or less adds
				// nothing.
				int nmUp = 0;
				if(spnrStepup.getSelectedItemPosition()==0) {
					// step up percentage
					//loop per year
					for(int iU=1;iU<noOfYears;iU++) {
						if(spnrTime.getSelectedItemPosition()==0) {
							// For 30 months over 3 years the remainder is 6: year 2's raise runs
							// 6+(3-1-1)*12 = 18 months, and year 3's raise, the last, runs 6. For
							// 24 months the remainder is 0, so year 2's raise runs (2-1)*12 = 12.
							nmUp = nm%12;
							if(nmUp==0) {
								nmUp = (noOfYears-iU)*12;
							} else if(iU!=noOfYears-1) {
								nmUp+=(noOfYears-1-iU)*12;
							}
						} else {
							// years							
							nmUp = (noOfYears-iU)*12;
						}
						// (1+i)^nypu-1
						double up = (invest*stepup/100);
						// Each raise is valued as its own run of deposits over its remaining
						// months at the same monthly rate.
						mat = mat + up*annuityDueFactor(i, nmUp);
						// amount invested
						inv = inv + nmUp * up;
						// inc investment amount
						invest = invest + up;
					} // loop end
				} else {
					// step up by fixed amount, loop per year
					for(int iIn=1;iIn<noOfYears;iIn++) {
						// This uses the same remaining-month rule as the percentage loop.
						if(spnrTime.getSelectedItemPosition()==0) {
							nmUp = nm%12;
							if(nmUp==0) {
								nmUp = (noOfYears-iIn)*12;
							} else if(iIn!=noOfYears-1) {
								nmUp+=(noOfYears-1-iIn)*12;
							}
						} else {
							// years							
							nmUp = (noOfYears-iIn)*12;
						}
						//(1+i)^nypu-1
						mat = mat + (stepup)*annuityDueFactor(i, nmUp);
						// amount invested
						inv = inv + nmUp * stepup;
					} // loop end
				}
            }
			
			// String
			lblResult.setText(HtmlHelper.fromHtml("<font color=" +
                                                  theme.getHighlightColor() + ">" +
                                                  getString(R.string.ta_invested) +
                                                  ": </font>" + numberFormat.format(inv, 2) +
                                                  "<br><font color=" +
                                                  theme.getHighlightColor() + ">" +
                                                  getString(R.string.final_amount) +
                                                  ": </font>" + numberFormat.format(mat, 2)));
		
			} else {
				// Wrong output
				lblResult.setText(HtmlHelper.fromHtml("<font color=" +
                                                      theme.getErrorColor() + ">" +
                                                      getString(R.string.error_occured) +
                                                      "</font>"));
		}
	}


	
	/**
	 * Returns the value of n deposits of 1, each made at the start of a period and earning rate i.
	 * The zero check avoids 0/0; for example, i = 0.01 and n = 1 gives (1.01-1)/0.01*1.01 = 1.01.
	 */
	private static double annuityDueFactor(double i, int n) {
		if (i == 0) {
			return n;
		}
		return (Math.pow(i + 1, n) - 1) / i * (1 + i);
	}

	// Format
    static final String FORMAT_NONE = "0";
    static final String FORMAT_INDIA = "1";
    static final String FORMAT_US = "2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retrieve preferred formatting number
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        // FORMAT_NONE uses the no-argument NumberFormatter constructor, while the other two
        // formats pass an explicit locale.
        final String format = sp.getString("format", FORMAT_NONE);
        switch (format) {
            case FORMAT_NONE:
                numberFormat = new NumberFormatter();
                break;
            case FORMAT_INDIA:
                numberFormat = new NumberFormatter(new Locale("en", "in"));
                break;
            case FORMAT_US:
                numberFormat = new NumberFormatter(Locale.US);
                break;
            default:
                break;
        }
        
        // retrieve preferred theme
  		final String themeName = sp.getString("theme", "0");
  		// Runs before setContentView so the selected style applies to the inflated layout.
  		switch (themeName) {
  		case "1":// dark
  		case "3":// dark
  			theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
  			setTheme(com.bribevan.allinone.R.style.AppThemeDark);
  			break;
  		default:// classic
  			theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
  			setTheme(com.bribevan.allinone.R.style.AppThemeRed);
  			break;
  		}
		
		setContentView(R.layout.growing_sip);
        
        // The banner view loaded here is the one that onResume hides or shows.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .setContentUrl("http://sample-site.example/sip.php").build();
        adView.loadAd(adRequest);
		
		// time Spinners
		Spinner timeSpinner = (Spinner) findViewById(R.id.spinner1);
		// units
		String[] units = new String[] { getString(R.string.sip_months),
				getString(R.string.sip_years) };

		// Position 0 is months and position 1 is years; calculateSIP relies on this order.
		ArrayAdapter<String> adapter_units = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, units);

		adapter_units
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		timeSpinner.setAdapter(adapter_units);

		// stepup Spinners
		Spinner stepupSpinner = (Spinner) findViewById(R.id.spinner2);
		// units
		String[] units2 = new String[] { getString(R.string.percentage),
				getString(R.string.fixed_amt) };

		// Position 0 is a percentage step-up and position 1 is a fixed amount, matching the two
		// branches in calculateSIP.
		ArrayAdapter<String> adapter_units2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, units2);

		adapter_units2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		stepupSpinner.setAdapter(adapter_units2);
	}

	// options menu
		static final String PREFERENCES_KEY_FAV_LIST = "fav_list_debug";
		  
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.menu, menu);
		    // mark favorite	
		    final SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
		    final String string = sp.getString(PREFERENCES_KEY_FAV_LIST, null);
		    final String className = this.getClass().getSimpleName();
		    if (string!=null) {
		    	// show whether the current activity is saved as favorite
		        if (Arrays.asList(string.split("\n")).contains(className)) {
		        	// This screen counts as a favorite when its simple class name appears as a
		        	// whole line of the stored list.
		        	menu.getItem(0).setIcon(R.drawable.fav);
		        } else {
		        	menu.getItem(0).setIcon(R.drawable.unfav);
		        }
		    }
		    return true;
		}
		  
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if(item.getItemId()==R.id.action_favorite) {
				final SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
		        final String string = sp.getString(PREFERENCES_KEY_FAV_LIST, null);
		        final String className = this.getClass().getSimpleName();
		        String newStringToSave = null;
		        if (string!=null) {
		        	// a favorites list exists
		        	final String[] stringArray = string.split("\n");
		            final List<String> favList = Arrays.asList(stringArray);
		        	// A name already in the list is removed; otherwise it is appended after a line
		        	// break.
		        	if (favList.contains(className)) {
		        		// unmark favorite
		              String newString = "";
		              for (int i = 0; i < stringArray.length; i++) {
		            	  if (!stringArray[i].equals(className)) {
		            		  newString += stringArray[i]+"\n";
		            	  }
		              }
		              // display msg
                	  Toast.makeText(getApplicationContext(), getString(R.string.removed_favorite), Toast.LENGTH_SHORT).show();
                	  newStringToSave = newString;
                	  item.setIcon(R.drawable.unfav);
		        	}	else {
		        		// add favorite
		        		newStringToSave = string + "\n" +className;
		        		// display msg
                  		Toast.makeText(getApplicationContext(), getString(R.string.marked_favorite), Toast.LENGTH_SHORT).show();
                  		item.setIcon(R.drawable.fav);
		               }
		        	} else {
		        	// add favorite
		        	newStringToSave = className;
		        	// display msg
              		Toast.makeText(getApplicationContext(), getString(R.string.marked_favorite), Toast.LENGTH_SHORT).show();
              		item.setIcon(R.drawable.fav);
		        }
		        // Trimming drops the trailing line break that the removal loop leaves, and an
		        // empty result is stored as null.
		        if(!newStringToSave.equals("")) {
		        	// drop the trailing line break
		        	newStringToSave = newStringToSave.trim();
		        } else {
		        	// empty list is stored as null
		        	newStringToSave = null;
		        }
		        final SharedPreferences.Editor editor = sp.edit();
		        editor.putString(PREFERENCES_KEY_FAV_LIST, newStringToSave);
		        // commit writes the list before the toast's screen state can change.
		        editor.commit();
		        return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		// ad free check
	    @Override
	    public void onResume() {
	        final long noAdUntil = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0L);
	        // hide the ad while the ad-free period has not run out
	    	if(noAdUntil != 0L && !((noAdUntil - System.currentTimeMillis()) / 3.6E06 < 0.0)) {
	    		findViewById(R.id.adView).setVisibility(View.GONE);
	    	} else {
	        	findViewById(R.id.adView).setVisibility(View.VISIBLE);
	    	}
	    	super.onResume();
	    }
}
