/*
 * Converts a fuel-economy figure between five units using two linked text boxes, each paired with
 * a unit spinner. onCreate reads the number-format and theme preferences, builds both spinners
 * from one label array, restores their saved positions and attaches a text watcher to each box.
 * Typing in either box, or changing either spinner, runs conv1ConversionHelper, which parses one
 * box, converts the value through a rate table and writes the result into the other box with that
 * box's watcher detached. The options menu toggles this screen in a newline-separated favorites
 * list, and onResume shows or hides the ad banner depending on a stored ad-free end time.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class FuelEconomy extends AppCompatActivity {
	
	// shared preferences
    SharedPreferences prefs;
    /**
     * Prefix for the spinner-position keys, giving "fueleco_i_u1" and "fueleco_i_u2" in prefs.
     */
    String pre = "fueleco_i_";

    /**
     * unitConv1Spinner sets the unit of unitConv1TextBoxFrom and unitConv2Spinner sets the unit of
     * unitConv1TextBoxTo; each selected position indexes conversionRates_length.
     */
    Spinner unitConv1Spinner, unitConv2Spinner;
    /**
     * Both adapters use this one array, so a position names the same unit in both spinners and
     * lines up with the rate table.
     */
    String[] units_length;

    EditText unitConv1TextBoxFrom, unitConv1TextBoxTo;
    /**
     * Last parsed input value
     */
    Double conv1CurrentValue;
    /**
     * Formatting numbers with commas etc
     */
    NumberFormatter numberFormat;

    ThemeColors theme;
    
    // Format
    static final String FORMAT_NONE = "0";
    static final String FORMAT_INDIA = "1";
    static final String FORMAT_US = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retrieve preferred formatting number
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // default locale
        Locale locale = Locale.getDefault();

        // Any unknown value hits default and keeps the device locale; the chosen locale feeds both
        // NumberFormatter and DecimalInputHelper for the two boxes.
        final String format = sp.getString("format", FORMAT_NONE);
        switch (format) {
            case FORMAT_NONE:
                locale = Locale.getDefault();
                break;
            case FORMAT_INDIA:
                locale = new Locale("en", "in");
                break;
            case FORMAT_US:
                locale = Locale.US;
                break;
            default:
                break;
        }
        numberFormat = new NumberFormatter(locale);
        
        // retrieve preferred theme
  		final String themeName = sp.getString("theme", "0");
  		// Runs before setContentView so the style applies to the inflated views; "1" and "3" both
  		// select the dark style, and every other value selects the red classic one.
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
  		
        // shared preferences
        prefs = getSharedPreferences("convPref",Context.MODE_PRIVATE);
        // inflate layout
        setContentView(R.layout.fuel_economy);
        // load ad
        FrameLayout layout = (FrameLayout) findViewById(R.id.adViewLayout);
        // The banner goes into adViewLayout, the same container that onResume shows or hides.
        new AdBannerLoader(this, layout).load();
        
        // spinner units
        unitConv1Spinner = (Spinner) findViewById(R.id.unit3spinner);

        units_length = new String[] { getString(R.string.kilometre_litre), getString(R.string.mpg_us), getString(R.string.mpg_uk), getString(R.string.l_unit), getString(R.string.l_unit_time) };
        ArrayAdapter<String> adapter_units_length = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, units_length);
        adapter_units_length.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitConv1Spinner.setAdapter(adapter_units_length);
        // Changing the first unit runs case 1, which recomputes the first box from the second, so
        // the number in the second box is kept; the new position is then saved.
        unitConv1Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> argParent, View argView,
                                       int argPosition, long argID) {
            	conv1ConversionHelper(1);
                
                SharedPreferences.Editor shrPref1 = prefs.edit();
                shrPref1.putInt(pre + "u1", argPosition);
                // commit writes synchronously, so the position is stored before the callback
                // returns.
                shrPref1.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> argParent) {
            }
        });
        // select default unit from preferences
        int firstunit = prefs.getInt(pre + "u1", Arrays.asList(units_length).indexOf(getString(R.string.mpg_us)));
        if(firstunit>=units_length.length) {
        	firstunit = 0;
        }
        unitConv1Spinner.setSelection(firstunit);

        // Second component
        unitConv2Spinner = (Spinner) findViewById(R.id.unit4spinner);

        ArrayAdapter<String> adapter_units_length2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, units_length);
        adapter_units_length2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitConv2Spinner.setAdapter(adapter_units_length2);

        // Changing the second unit runs case 2, which recomputes the second box from the first.
        unitConv2Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> argParent, View argView,
                                       int argPosition, long argID) {
            	conv1ConversionHelper(2);
                SharedPreferences.Editor shrPref2 = prefs.edit();
                shrPref2.putInt(pre + "u2", argPosition);
                shrPref2.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> argParent) {
            }
        });
        // select default unit from preferences
        int secondunit = prefs.getInt(pre + "u2", Arrays.asList(units_length).indexOf(getString(R.string.l_unit)));
        if(secondunit>=units_length.length) {
        	secondunit = 0;
        }
        unitConv2Spinner.setSelection(secondunit);
        
        // initialize text watchers
        textwatcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Edits to the first box recompute the second box (case 2).
            	conv1ConversionHelper(2);
            }
        };

        textwatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Edits to the second box recompute the first box (case 1).
            	conv1ConversionHelper(1);
            }
        };
        
        
        unitConv1TextBoxFrom = (EditText) findViewById(R.id.unit3Text);
        // Only digits, '.' and ',' can be typed; DecimalInputHelper then gives the box the chosen
        // locale.
        unitConv1TextBoxFrom.setKeyListener(DigitsKeyListener
                .getInstance("0123456789.,"));

        DecimalInputHelper.applyLocale(unitConv1TextBoxFrom,
                locale);
        unitConv1TextBoxFrom.addTextChangedListener(textwatcher1);

        unitConv1TextBoxTo = (EditText) findViewById(R.id.unit4Text);
        unitConv1TextBoxTo.setKeyListener(DigitsKeyListener
                .getInstance("0123456789.,"));

        DecimalInputHelper.applyLocale(unitConv1TextBoxTo,
                locale);
        unitConv1TextBoxTo.addTextChangedListener(textwatcher2);
    }

    /**
     * These fields are assigned in onCreate before they are attached, and conv1ConversionHelper
     * detaches and re-attaches them around each write.
     */
    TextWatcher textwatcher1, textwatcher2;
    
    /**
     * Converts the value of one text box into the other
     *
     * @param c12Case : 1 = "textbox 2 to textbox 1", 2 = "textbox 1 to textbox 2"
     */
    public void conv1ConversionHelper(int c12Case) {
        
        // conversion values; units from index 3 on are inverse measures
        double[] conversionRates_length = { 1.0, 0.425143707430272, 0.3540061899346471, 100.0, 42.51437074302721 };
        // Branches depend on whether each unit index is below 3: two indexes on the same side
        // scale the input by a ratio of rates, while a mixed pair divides a rate by the input
        // times the other rate.
        if (c12Case == 1) {
            // try parsing current value
            try {
            	// Case 1 reads the second box; a NumberFormatException leaves conv1CurrentValue
            	// null, and the else branch below then clears the first box.
            	conv1CurrentValue = numberFormat.parse(unitConv1TextBoxTo.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                // ignore format errors
            	conv1CurrentValue = null;
            }
            		if(conv1CurrentValue!=null) {

            			Double conversionOutput;
            			// Here unitConv2Spinner is the source unit. For example, 10 at index 1
            			// shown at index 0 gives 10*0.4251/1.0 ≈ 4.25.
            			if(unitConv2Spinner.getSelectedItemPosition()<3) {
            				if(unitConv1Spinner.getSelectedItemPosition()<3) {
            					//m=d*conversion(from)/conversion(to)
            					conversionOutput = conv1CurrentValue *
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()]/
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()];
            				} else {
            					//m=conversion(to)/(d*conversion(from))
            					conversionOutput = 
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()]/
                                        (conv1CurrentValue *
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()]);
            				}
                		} else {
                    		// For example, 5 at index 3 shown at index 0 gives 100/(5*1.0) = 20.
                    		// When both indexes are 3 or above, the result is
                    		// input/rate(source)*rate(target).
                    		if(unitConv1Spinner.getSelectedItemPosition()<3) {
                    			//m=conversion(from)/(d*conversion(to))
                    			conversionOutput = 
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()]/
                                        (conv1CurrentValue *
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()]);
                    		} else {
                    			//m=d/conversion(from)*conversion(to)
                    			conversionOutput = conv1CurrentValue /
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()]*
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()];
                    		}
                		}
            			
                        // An input of 0 in a mixed branch divides by zero, which gives an infinite
                        // double before rounding.
                        conversionOutput = HtmlHelper.round(conversionOutput);

                        // unregister textWatcher
                        unitConv1TextBoxFrom.removeTextChangedListener(textwatcher1);

                        // The '.' produced by HtmlHelper.format is swapped for the locale
                        // separator so the text can be read back through numberFormat.parse.
                        String conversionOutputText = HtmlHelper.format(conversionOutput);
                        // replace decimal separator
                        conversionOutputText = conversionOutputText.replace('.', numberFormat.decimalSeparator);

                        // If textwatcher1 were still attached, this setText would trigger case 2
                        // and overwrite the second box that the user is editing.
                        unitConv1TextBoxFrom.setText(conversionOutputText);
                        // re-register text watcher
                        unitConv1TextBoxFrom.addTextChangedListener(textwatcher1);

                    } else {
                        // unregister textWatcher
                        unitConv1TextBoxFrom.removeTextChangedListener(textwatcher1);

                        // Unparseable input empties the other box, again with that box's watcher
                        // detached.
                        unitConv1TextBoxFrom.setText("");
                        // re-register text watcher
                        unitConv1TextBoxFrom.addTextChangedListener(textwatcher1);
                    }
        } else if (c12Case == 2) {
            // try parsing current value
            try {
            	// Case 2 reads the first box; a parse failure clears the second box.
            	conv1CurrentValue = numberFormat.parse(unitConv1TextBoxFrom.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                // ignore format errors
            	conv1CurrentValue = null;
            }
            		if(conv1CurrentValue!=null) {

            			Double conversionOutput;
            			// This mirrors case 1 with the source and target roles swapped. For
            			// example, 10 at index 0 into index 1 gives 10*1.0/0.4251 ≈ 23.52.
            			if(unitConv1Spinner.getSelectedItemPosition()<3) {
            				if(unitConv2Spinner.getSelectedItemPosition()<3) {
            					//m=d*conversion(from)/conversion(to)
            					conversionOutput = conv1CurrentValue *
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()]/
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()];
            				} else {
            					//m=conversion(to)/(d*conversion(from))
            					conversionOutput = 
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()]/
                                        (conv1CurrentValue *
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()]);
            				}
                		} else {
                    		// For example, 10 at index 0 into index 3 is handled by the branch
                    		// above and gives 100/(10*1.0) = 10; this branch handles a source
                    		// index of 3 or above.
                    		if(unitConv2Spinner.getSelectedItemPosition()<3) {
                    			//m=conversion(from)/(d*conversion(to))
                    			conversionOutput = 
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()]/
                                        (conv1CurrentValue *
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()]);
                    		} else {
                    			//m=d/conversion(from)*conversion(to)
                    			conversionOutput = conv1CurrentValue /
                                        conversionRates_length[unitConv1Spinner.getSelectedItemPosition()]*
                                        conversionRates_length[unitConv2Spinner.getSelectedItemPosition()];
                    		}
                		}
            			
                        conversionOutput = HtmlHelper.round(conversionOutput);

                        // unregister textWatcher
                        unitConv1TextBoxTo.removeTextChangedListener(textwatcher2);

                        String conversionOutputText = HtmlHelper.format(conversionOutput);
                        // replace decimal separator
                        conversionOutputText = conversionOutputText.replace('.', numberFormat.decimalSeparator);

                        // textwatcher2 is detached during this write so the write does not trigger
                        // case 1 and rewrite the first box.
                        unitConv1TextBoxTo.setText(conversionOutputText);
                        // re-register text watcher
                        unitConv1TextBoxTo.addTextChangedListener(textwatcher2);

                    } else {
                        // unregister textWatcher
                        unitConv1TextBoxTo.removeTextChangedListener(textwatcher2);

                        unitConv1TextBoxTo.setText("");
                        // re-register text watcher
                        unitConv1TextBoxTo.addTextChangedListener(textwatcher2);
                    }
        }    
    }
	
	// options menu
		static final String PREFERENCES_KEY_FAV_LIST = "fav_list_debug";
		  
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.menu, menu);
		    // mark favorite	
		    final SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
		    // The favorites list is one string of simple class names separated by newlines, stored
		    // in the "favorites" preferences; GrowingSip reads and writes the same key.
		    final String string = sp.getString(PREFERENCES_KEY_FAV_LIST, null);
		    final String className = this.getClass().getSimpleName();
		    if (string!=null) {
		    	// show whether the current activity is saved as favorite
		        if (Arrays.asList(string.split("\n")).contains(className)) {
		        	// Item 0 gets the filled or empty icon; when no list is stored, the icon from
		        	// the menu resource stays.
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
		        // Each branch below sets this value, so it is never null when the check further
		        // down runs.
		        String newStringToSave = null;
		        if (string!=null) {
		        	// a favorites list exists
		        	final String[] stringArray = string.split("\n");
		            final List<String> tactList = Arrays.asList(stringArray);
		        	if (tactList.contains(className)) {
		        		// unmark favorite
		              String newString = "";
		              // Removal rebuilds the list with a line break after each kept name; for
		              // example, "A\nFuelEconomy\nB" becomes "A\nB\n".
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
		        // Trimming turns "A\nB\n" into "A\nB". Removing the only entry leaves "", which is
		        // stored as null so the next toggle takes the first-favorite branch.
		        if(!newStringToSave.equals("")) {
		        	// drop the trailing line break
		        	newStringToSave = newStringToSave.trim();
		        } else {
		        	// empty list is stored as null
		        	newStringToSave = null;
		        }
		        final SharedPreferences.Editor editor = sp.edit();
		        editor.putString(PREFERENCES_KEY_FAV_LIST, newStringToSave);
		        // The list is written synchronously, so onCreateOptionsMenu on any screen that
		        // reads this key sees the change.
		        editor.commit();
		        // Returning true consumes the click; other menu items go to the superclass.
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
	    		findViewById(R.id.adViewLayout).setVisibility(View.GONE);
	    	} else {
	    		findViewById(R.id.adViewLayout).setVisibility(View.VISIBLE);
	    	}
	    	super.onResume();
	    }


	
}
