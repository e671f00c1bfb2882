/*
 * Runs the calculator screen. Each key press becomes a token and edits an input model made of
 * three parts: a list of finished tokens, one token still being edited, and a one-letter code for
 * the kind of key pressed last. That code decides whether a press extends, replaces or follows the
 * pending token. After each change the model is drawn as HTML, with unclosed brackets highlighted
 * and powers and roots turned into superscripts. The equals key turns the tokens into postfix
 * order with a shunting-yard pass, evaluates them on a stack of doubles, stores the value as Ans
 * and prepends the expression and result to a history of at most 20 entries in shared preferences.
 * Settings choose the number format, theme layout, standard or scientific sizing, key sound and
 * vibration, and the input model is carried across recreation through onSaveInstanceState and
 * onCreate.
 */
package com.bribevan.allinone;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the click listener of every calculator key wired in onViewCreated. onClick maps the view
 * id to a token with keyToToken and then edits tokens, currentToken, lastKey and openParens
 * together, so any new key branch must leave those four consistent with each other.
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener {

	/**
	 * The other codes are: 'x' empty input, 'o' binary operator, 'u' minus sign, '(' open bracket,
	 * ')' a finished operand such as a bracket, percentage, random value or x², 'c' constant or
	 * recalled memory, 'r' factorial, 'E' exponent marker, 'p' and 'b' a power or root waiting for
	 * its exponent or index, and '=' a result on screen.
	 */
	char lastKey = 'x'; // This will help to separate consecutive numbers ('n' means last key pressed was a number)

	// state that is kept across key presses
	char angleMode = 'd', inverseMode = 'n'; 
	/**
	 * ans holds the last successful result; the Ans token and M+ or M- after '=' read it. memory
	 * is the M register, which only the memory keys change and which the colour of the MR key
	 * reflects.
	 */
	double ans = 0, memory = 0;
	/**
	 * When keepRawInput is false, formatToken prints the first token through formatter.format
	 * instead of formatExpressionNumber. It is cleared when an expression is continued from a
	 * displayed result, and it is set back to true by clear_all and near the end of evaluate.
	 */
	boolean  keepRawInput = true, equalsPressed = false;
	/**
	 * tokens holds the finished input in order, with binary operators padded as " + " so that
	 * tokenType can tell them from a bare "-" sign. savedTokens is a copy of the last evaluated
	 * input, replayed when '=' is pressed again.
	 */
	LinkedList tokens = new LinkedList(), savedTokens = new LinkedList();
	/**
	 * The token still being edited, kept outside tokens. It can be the digits of a number, a bare
	 * operator, a bracket, a constant name, "_" as an empty exponent slot, or the result after
	 * '='. It is null when nothing is pending.
	 */
	String currentToken = null;
	/**
	 * Brackets opened by the ( key and the function keys, minus those closed by the ) key; the )
	 * key refuses to close anything when this is zero.
	 */
	int openParens = 0;

	/**
	 * Written by evaluate and showError and read by the '=' branch and saveToHistory: the
	 * expression as HTML with its brackets closed, and the formatted result or the error message.
	 */
	String expressionText = "0", resultText = "0";

	/**
	 * savedData holds flags such as the one openHistory writes, settingsPrefs the user settings,
	 * and historyPrefs the newline-separated history built by saveToHistory.
	 */
	SharedPreferences savedData, settingsPrefs, historyPrefs;

	/**
	 * Read from the settings in onCreate; it picks the button size divisor, the portrait key
	 * visibility and which memory-recall button gets recoloured.
	 */
	boolean scientificMode;
	/**
	 * buttonTextColor tints the backspace icon to suit the theme; buttonSize is a share of the
	 * screen height set in onViewCreated, and resizeButtons scales every text size from it.
	 */
	int buttonTextColor = 0xFFEEEEEE, buttonSize;
	TextView ansLabel, display;
	ThemeColors colorTheme;
	/**
	 * Only the label shown on the decimal key; typed numbers always store '.', which
	 * Double.valueOf in evaluate parses.
	 */
	char decimalSeparator;
	NumberFormatter formatter;
	Vibrator vibrator;
	AudioManager audioManager;

	public CalculatorFragment(){
		super(R.layout.fragment_classic);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState); 

		// Mode 0 is Context.MODE_PRIVATE.
		savedData = getActivity().getSharedPreferences("saved_data", 0); 
		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// if no format is set yet and the time zone is in India, Bangladesh or Nepal while the locale country is not, use the Indian number format
		if(settingsPrefs.getString("format", null) == null && 
				( ((TimeZone.getDefault().getID().equals("Asia/Kolkata") || TimeZone.getDefault().getID().equals("Asia/Calcutta")) && !Locale.getDefault().getCountry().toUpperCase().equals("IN")) ||
						((TimeZone.getDefault().getID().equals("Asia/Dhaka") || TimeZone.getDefault().getID().equals("Asia/Dacca")) && !Locale.getDefault().getCountry().toUpperCase().equals("BD")) ||
						((TimeZone.getDefault().getID().equals("Asia/Kathmandu") || TimeZone.getDefault().getID().equals("Asia/Katmandu")) && !Locale.getDefault().getCountry().toUpperCase().equals("NP")) ) ){

			// The format is stored only while no format has been chosen, so a choice the user made
			// is never overwritten; commit stores it before the switch below reads the setting
			// again.
			SharedPreferences.Editor e = settingsPrefs.edit(); 
			e.putString("format", "1");
			e.commit();
		}

		// The decimal limit is kept as a string preference, so it is parsed here; the default is
		// 6.
		int maxDecimals = Integer.parseInt(settingsPrefs.getString("decimal_place", "6"));
		// "0" follows the device locale, "1" uses the en-IN locale and "2" the US locale;
		// onViewCreated reads the same setting again to label the decimal key.
		switch(settingsPrefs.getString("format", "0")){ 
		case "0": formatter = new NumberFormatter(maxDecimals); break;
		case "1": formatter = new NumberFormatter(new Locale("en", "in"), maxDecimals); break;
		case "2": formatter = new NumberFormatter(Locale.US, maxDecimals); break;
		}

		// Holds the history string under the key h_entry.
		historyPrefs = getActivity().getSharedPreferences("calc_history", 0);

		// "0" is the standard keypad and "1" the scientific one.
		switch(settingsPrefs.getString("calculatormode", "0")){ 
		case "0": scientificMode = false; break;
		case "1": scientificMode = true; break;
		}

		// Exactly six values come back here, under the keys written in onSaveInstanceState;
		// onViewCreated later rebuilds the display text from them.
		if(savedInstanceState != null){ // restore the state saved in onSaveInstanceState
			ans = savedInstanceState.getDouble("ans"); // restore value of Ans
			memory = savedInstanceState.getDouble("mreg"); // restore value of memory register
			openParens = savedInstanceState.getInt("open_parens"); // restore the count of brackets still open
			currentToken = savedInstanceState.getString("current_token"); // restore value of current_token, if it existed
			lastKey = savedInstanceState.getChar("lastkey"); // restore value of lastkey, to keep program flow consistent
			tokens = new LinkedList(Arrays.asList(savedInstanceState.getStringArray("input_tokens"))); // restore input tokens on screen
		}
	}

	/**
	 * Each theme value picks four things together: a ThemeColors style, a style resource for
	 * inflation, the icon tint colour and a layout. Any unknown value falls back to the same
	 * choice as "0".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState){
		// Inflate the layout based on the theme, and keep the theme colors for later use
		ContextThemeWrapper c;
		int layoutToUse;

		switch(settingsPrefs.getString("theme", "0")){
		case "0": colorTheme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); c = new ContextThemeWrapper(getActivity(), R.style.ClassicTheme); buttonTextColor = 0xFFEEEEEE; layoutToUse = R.layout.fragment_classic;
		break;
		case "1": colorTheme = new ThemeColors(ThemeColors.ThemeStyle.DARK); c = new ContextThemeWrapper(getActivity(), R.style.DarkTheme); buttonTextColor = 0xFFEEEEEE; layoutToUse = R.layout.fragment_dark;
		break;
		case "2": colorTheme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); c = new ContextThemeWrapper(getActivity(), R.style.ClassicTheme); buttonTextColor = 0xFF1E1E1E; layoutToUse = R.layout.fragment_classic_light;
		break;
		case "3": colorTheme = new ThemeColors(ThemeColors.ThemeStyle.ORANGE); c = new ContextThemeWrapper(getActivity(), R.style.DarkTheme); buttonTextColor = 0xFF1E1E1E; layoutToUse = R.layout.fragment_orange;
		break;
		default: colorTheme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC); c = new ContextThemeWrapper(getActivity(), R.style.ClassicTheme); buttonTextColor = 0xFFEEEEEE; layoutToUse = R.layout.fragment_classic;
		break;
		}

		// Inflating through an inflater bound to the wrapper makes the views take the chosen
		// style's attributes rather than the activity's own theme.
		LayoutInflater localInf = inflater.cloneInContext(c);

		// No parent is passed, so nothing is attached here; the fragment places the returned view
		// itself.
		return localInf.inflate(layoutToUse, null, false);
	}


	// Resize the text of the Buttons and TextViews...
	private void resizeButtons(View view){

		// Walks the whole view tree depth first and gives each Button and TextView a pixel text
		// size that is a fixed share of buttonSize. With buttonSize 200, operator keys get 90 px,
		// digit keys 80 px, and other keys 60 px in portrait or 80 px in landscape. Any exception
		// is swallowed, so a failure keeps the sizes already set.
		try{
			if(view instanceof ViewGroup){ // Recursive call to reach all views
				ViewGroup group = (ViewGroup)view;
				for (int i = 0; i < group.getChildCount(); i++){
					resizeButtons(group.getChildAt(i)); 
				}
			}
			else if(view instanceof Button){ // Resize text

				if(view.getId() == R.id.plus || view.getId() == R.id.minus || view.getId() == R.id.multiply || view.getId() == R.id.divide || view.getId() == R.id.equals)
					((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.45));
				else if(view.getId() ==  R.id.one || view.getId() ==  R.id.two || view.getId() ==  R.id.three || view.getId() ==  R.id.four || view.getId() ==  R.id.five ||
						view.getId() ==  R.id.six || view.getId() ==  R.id.seven || view.getId() ==  R.id.eight || view.getId() ==  R.id.nine ||
						view.getId() ==  R.id.zero || view.getId() == R.id.zerozero || view.getId() == R.id.zerozerozero )
					((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.4));
				else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // Landscape mode
					((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.4));
				else // Portrait mode
					((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.3));
			}
			else if(view instanceof TextView){ // Resize text

				// With more keys on screen or in landscape, the Ans label and the display start
				// 1.5 times larger. With buttonSize 200 that is 90 px and 120 px, against 60 px
				// and 90 px otherwise.
				if(scientificMode || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					if(view.getId() ==  R.id.ans_label) ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.3 * 1.5)); 
					else if(view.getId() ==  R.id.input) ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.4 * 1.5)); 
				}
				else{
					if(view.getId() ==  R.id.ans_label) ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.3));
					else if(view.getId() ==  R.id.input) ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonSize * 0.45));
				}
			}
		}
		catch(Exception e){}
	}


	/**
	 * The audio and vibrator services are fetched on every resume for onClick, which checks both
	 * for null before using them.
	 */
	@Override
	public void onResume(){
		super.onResume();
		audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// Resize text as needed
		resizeButtons(getActivity().findViewById(R.id.calculator_layout));
		// Called after resizeButtons, so the display size fitted to the available space replaces
		// the size resizeButtons gave it.
		fitDisplayText();
	}

	/**
	 * onCreate reads back exactly these keys; currentToken may be null, and the Bundle stores that
	 * null as well.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) { // keep the input so that onCreate can restore it
		outState.putString("current_token", currentToken);
		outState.putChar("lastkey", lastKey);
		outState.putDouble("ans", ans);
		outState.putDouble("mreg", memory);
		outState.putInt("open_parens", openParens);

		// tokens is a raw LinkedList, so it is copied element by element into a String array for
		// the Bundle.
		String [] i_tokens  = new String [tokens.size()];
		for(int i = 0; i< tokens.size(); i++) i_tokens[i] = (String) tokens.get(i);
		outState.putStringArray("input_tokens", i_tokens);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Wires the inflated view. It redraws restored input, derives buttonSize, makes this fragment
	 * the listener of every key, sets the mode-dependent labels and adds tap and long-press
	 * handling to the display.
	 */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState){

		super.onViewCreated(v, savedInstanceState);

		// Set the color for the backspace
		ImageViewCompat.setImageTintList((ImageButton) v.findViewById(R.id.clear_entry), ColorStateList.valueOf(buttonTextColor));

		ansLabel = (TextView) v.findViewById(R.id.ans_label);
		display = (TextView) v.findViewById(R.id.input);

		// If the state is being restored...
		if(savedInstanceState != null) { 
			// buildExpression(true) draws the restored input with any unclosed brackets shown as
			// highlighted closers.
			display.setText(toHtml(buildExpression(true)));
		}

		// Set the button size from the display height for use in font computation
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		d.getSize(size); 
		// buttonSize is a ninth of the screen height; on a screen 1800 pixels high it is 200,
		// which gives operator keys a 90-pixel text in resizeButtons.
		buttonSize = size.y / 9;
		// Scientific portrait uses a twelfth of the height instead (150 for 1800 pixels), shows
		// the ok and cancel keys and hides the equals column.
		if(scientificMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){ // Scientific mode in portrait
			buttonSize = size.y / 12; 
			v.findViewById(R.id.ok_key).setVisibility(View.VISIBLE);
			v.findViewById(R.id.cancel_key).setVisibility(View.VISIBLE);
			v.findViewById(R.id.equal_column).setVisibility(View.GONE);
		}

		// Assign listeners
		// Buttons: 0-9 + Clear + Backspace
		v.findViewById(R.id.zero).setOnClickListener(this);
		v.findViewById(R.id.one).setOnClickListener(this);
		v.findViewById(R.id.two).setOnClickListener(this);
		v.findViewById(R.id.three).setOnClickListener(this);
		v.findViewById(R.id.four).setOnClickListener(this);
		v.findViewById(R.id.five).setOnClickListener(this);
		v.findViewById(R.id.six).setOnClickListener(this);
		v.findViewById(R.id.seven).setOnClickListener(this);
		v.findViewById(R.id.eight).setOnClickListener(this);
		v.findViewById(R.id.nine).setOnClickListener(this);

		v.findViewById(R.id.clear_all).setOnClickListener(this);
		v.findViewById(R.id.clear_entry).setOnClickListener(this);

		// Buttons: +, x, -, /, =
		v.findViewById(R.id.divide).setOnClickListener(this);
		v.findViewById(R.id.multiply).setOnClickListener(this);
		v.findViewById(R.id.minus).setOnClickListener(this);
		v.findViewById(R.id.plus).setOnClickListener(this);
		v.findViewById(R.id.equals).setOnClickListener(this);
		v.findViewById(R.id.dot).setOnClickListener(this);
		v.findViewById(R.id.zerozero).setOnClickListener(this);
		v.findViewById(R.id.zerozerozero).setOnClickListener(this);

		// Buttons: % Ans ( ) angle mode, 2nd, functions, constants, !, random, E, powers
		v.findViewById(R.id.percent).setOnClickListener(this);  
		v.findViewById(R.id.ans).setOnClickListener(this);
		v.findViewById(R.id.open_brac).setOnClickListener(this);
		v.findViewById(R.id.close_brac).setOnClickListener(this);
		// The angle and 2nd keys change modes through onClick, as switch_am and switch_fn, so they
		// also get key sound and vibration.
		v.findViewById(R.id.angle_mode_switch).setOnClickListener(this); 
		v.findViewById(R.id.fn_mode_switch).setOnClickListener(this); 
		v.findViewById(R.id.sin).setOnClickListener(this);
		v.findViewById(R.id.cos).setOnClickListener(this);
		v.findViewById(R.id.tan).setOnClickListener(this);
		v.findViewById(R.id.pi).setOnClickListener(this);
		v.findViewById(R.id.euler).setOnClickListener(this);
		v.findViewById(R.id.factorial).setOnClickListener(this); 
		v.findViewById(R.id.random).setOnClickListener(this);  
		v.findViewById(R.id.exp).setOnClickListener(this);
		v.findViewById(R.id.ln).setOnClickListener(this);
		v.findViewById(R.id.log).setOnClickListener(this);
		v.findViewById(R.id.sqrt).setOnClickListener(this);
		v.findViewById(R.id.power).setOnClickListener(this);    

		// Buttons: Memory functions
		v.findViewById(R.id.mplus).setOnClickListener(this);
		v.findViewById(R.id.mminus).setOnClickListener(this);
		v.findViewById(R.id.memory_clear).setOnClickListener(this);
		v.findViewById(R.id.memory_recall).setOnClickListener(this);

		// If portrait mode...
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			// Buttons: second set of memory functions
			v.findViewById(R.id.mplus_2).setOnClickListener(this);
			// The second set of memory keys is wired only in portrait; keyToToken maps both sets
			// to the same four tokens.
			v.findViewById(R.id.mminus_2).setOnClickListener(this);
			v.findViewById(R.id.memory_recall_2).setOnClickListener(this);
			v.findViewById(R.id.memory_clear_2).setOnClickListener(this);
		}

		// Both label sets are drawn from angleMode and inverseMode; onClick redraws them after
		// each switch.
		updateAngleLabel();
		updateFunctionLabels();

		// Set the "2nd" label and the decimal separator
		((Button)v.findViewById(R.id.fn_mode_switch)).setText(toHtml("2<sup><small>nd</small></sup>")); 
		// Format "0" takes the decimal separator of the default locale, while the en-IN and US
		// formats both use '.'.
		switch(settingsPrefs.getString("format", "0")){
		case "0": decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator(); break;
		case "1": case "2": decimalSeparator = '.'; break;
		}
		((Button) v.findViewById(R.id.dot)).setText(String.valueOf(decimalSeparator)); 

		// Set the timer to clear the Ans label after some time...
		new Handler().postDelayed(new Runnable(){
			// Three seconds after the view is created the Ans label is blanked; onClick writes
			// "Ans = …" into it again on the first key after a result.
			@Override public void run(){  ansLabel.setText(""); }
		}, 3000);

		// Working with the screen/display

		display.post(new Runnable(){
			@Override
			public void run() { 
				// Deferred with post so that it runs after the display has been laid out. Before
				// layout its height and width are zero, which would set a zero text size.
				fitDisplayText(); 
			}
		});

		// On long press of the screen, pop up a Copy-Paste dialog
		View.OnLongClickListener copyPasteListener = new View.OnLongClickListener() { 
			@Override
			public boolean onLongClick(View v) { 
				// Returning true consumes the long press, so the tap listener that opens the
				// history does not also fire.
				showCopyPasteDialog(); 
				return true; 
			} 
		};

		display.setOnLongClickListener(copyPasteListener); 
		display.setTextIsSelectable(false);

		// On click of the screen, start the History Viewer
		View.OnClickListener historyOpener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				openHistory();
			}
		};

		// Tapping either the display or the Ans label opens the history screen.
		display.setOnClickListener(historyOpener);
		ansLabel.setOnClickListener(historyOpener); 
	}

	/* Methods for brackets / parentheses checking and inserting --- START */

	// This will return the HTML formatted string of the expression; open parentheses are closed, highlighted if requested
	private String buildExpression(boolean highlight){
		// Works on a copy, so the current token, the closing brackets and the superscript markers
		// added below never reach tokens. The steps run in this order: append currentToken, close
		// brackets, rewrite each ^ and b into "<o>"/"<c>" markers, format each token, then pass
		// the joined text through formatHtml.
		LinkedList linkedListCopy = new LinkedList(); 

		for(int i = 0; i < tokens.size(); i++) 
			linkedListCopy.offer((String) tokens.get(i)); // create a copy of current input

		if(currentToken != null){ // append current token if it exists
			// Operators are padded the same way onClick pads them when moving them into tokens,
			// but a '-' typed as a sign (lastKey 'u') stays bare so that tokenType reads it as
			// 'u'.
			if(currentToken.equals("\u00D7") || currentToken.equals("\u00F7") || currentToken.equals("+") || (currentToken.equals("-") && lastKey != 'u'))
				linkedListCopy.offer(" " + currentToken + " ");
			else 
				linkedListCopy.offer(currentToken);
		}

		// The count includes the current token, so a pending "(" is closed as well; "sin(" gets
		// one closer.
		int bracketsNotClosed = 0;

		for(int i = 0; i < linkedListCopy.size(); i++) { // Does the parentheses need to be closed?
			if(((String) linkedListCopy.get(i)).equals("(")) bracketsNotClosed++;
			else if(((String) linkedListCopy.get(i)).equals(")")) bracketsNotClosed--;
		}

		if(highlight){ // decide between highlighted or non-highlighted parentheses
			// "]" is a closer used only for display: tokenType treats it as ')', and formatHtml
			// turns it into a highlighted ')' to show what '=' will add.
			for(int i = 0; i < bracketsNotClosed; i++) linkedListCopy.offer("]");
		}
		else{
			for(int i = 0; i < bracketsNotClosed; i++) linkedListCopy.offer(")");
		}

		int i, subIndex, copyIndex, closeBri;
		boolean scanning;

		while(true){ // convert each ^ and b into <o> <c> (superscript) markers
			i = findOperatorIndex(linkedListCopy); // find operator index
			if(i == -1) break; // stop processing if there are no indices available

			// subIndex is the first token of the exponent or root index, and the scan below moves
			// copyIndex past its end.
			subIndex = i + 1;
			copyIndex = subIndex;

			// find the end of the exponent
			do
			{
				scanning = false;

				// The exponent is one operand: a bracket group, a constant, a function with its
				// brackets, a run of number tokens, or any of these after a sign. A following ^ or
				// b extends it, so in 2^3^2 the first exponent covers 3^2, and the next pass nests
				// a second superscript inside it.
				switch(tokenType((String)linkedListCopy.get(copyIndex))) {

				// Walks to the token after the matching closer. The closers appended above balance
				// every open bracket, so the walk ends inside the list.
				case '(':
					closeBri = 0;
					do{
						if(tokenType((String)linkedListCopy.get(copyIndex)) == '(') closeBri++;
						if(tokenType((String)linkedListCopy.get(copyIndex)) == ')') closeBri--;
						copyIndex++;
					}while(closeBri > 0);
					break;

				case 'c':  
					copyIndex++; 
					break;

				// Skips the function name, then its bracket group the same way as the '(' case;
				// the function keys always put "(" right after the name.
				case 'f':  
					copyIndex++;

					closeBri = 0;
					do{
						if(tokenType((String)linkedListCopy.get(copyIndex)) == '(') closeBri++;
						if(tokenType((String)linkedListCopy.get(copyIndex)) == ')') closeBri--;
						copyIndex++;
					}while(closeBri > 0);
					break;

				// Takes a number together with the following sign, E, number and ! tokens, so an
				// exponent such as 2E-3 or 5! stays whole.
				case 'n':  
					while(copyIndex < linkedListCopy.size() && (tokenType((String)linkedListCopy.get(copyIndex)) == 'n' || tokenType((String)linkedListCopy.get(copyIndex)) == 'u'||
							tokenType((String)linkedListCopy.get(copyIndex)) == 'E' || tokenType((String)linkedListCopy.get(copyIndex)) == 'r' ) ) copyIndex++; 
					break;

				// A sign is not an operand on its own. After stepping over it, continue jumps to
				// the loop test, which is now true, and the token after the sign is scanned. A
				// sign at the very end closes the exponent there.
				case 'u':  
					copyIndex++;
					if(copyIndex != linkedListCopy.size()){ // a unary minus: keep scanning its operand
						scanning = true;
						continue;
					}
					break;
				}

				// make sure that index is valid
				if(copyIndex >= linkedListCopy.size()) copyIndex = linkedListCopy.size(); 
				// keep looping if another ^ or b follows
				else if(((String)linkedListCopy.get(copyIndex)).equals("^") || ((String)linkedListCopy.get(copyIndex)).equals("b")){
					// Another ^ or b right after the exponent is folded into it, and scanning
					// restarts at the token after it.
					copyIndex++;
					scanning = true;
				}
			}
			while(scanning);

			// A power leaves the base in place and wraps the exponent: 2 ^ 3 becomes 2 "<o>" 3
			// "<c>", drawn as 2 with a superscript 3.
			if(((String)linkedListCopy.get(i)).equals("^")){

				// remove and add at the same index keep the list length, so copyIndex still points
				// just past the exponent, where the closing marker belongs.
				linkedListCopy.remove(i);
				linkedListCopy.add(i, "<o>");		
				linkedListCopy.add(copyIndex, "<c>");

			}
			else{	// case of b = reciprocal power: the root index is moved in front of the base

				// f is the number of root-index tokens; j starts at the token just before the b
				// and is moved back to the first token of the base.
				int f = copyIndex - subIndex, j = i-1;

				// find the start of the base
				if(tokenType((String)linkedListCopy.get(j)) == 'r'){
					// A factorial base reaches back over the number and sign tokens before it.
					for(; j > 0 ; j--)
						if(tokenType((String)linkedListCopy.get(j-1)) != 'n' && tokenType((String)linkedListCopy.get(j-1)) != 'u') break;
				} 
				else if(tokenType((String)linkedListCopy.get(j)) == 'n'){
					// A number base reaches back over numbers, signs and E tokens, so in 2E3 b 2
					// the whole 2E3 is the base.
					for(; j > 0 ; j--)
						if(tokenType((String)linkedListCopy.get(j-1)) != 'n' && tokenType((String)linkedListCopy.get(j-1)) != 'u' && tokenType((String)linkedListCopy.get(j-1)) != 'E') break;
				}
				else if(tokenType((String)linkedListCopy.get(j)) == 'c'){
					// A constant base reaches back over constants and signs.
					for(; j > 0 ; j--)
						if(tokenType((String)linkedListCopy.get(j-1)) != 'c' && tokenType((String)linkedListCopy.get(j-1)) != 'u') break;
				} 
				else if(tokenType((String)linkedListCopy.get(j)) == ')'){
					// A bracketed base reaches back to its matching open bracket, then also takes
					// a function name and a sign directly before it; in -sin(30) b 3 the index
					// moves in front of the minus.
					closeBri = 0;
					while(true){
						if(tokenType((String)linkedListCopy.get(j)) == '(') closeBri--;
						if(tokenType((String)linkedListCopy.get(j)) == ')') closeBri++;
						if(closeBri <= 0){
							if(j > 0 && tokenType((String)linkedListCopy.get(j-1)) == 'f') j--;
							if(j > 0 && tokenType((String)linkedListCopy.get(j-1)) == 'u') j--;
							break;
						}
						j--;
					}
				}

				// Keeps add(j, …) below from getting a negative index.
				if(j < 0) j = 0;// check for validity....

				LinkedList ansList = new LinkedList();

				// Cuts the f index tokens out; each remove at subIndex shifts the next index token
				// into that place.
				for(int k = 0; k < f; k++)
					ansList.offer((String) linkedListCopy.remove(subIndex)); // cut out the root index

				linkedListCopy.remove(i); // remove the b

				// Every insert goes at j, so they are made in reverse order: the √, then the
				// closing marker, then the index tokens from last to first, then the opening
				// marker. For 8 b 3 the copy goes from [8, b, 3] to ["<o>", 3, "<c>", √, 8], a
				// superscript 3 in front of √8.
				linkedListCopy.add(j, "\u221a");
				linkedListCopy.add(j, "<c>");

				for(int k = ansList.size()-1; k >= 0; k--)
					linkedListCopy.add(j, (String)ansList.get(k));

				linkedListCopy.add(j, "<o>");					
			}
		}

		String htmlString = "";

		// Each token is formatted together with its position, which formatToken needs in order to
		// treat a leading result differently.
		for (i = 0; i < linkedListCopy.size(); i++) htmlString += formatToken((String)linkedListCopy.get(i), i); // format all elements of linkedListCopy

		// With no tokens and no current token the display shows 0.
		if(htmlString.equals("")) return "0";

		// trim removes the padding around a leading or trailing operator before formatHtml
		// rewrites names and markers.
		return formatHtml(htmlString.trim()); 
	}

	// Called when an invalid expression is evaluated: removes the tokens added for evaluation,
	// stores the expression text and sets the result text to the message
	private void showError(String msg, int parenthesesToRemove){
		// parenthesesToRemove is the number of closers evaluate appended; they come off first,
		// which leaves the current token last, where the next steps expect it.
		for(int i = 0; i<parenthesesToRemove; i++)
			tokens.pollLast(); // remove the closing parentheses added for evaluation
		savedTokens = (LinkedList)tokens.clone(); // a repeated '=' evaluates the failed expression again
		// This runs after the copy, so savedTokens keeps the current token while tokens loses it,
		// and buildExpression adds it back from currentToken.
		if(currentToken != null) tokens.pollLast(); // remove the current token

		// false draws plain ')' closers, so the stored expression shows the brackets that evaluate
		// closed.
		expressionText = buildExpression(false);

		resultText = msg;      
	}

	// Find the index of the first ^ or b
	private int findOperatorIndex(LinkedList linkedListCopy){
		// ^ and b are searched separately and the lower index wins; for 2 b 3 ^ 2 the b at index 1
		// is handled first.
		int i = linkedListCopy.indexOf("^"), j = linkedListCopy.indexOf("b");

		if(i == -1 && j == -1) return -1;
		else if(i == -1 || (j != -1 && i > j) ) return j;
		else return i;
	}

	/* Methods for brackets / parentheses checking and inserting --- END */

	private char tokenType(String token) {
		// Classifies a token with the same letters that lastKey uses, which lets clear_entry
		// assign the result straight to lastKey. Only exact strings match: a padded " - " is 'o'
		// and a bare "-" is 'u', a lone "E" is 'E' while a result such as "1.0E-5" is a number,
		// and "_", "Infinity", "NaN" and percentages all fall to 'n'. null, which peeks on an
		// empty list return, and the display markers give 'x'.
		if(token == null) return 'x';
		else if(token.equals(")") || token.equals("]") ) return ')';
		else if(token.equals("(") ) return '(';
		else if(token.equals("E") ) return 'E';
		else if(token.equals("!")) return 'r';
		else if(token.equals("^")) return 'p';
		else if(token.equals("b")) return 'b';

		else if(token.equals("-")) return 'u'; // unary minus
		else if(token.equals(" + ") || token.equals(" - ") ||
				token.equals(" × ") || token.equals(" ÷ ")) return 'o'; // operator +-x/

		else if(token.equals("sin") || token.equals("cos") || token.equals("tan")
				|| token.equals("arcsin") || token.equals("arccos") || token.equals("arctan")
				|| token.equals("sqrt") || token.equals("log") || token.equals("ln")) return 'f'; // function
		else if(token.equals("Ans") || token.equals("π") || token.equals("\u212F")) return 'c'; // constant stuff
		else if(token.equals("<o>") || token.equals("<c>")) return 'x';
		else if(token.equals("√")) return 'x';
		else return 'n'; // numbers, including percentages
	}

	// return true if the operator on top of the stack has to be output before the token is pushed
	private boolean precedes(String token, String top){
		// Returns whether top must leave the stack before token is pushed, which sets precedence
		// and grouping. + and - pop any operator, × and ÷ pop all but + and -, ^, b and the sign
		// pop only !, and ! pops nothing. So 2 + 3 × 4 keeps + waiting and gives 14, 8 ÷ 2 × 4
		// pops ÷ first and gives 16, 2^3^2 keeps the first ^ and gives 512, and -2^2 keeps the
		// sign under ^ and gives -4.
		switch(token){
		case "!":
			return false;

		case "-":
		case "^":
		case "b":
			return top.equals("!");

		case " × ":
		case " ÷ ": 
			return top.equals("-") || top.equals(" ÷ ") || top.equals(" × ") ||
					top.equals("^") || top.equals("b") || top.equals("!");

		case " + ":
		case " - ":
		default: 
			return true;
		}
	}

	/* Listeners START */

	@Override
	public void onClick(View v) {

		// An id not in keyToToken gives "", which matches no case below, so such a press only
		// plays the feedback and refits the display.
		String key = keyToToken(v.getId());// find out which key was pressed

		// Settings are read on every press, so sound and vibration changes apply without
		// recreating the fragment.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// key sound
		if(sharedPref.getBoolean("sound", false) && (v instanceof Button || v instanceof ImageButton)){
			// Sound is off unless enabled; audioManager stays null until onResume has run.
			if(audioManager != null){
				audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
			}
		}

		// vibrate
		if(sharedPref.getBoolean("vibration", true) && (v instanceof Button || v instanceof ImageButton)){
			// Vibration is on unless disabled. API 29 and later use the predefined click effect,
			// API 26 to 28 a 50 ms one-shot, and older versions the plain 50 ms call.
			if(vibrator != null && vibrator.hasVibrator()){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
				}
				else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
				}
				else{
					vibrator.vibrate(50);
				}
			}
		}

		// If the last answer is still being displayed and another key is pressed, then show the usual "Ans = xxx" text
		if(lastKey == '=' && !key.equals("=")) ansLabel.setText("Ans = " + formatter.format(ans));

		// Most key cases first move the pending currentToken into tokens in the form its lastKey
		// needs, padded if it is an operator and followed by an inserted " × " after a finished
		// operand. They then store the new token and lastKey and redraw with
		// buildExpression(true). States with no branch in those switches leave currentToken to be
		// overwritten, which is how a "_" slot or a shown result gets discarded.
		switch(key) {

		case "\u03C0": case "\u212F": case "Ans":  // The pre-defined constants: π, ℯ, Ans

			// After E only digits and a sign are accepted, so constants are ignored there.
			if(lastKey != 'E'){
				// After empty input, a result or a power or root slot nothing is kept: π after a
				// result starts a new expression, and π in an exponent slot replaces the "_".
				switch(lastKey) {
				case '(': case 'u': case 'n': case 'r':
					tokens.offer(currentToken);
					break;
				case 'o': tokens.offer(" " + currentToken + " "); break;
				// After a bracket or another constant the multiplication is written here; after a
				// number or a factorial, evaluate inserts it when it sees a constant follow.
				case ')': case 'c':
					tokens.offer(currentToken);
					tokens.offer(" × "); 
					break;
				}

				currentToken = key;
				lastKey = 'c';
				display.setText(toHtml(buildExpression(true)));
			}
			break;

		case "(":

			switch(lastKey) { // type of last key
			// Nothing is kept after empty input, a power or root slot, E or a result; in the E
			// case the bracket itself is refused just below.
			case 'x':
			case 'p': case 'b':
			case 'E':
			case '=': break;
			case 'o': tokens.offer(" " + currentToken + " ");  break;
			// A number, bracket, constant, factorial or sign before "(" goes into tokens
			// unchanged; evaluate supplies the multiplication for 2(3) or (1)(2).
			default: tokens.offer(currentToken);
			}

			if(lastKey != 'E') {
				currentToken = "(";
				openParens++;
				lastKey = '(';
			}
			display.setText(toHtml(buildExpression(true)));
			break;

		case ")": 

			// A bracket can close only after an operand, never after an operator, a sign or "(",
			// so "()" cannot be typed.
			if(lastKey == 'n' || lastKey == ')' || lastKey == 'c' || lastKey == 'r') {
				if(openParens > 0){ // only close the parentheses if they are open
					tokens.offer(currentToken);
					currentToken = ")";
					openParens--;
					lastKey = ')';
				}
				display.setText(toHtml(buildExpression(true)));
			}
			break;

		case ".":

			if(lastKey == 'n') { // cannot have numbers like 1.2.34
				if(!currentToken.contains(key)) {
					// A separator is refused while the exponent after E is typed, with or without
					// its sign, so 2E3.5 cannot arise.
					if(tokenType((String)tokens.peekLast()) == 'u') {
						if(tokens.size() < 2 || tokenType((String)tokens.get(tokens.size()-2)) != 'E')
							currentToken += key;
					}
					else if(tokenType((String)tokens.peekLast()) != 'E')
						currentToken += key;
				}
			}
			else if(lastKey != 'E') {
				// With no number in progress the separator starts "0.", and the pending token is
				// handled the same way as for a new digit.
				switch(lastKey) { 
				case '(': case 'u': tokens.offer(currentToken); break;
				case ')': case 'c': case 'r':
					tokens.offer(currentToken);
					tokens.offer(" × ");
					break;
				case 'o': tokens.offer(" " + currentToken + " ");
				}
				currentToken = "0" + key;
				lastKey = 'n';
			}
			display.setText(toHtml(buildExpression(true)));
			break;

		case "0":

			// A number that is exactly "0" takes no more zeros, so pressing 0 three times still
			// shows 0.
			if(lastKey == 'n') {
				if(!currentToken.equals("0")) {
					currentToken += key;
					lastKey = 'n';
				}
			}
			else if(lastKey != 'E') {
				// Outside a number 0 starts a new one; after E it is ignored, so an exponent
				// cannot begin with 0.
				switch(lastKey) {
				case '(': case 'u': tokens.offer(currentToken); break;
				case 'o': tokens.offer(" " + currentToken + " "); break;
				case ')': case 'c': case 'r':
					tokens.offer(currentToken);
					tokens.offer(" × ");
					break;
				}
				currentToken = key;
				lastKey = 'n';
			}
			display.setText(toHtml(buildExpression(true)));
			break;

		case "1": case "2": case "3": case "4": case "5": case "6": case "7": case "8": case "9":

			// Digits after "(", a sign or E move that token into tokens; a shown result, an empty
			// slot or empty input is replaced by the digit.
			if(lastKey == 'n') currentToken += key;
			else {
				switch(lastKey) {
				case '(': case 'u': case 'E': tokens.offer(currentToken); break;
				case 'o': tokens.offer(" " + currentToken + " "); break;
				case ')': case 'c': case 'r':
					tokens.offer(currentToken);
					tokens.offer(" × ");
					break;
				}
				currentToken = key;
			}
			lastKey = 'n';
			display.setText(toHtml(buildExpression(true)));
			break;

		case "00": case "000":

			// Double and triple zero only extend a number already being typed that is not a lone
			// "0"; anywhere else they do nothing.
			if(lastKey == 'n' && !currentToken.equals("0")) {
				currentToken += key;
				lastKey = 'n';
			}
			display.setText(toHtml(buildExpression(true)));
			break;

		case "E":

			// E needs either a number that is not already an exponent, so 2E3E4 is refused, or a
			// shown result, whose value then becomes the mantissa.
			if((lastKey == 'n' && !typingExponent()) || (lastKey == '=' && currentToken != null)) {
				// The result text becomes the first token, and keepRawInput false makes
				// formatToken show it through formatter.format.
				if(lastKey == '=') keepRawInput = false;
				tokens.offer(currentToken);
				currentToken = "E";
				lastKey = 'E';
				display.setText(toHtml(buildExpression(true)));
			}
			break;

		case "+": case "\u00F7": case "\u00D7":

			// An operator on empty input is applied to 0, so + then 5 gives 0 + 5.
			if(lastKey == 'x') {
				tokens.offer("0");
				currentToken = key;
			}
			else if(lastKey == 'n' || lastKey == ')' || lastKey == 'c' || lastKey == 'r' || (lastKey== '=' && currentToken != null)) {
				// A shown result continues the expression as its left operand.
				if(lastKey == '=') keepRawInput = false;
				tokens.offer(currentToken);
				currentToken = key;
			}
			else if(lastKey == 'o') { // replace the previous operator
				currentToken = key; 
			}

			// This reference comparison is true only when a branch above stored this operator.
			// After "(", a sign, E or an empty slot nothing was stored, so lastKey keeps its value
			// and the press has no effect.
			if(currentToken == key) lastKey = 'o';

			display.setText(toHtml(buildExpression(true)));
			break;

		case "-":

			// take care of negative sign when it appears at the start or after ^ or b
			if(lastKey == 'x' || lastKey == 'p' || lastKey == 'b') {
				// A sign may replace an empty power or root slot, so 2^-3 can be typed; the block
				// below then matches no branch for 'u'.
				currentToken = key;
				lastKey = 'u';
			}

			if(lastKey != '(' && lastKey != 'E'){ // detect the case of minus after open brac

				// After an operand or a shown result the minus is binary.
				if(lastKey == 'n' || lastKey == ')' || lastKey == 'c' || lastKey == 'r' || (lastKey== '=' && currentToken != null)) {
					if(lastKey == '=') keepRawInput = false;
					tokens.offer(currentToken);
					currentToken = key;
					lastKey = 'o';
				}
				else if(lastKey == 'o') { // minus after an operator is a unary minus
					// A minus right after ×, ÷, + or - moves that operator into tokens and starts
					// a sign, so 2 × -3 stores " × " and then "-". A minus right after a sign
					// matches no branch and is ignored.
					tokens.offer(" " + currentToken + " ");
					lastKey = 'u';
					currentToken = key; 
				}
			}
			else{
				// After "(" or E the minus is a sign; the E case is what allows negative exponents
				// such as 2E-3.
				tokens.offer(currentToken);
				currentToken = key;
				lastKey = 'u';
			}

			display.setText(toHtml(buildExpression(true)));
			break;

		case "=":

			equalsPressed = true;

			// On empty input '=' does nothing.
			switch(lastKey){
			case 'x': break;

			case '=': // re-calculate the last expression
				boolean evaluated;

				// Replays the expression from the last '='. savedTokens already contains what was
				// the current token, so currentToken is cleared to stop evaluate from appending it
				// twice. Ans is read at evaluation time, so repeating = on Ans × 2 with Ans 3
				// gives 6, then 12.
				tokens = (LinkedList)savedTokens.clone(); // restore input 
				currentToken = null;
				evaluated = evaluate(); // evaluate the expression
				saveToHistory(evaluated);

				// An integer result is written without a fraction, so 6.0 becomes "6" and 1e20
				// becomes a 21-digit string. Infinity also passes the floor test and prints as
				// "Infinity", while NaN fails it and gives "NaN"; clear_entry checks for these
				// strings.
				if(evaluated) currentToken = ans == Math.floor(ans) ?  String.format(Locale.US, "%.0f", ans) : String.valueOf(ans);
				else currentToken = null;

				// The result now exists only in currentToken with lastKey '=', so a following
				// operator or function continues from it while a digit replaces it.
				tokens.clear();
				openParens = 0;
				// The Ans label shows the evaluated expression and the display shows the result or
				// the error.
				ansLabel.setText(toHtml(expressionText + " = ")); 
				display.setText(resultText);
				break;

			default:

				evaluated = evaluate(); // evaluate the expression
				saveToHistory(evaluated);

				if(evaluated) currentToken = ans == Math.floor(ans) ?  String.format(Locale.US, "%.0f", ans) : String.valueOf(ans);
				else currentToken = null;
				// lastKey becomes '=' even after an error; currentToken is then null, and every
				// key that reuses a result checks for that.
				lastKey = '=';

				tokens.clear();
				openParens = 0; 

				ansLabel.setText(toHtml(expressionText + " = "));
				display.setText(resultText);
				break;

			}
			break;

		case "sin": case "cos": case "tan": case "arcsin": case "arccos": case "arctan": 
		case "sqrt": case "log": case "ln":

			// Function keys are refused after E.
			if(lastKey != 'E'){
				switch(lastKey) {
				// A constant before a function gets an explicit ×; after a number, bracket or
				// factorial, evaluate inserts it.
				case 'c':
					tokens.offer(currentToken);
					tokens.offer(" × ");
					break;
				case 'o': tokens.offer(" " + currentToken + " ");  break;
				// Nothing is kept after empty input, a power or root slot or a result, so sin
				// pressed after 5 = starts "sin(" afresh.
				case 'x': case 'p': case 'b':
				case '=': break;
				default:
					tokens.offer(currentToken);
				}

				// The function name goes into tokens at once and its "(" becomes the current
				// token, counted in openParens like a typed bracket. buildExpression, evaluate and
				// clear_entry all rely on "(" coming right after the name.
				tokens.offer(key);
				currentToken = "(";
				openParens++;
				lastKey = '(';
			}

			display.setText(toHtml(buildExpression(true)));
			break;

			// x^2
		case "squared":

			// x² needs a finished operand or a shown result.
			if(lastKey == 'n' || lastKey == 'c' || lastKey == ')' || lastKey == 'r' || (lastKey == '=' && currentToken != null) ){
				if(lastKey == '=') keepRawInput = false;
				tokens.offer(currentToken); 
				tokens.offer("^");
				// The exponent 2 is complete, so lastKey ')' makes a following digit start a new
				// factor instead of extending the exponent.
				currentToken = "2";
				lastKey = ')';

				display.setText(toHtml(buildExpression(true)));
			}
			break;

			// y-th root
		case "pow_inv":
			if(lastKey == 'n' || lastKey == 'c' || lastKey == ')' || lastKey == 'r' || (lastKey == '=' && currentToken != null) ){
				if(lastKey == '=') keepRawInput = false;
				tokens.offer(currentToken); 
				// Root input is stored as base, then b, then the index in the "_" slot.
				// buildExpression later moves the index in front as a small superscript before √,
				// and evaluate computes base^(1/index).
				tokens.offer("b"); 
				currentToken = "_"; // placeholder for the root index
				lastKey = 'b';

				display.setText(toHtml(buildExpression(true)));
			}
			break;

		case "pow":

			if(lastKey == 'n' || lastKey == 'c' || lastKey == ')' || lastKey == 'r' || (lastKey == '=' && currentToken != null) ){
				if(lastKey == '=') keepRawInput = false;
				tokens.offer(currentToken); 

				// The "_" slot makes buildExpression draw a highlighted empty box, and makes
				// evaluate report Error if = is pressed before an exponent is typed.
				tokens.offer("^"); 
				currentToken = "_"; // placeholder for the exponent
				lastKey = 'p';

				display.setText(toHtml(buildExpression(true)));
			}
			break;

		case "pow_10":

			// 10^x writes the base 10 itself, adds an explicit × after any operand, and leaves the
			// exponent slot open.
			if(lastKey != 'E'){
				switch(lastKey){
				case '(':  case 'u':
					tokens.offer(currentToken);
					break;
				case 'o': tokens.offer(" " + currentToken + " ");  break;
				case 'n': case ')': case 'c': case 'r':
					tokens.offer(currentToken); 
					tokens.offer(" × ");
					break;
				// A shown result feeds in only when there is one; after an error nothing is kept.
				case '=': 
					if(currentToken != null){
						keepRawInput = false;
						tokens.offer(currentToken); 
						tokens.offer(" × ");
					}
				}

				tokens.offer("10");
				tokens.offer("^");
				currentToken = "_"; // placeholder for the exponent
				lastKey = 'p';
			}

			display.setText(toHtml(buildExpression(true)));

			break;

		case "pow_e":

			// e^x mirrors 10^x but writes ℯ. After a factorial no × is written here, because
			// evaluate inserts one when ℯ follows !; a shown result is dropped.
			if(lastKey != 'E'){
				switch(lastKey){
				case '(':  case 'u': case 'r':
					tokens.offer(currentToken);
					break;
				case 'o': tokens.offer(" " + currentToken + " ");  break;
				case 'n': case ')': case 'c':
					tokens.offer(currentToken); 
					tokens.offer(" × ");
					break;
				}

				tokens.offer("\u212F");
				tokens.offer("^");
				currentToken = "_"; // placeholder for the exponent
				lastKey = 'p';
			}

			display.setText(toHtml(buildExpression(true)));

			break;

		case "%":

			// Percent ends the operand with lastKey ')'. On empty input, after "(" or after an
			// operator it stands for "0%"; on a number or a result it appends %. evaluate later
			// turns it into a fraction or a growth factor.
			switch(lastKey){

			// The "(" moves into tokens and the case falls through to the empty-input branch to
			// start "0%".
			case '(': tokens.offer(currentToken);
			case 'x':
				currentToken = "0%";
				lastKey = ')'; 
				break;

			case 'o':  
				tokens.offer(" " + currentToken + " ");
				currentToken = "0%";
				lastKey = ')'; 
				break;

			// After an error (null result) nothing happens; a shown result falls into the number
			// case and gets % appended.
			case '=':
				if(currentToken == null) break;
				keepRawInput = false;
			case 'n':  
				if(!typingExponent())
					currentToken += key;
				lastKey = ')'; 
			}
			display.setText(toHtml(buildExpression(true)));
			break;


		case "random":

			if(lastKey != 'E'){
				switch(lastKey){
				case '(':  case 'u':
					tokens.offer(currentToken);
					break;
				case ')': case 'c': case 'r': case 'n':
					tokens.offer(currentToken); 
					tokens.offer(" × ");
					break;
				case 'o': tokens.offer(" " + currentToken + " ");  break;
				}

				// 10e6 is 1e7, so scaling, rounding and dividing back keeps 7 decimals: 0.12345678
				// becomes 1234567.8, rounds to 1234568 and ends as 0.1234568.
				currentToken =  String.valueOf((Math.round(Math.random()*10e6))/10e6); // round to 7 decimals
				// A random value is a finished operand that digits cannot extend.
				lastKey = ')';
			}

			display.setText(toHtml(buildExpression(true)));

			break;


		case "!":

			// Factorial takes only an integer literal. A number with a point or an exponent is
			// refused, because evaluate takes its operand as an int (above 170, ∞).
			if(lastKey == 'n' || (lastKey == '=' && currentToken != null) ){
				// A shown result that is not an integer contains '.' and is refused in the same
				// way.
				if(currentToken.contains(".") || typingExponent()) break;
				if(lastKey == '=') keepRawInput = false;
				tokens.offer(currentToken);
				currentToken = key;
				lastKey = 'r';
				display.setText(toHtml(buildExpression(true)));
			}
			break;

		// Clearing works in two stages. The first press empties the input but keeps Ans and shows
		// it; a press on input that is already empty also resets Ans to 0 and blanks the label.
		case "clear_all":
			keepRawInput = true;
			currentToken = null; // throw away current input
			tokens.clear(); // clear other stuff inputted so far
			openParens = 0;

			if(lastKey == 'x'){
				ansLabel.setText(""); 
				ans = 0; // reset Ans
			}
			else ansLabel.setText("Ans = " + formatter.format(ans));

			lastKey = 'x';

			display.setText(toHtml(buildExpression(true)));
			break;


		case "clear_entry":

			// Backspace works on currentToken first. When that is used up, it pulls the previous
			// token back out of tokens and recomputes lastKey with tokenType.
			switch(lastKey) {
			case 'n':
				// t finds an E inside a number such as the result "1.0E-5". Such a number, or one
				// of a single character, is removed whole, because cutting its last character
				// could leave text Double.valueOf cannot parse.
				int t = currentToken.indexOf('E');

				if(currentToken.length() > 1 && t == -1){

					// Infinity and NaN results are removed whole.
					if(currentToken.equals("Infinity") || currentToken.equals("-Infinity") || currentToken.equals("NaN")){
						currentToken = (String)tokens.pollLast();
						if(currentToken == null) lastKey = 'x';
					}
					else{ // delete the last digit
						currentToken = currentToken.substring(0, currentToken.length() - 1);
						// a lone minus left over is a sign, not a number
						lastKey = currentToken.equals("-") ? 'u' : 'n';
					}
				}
				else{ 
					// delete the complete item

					currentToken = (String)tokens.pollLast();
					// With nothing left the input is empty again.
					if(currentToken == null) lastKey = 'x';
					else{
						// tokenType returns the same letters as lastKey, so the type of the
						// restored token becomes lastKey directly.
						lastKey = tokenType(currentToken);

						// Operators are padded in tokens but bare in currentToken.
						if(lastKey == 'o') currentToken = currentToken.trim();

						if(lastKey == 'p' || lastKey == 'b'){ // the '^' or 'b' goes together with the token before it
							// Deleting the single-digit exponent of 2^3 therefore removes the ^ as
							// well and leaves 2 being typed.
							currentToken = (String)tokens.pollLast();
							if(currentToken == null) lastKey = 'x';
							else lastKey = tokenType(currentToken);
						}

					}

				}
				break;

			case 'x': break;

			// Every other state removes currentToken as one item.
			default:

				// openParens must equal the brackets still open: removing ')' adds one back and
				// removing '(' takes one away.
				if(")".equals(currentToken)) openParens++;
				if(lastKey == '(') openParens--;

				// After a result tokens is empty, so backspace clears the result and the input
				// becomes empty.
				currentToken = (String)tokens.pollLast();
				if(currentToken == null) lastKey = 'x';
				else{
					lastKey = tokenType(currentToken);

					if(lastKey == 'o') currentToken = currentToken.trim();

					if(lastKey == 'f'){ // here two tokens go - the f and the (

						// When the removed "(" belonged to sin or another function, the name goes
						// with it.
						currentToken = (String)tokens.pollLast();
						if(currentToken == null) lastKey = 'x';
						else{
							lastKey = tokenType(currentToken);

							if(lastKey == 'o') currentToken = currentToken.trim();
						}
					}

					if(lastKey == 'p' || lastKey == 'b'){ // the '^' or 'b' goes together with the token before it
						currentToken = (String)tokens.pollLast();
						if(currentToken == null) lastKey = 'x';
						else lastKey = tokenType(currentToken);
					}

					if(lastKey == 'n') { // a percentage behaves like a closed item

						if(currentToken.charAt(currentToken.length()-1) == '%')
							lastKey = ')';

					}
				}
			}
			display.setText(toHtml(buildExpression(true))); 
			break;

		case "switch_am": 

			// The angle mode only changes how evaluate treats trigonometric arguments and results;
			// the typed input stays the same.
			if(angleMode == 'd')	angleMode = 'r';
			else angleMode = 'd'; 

			updateAngleLabel();

			break;

		case "switch_fn":

			// Inverse mode changes what keyToToken returns for seven keys, and
			// updateFunctionLabels relabels the same seven.
			if(inverseMode == 'y') inverseMode = 'n';
			else inverseMode = 'y'; 

			updateFunctionLabels();

			break;

			// Memory functions MC MR M+ M-
		case "m_clear":  
			memory = 0;
			Toast.makeText(getActivity(), "Memory set to 0", Toast.LENGTH_SHORT).show();
			// In the standard portrait layout the second recall button is recoloured, in every
			// other case the first.
			if(!scientificMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				((Button)getActivity().findViewById(R.id.memory_recall_2)).setTextColor(Color.parseColor(colorTheme.inactiveColor()));
			else ((Button)getActivity().findViewById(R.id.memory_recall)).setTextColor(Color.parseColor(colorTheme.inactiveColor()));
			break;

		case "m_recall":

			// Recall moves the pending token into tokens the same way as a digit would, but a
			// number being typed, a result, an empty slot or empty input is replaced rather than
			// kept.
			switch(lastKey){
			case 'x': 
				break;  
			case '(':  case 'u': case 'E':
				tokens.offer(currentToken);
				break;
			case ')':  case 'c': case 'r':
				tokens.offer(currentToken); 
				tokens.offer(" × ");
				break;
			case 'n':  
				break;
			case 'o': tokens.offer(" " + currentToken + " ");  break;
			default:
				break;
			}

			currentToken = formatter.toRawNumber(formatter.format(memory));
			// lastKey 'c' makes the recalled number a finished operand: a following digit adds ×
			// and a new number, and M+ or M- reads it back with Double.valueOf.
			lastKey = 'c';

			display.setText(toHtml(buildExpression(true)));
			break; 

		case "m_plus":

			// M+ takes the operand on screen: a constant or recalled value, the number being
			// typed, or the last result; in other states memory stays the same.
			if(lastKey == 'c'){
				double prev = memory;

				// A constant adds its value; a recalled memory value is read as a number.
				if(currentToken.equals("Ans")) memory = ans + prev;
				else if(currentToken.equals("π")) memory = Math.PI + prev;
				else if(currentToken.equals("\u212F")) memory = Math.E + prev;
				else memory = Double.valueOf(currentToken) + prev;

				// A sum smaller than 1024 ulps of the previous memory counts as cancellation and
				// is stored as exactly 0, which also greys the MR key; the M- branch below shows a
				// worked case.
				if(Math.abs(memory) < Math.ulp(prev)*1024) memory = 0;
			}
			else if(lastKey == 'n'){
				double prev = memory;

				memory = Double.valueOf(currentToken) + prev;

				if(Math.abs(memory) < Math.ulp(prev)*1024) memory = 0;

				Toast.makeText(getActivity(), "Memory + " + formatter.format(Double.valueOf(currentToken)), Toast.LENGTH_SHORT).show();
			}

			else if(lastKey =='='){ // previous ans value
				double prev = memory;

				memory = ans + prev;

				if(Math.abs(memory) < Math.ulp(prev)*1024) memory = 0;

				Toast.makeText(getActivity(), "Memory + " + formatter.format(ans), Toast.LENGTH_SHORT).show();
			}

			// The MR key colour shows whether memory is non-zero.
			if(memory != 0){
				if(!scientificMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					((Button)getActivity().findViewById(R.id.memory_recall_2)).setTextColor(Color.parseColor(colorTheme.activeColor()));
				else ((Button)getActivity().findViewById(R.id.memory_recall)).setTextColor(Color.parseColor(colorTheme.activeColor()));
			}
			else{
				if(!scientificMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					((Button)getActivity().findViewById(R.id.memory_recall_2)).setTextColor(Color.parseColor(colorTheme.inactiveColor()));
				else ((Button)getActivity().findViewById(R.id.memory_recall)).setTextColor(Color.parseColor(colorTheme.inactiveColor()));
			}

			break;

		case "m_minus":

			// M- takes the same operands as M+, subtracted from memory.
			if(lastKey == 'c'){
				double prev = memory;

				if(currentToken.equals("Ans")) memory = prev - ans;
				else if(currentToken.equals("π")) memory = prev - Math.PI;
				else if(currentToken.equals("\u212F")) memory = prev - Math.E;
				else memory = prev - Double.valueOf(currentToken);

				if(Math.abs(memory) < Math.ulp(prev)*1024) memory = 0;
			}
			else if(lastKey == 'n'){
				double prev = memory;
				memory = prev - Double.valueOf(currentToken);

				// With memory holding 0.1 + 0.2, stored as 0.30000000000000004, subtracting a
				// typed 0.3 leaves about 5.6e-17. That is below 1024 × ulp(0.30000000000000004) ≈
				// 5.7e-14, so memory becomes exactly 0.
				if(Math.abs(memory) < Math.ulp(prev)*1024) memory = 0;

				Toast.makeText(getActivity(), "Memory - " + formatter.format(Double.valueOf(currentToken)), Toast.LENGTH_SHORT).show();
			}
			else if(lastKey =='='){ // previous ans value
				double prev = memory;

				memory = prev - ans;

				if(Math.abs(memory) < Math.ulp(prev)*1024) memory = 0;

				Toast.makeText(getActivity(), "Memory - " + formatter.format(ans), Toast.LENGTH_SHORT).show();
			}

			if(memory != 0){
				if(!scientificMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					((Button)getActivity().findViewById(R.id.memory_recall_2)).setTextColor(Color.parseColor(colorTheme.activeColor()));
				else ((Button)getActivity().findViewById(R.id.memory_recall)).setTextColor(Color.parseColor(colorTheme.activeColor()));
			}
			else{
				if(!scientificMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					((Button)getActivity().findViewById(R.id.memory_recall_2)).setTextColor(Color.parseColor(colorTheme.inactiveColor()));
				else ((Button)getActivity().findViewById(R.id.memory_recall)).setTextColor(Color.parseColor(colorTheme.inactiveColor()));
			} 

			break;

		}

		// Every key, handled or not, refits the display to its new text.
		fitDisplayText();
	}

	/* Listeners END */

	// Map a key id to its token
	private String keyToToken(int keyId){ 
		// While inverseMode is 'y', seven keys return a different token, matching the labels from
		// updateFunctionLabels: sin, cos and tan become their arc forms, ln becomes e^x, log
		// becomes 10^x, √ becomes x² and x^y becomes the y-th root.
		switch(keyId){
		case R.id.zero: return "0";
		case R.id.zerozero: return "00";
		case R.id.zerozerozero: return "000";
		case R.id.one: return "1";
		case R.id.two: return "2";
		case R.id.three: return "3";
		case R.id.four: return "4";
		case R.id.five: return "5";
		case R.id.six: return "6";
		case R.id.seven: return "7";
		case R.id.eight: return "8";
		case R.id.nine: return "9";

		case R.id.plus: return "+";
		case R.id.ans: return "Ans";
		case R.id.clear_entry: return "clear_entry";  
		case R.id.clear_all: return "clear_all";
		case R.id.cos: if(inverseMode == 'y') return "arccos"; else return "cos";
		case R.id.divide: return "\u00F7";
		case R.id.dot: return ".";
		case R.id.angle_mode_switch: return "switch_am";	 
		case R.id.euler: return "\u212F";
		case R.id.equals: return "=";
		case R.id.exp: return "E";
		case R.id.factorial: return "!";	
		case R.id.fn_mode_switch: return "switch_fn";
		case R.id.open_brac: return "(";
		case R.id.ln: if(inverseMode == 'y') return "pow_e"; else return "ln";
		case R.id.log: if(inverseMode == 'y') return "pow_10"; else return "log";

		case R.id.memory_clear: case R.id.memory_clear_2: return "m_clear";
		case R.id.mminus: case R.id.mminus_2: return "m_minus";
		case R.id.mplus: case R.id.mplus_2: return "m_plus";
		case R.id.memory_recall: case R.id.memory_recall_2: return "m_recall";

		case R.id.multiply: return "\u00D7";
		case R.id.percent: return "%";
		case R.id.pi: return "π";
		case R.id.power: if(inverseMode == 'y') return "pow_inv"; else return "pow";
		case R.id.random: return "random";
		case R.id.close_brac: return ")";	 
		case R.id.sin: if(inverseMode == 'y') return "arcsin"; else return "sin";
		case R.id.sqrt: if(inverseMode == 'y') return "squared"; else return "sqrt";
		case R.id.minus: return "-";
		case R.id.tan: if(inverseMode == 'y') return "arctan"; else return "tan";

		// Any other id gives an empty token.
		default: return "";
		}
	}

	// Evaluate the input: the shunting-yard algorithm builds a postfix queue, which is then evaluated on a stack
	public boolean evaluate(){

		// Works on tokens in place. It appends currentToken and the missing closers, converts to
		// postfix, evaluates, and then takes those additions off again; showError undoes them on
		// the error paths. On success it sets ans, expressionText and resultText and returns true.
		LinkedList operandQueue = new LinkedList(), operatorStack = new LinkedList();
		// displayed holds the value most recently computed; both the percentage step and every
		// postfix step write it.
		double displayed = 0;
		String pollToken, top;
		char topType;

		if(currentToken != null){ // append current token if it exists
			// Here even a bare '-' is padded, so a sign still pending is read as a binary minus.
			if(currentToken.equals("\u00D7") || currentToken.equals("\u00F7") || currentToken.equals("+") || currentToken.equals("-"))
				tokens.offer(" " + currentToken + " ");
			else 
				tokens.offer(currentToken);
		}

		// The same bracket count as buildExpression; showError receives bracketsOpen so that it
		// removes the same number of closers.
		int bracketsOpen = 0; // close all open parentheses
		for(int i = 0; i < tokens.size(); i++) {
			pollToken = (String) tokens.get(i);
			if(pollToken.equals("(")) bracketsOpen++;
			if(pollToken.equals(")")) bracketsOpen--;
		}
		for(int i = 0; i < bracketsOpen; i++) tokens.offer(")");

		// Shunting-yard pass: numbers go to operandQueue, while operators wait on operatorStack
		// until precedes says a newer one may not overtake them.
		for(int i = 0; i < tokens.size(); i++) {

			pollToken = (String) tokens.get(i);

			switch(tokenType(pollToken)){

			case '(':
				operatorStack.offer(pollToken);
				break;

			// Pops operators up to the matching "(". If the stack runs empty first, top is null
			// with type 'x', nothing is popped, and the size check reports Error.
			case ')': {
				// pop operators until the matching '('
				boolean popTill = true;

				while(popTill) {
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
					if("(".equals(top)) {
						popTill = false;
						continue;
					}
					if(topType == 'o' || topType == 'u' || topType == 'p' || topType == 'b' || topType == 'r')
						operandQueue.offer((String) operatorStack.pollLast());

					// handle mismatched parentheses
					if(operatorStack.size() < 1) {
						showError("Error", bracketsOpen);
						return false;
					}
				}

				// Drops the "("; a function waiting under it is output next, so sin(30) becomes 30
				// sin in the queue.
				operatorStack.pollLast(); 

				// Pop function immediately after its brackets are completed
				if(tokenType((String)operatorStack.peekLast()) == 'f') operandQueue.offer((String) operatorStack.pollLast()); 

				// Insert multiplication for cases like (2+3)sin(4), (1)(2)
				if(i + 1 < tokens.size() && (tokenType((String)tokens.get(i + 1)) == 'f' || tokenType((String)tokens.get(i + 1)) == '(')) {
					// The implied × first pops the operators that bind at least as tightly,
					// exactly as a typed × would.
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
					while((topType == 'o' || topType == 'u' || topType == 'p' || topType == 'r' || topType == 'b') && precedes(" × ", top)) {
						operandQueue.offer((String) operatorStack.pollLast());
						top = (String) operatorStack.peekLast();
						topType = tokenType(top);
					}
					operatorStack.offer(" × ");
				}
				break;
			}

			case 'E':
				// a E b is evaluated as a × 10 ^ b
				operatorStack.offer(" × ");
				// No precedence pops happen here, because the "(" pushed before the mantissa
				// shields earlier operators. 2E3 yields the queue 2 10 3 ^ ×, which is 2000, and
				// 2E-3 yields 2 10 3 - ^ ×, which is 0.002.
				operatorStack.offer("^");
				operandQueue.offer("10");
				break;

			// A function waits on the stack until its closing bracket is processed.
			case 'f':
				operatorStack.offer(pollToken);
				break;

			// ! pops nothing, since precedes is false for it, and sits on top, where the next
			// operator pops it first; 2 + 3! gives the queue 2 3 ! + and the value 8.
			case 'r': {
				top = (String) operatorStack.peekLast();
				topType = tokenType(top);
				while((topType == 'o' || topType == 'u' || topType == 'p' || topType == 'r' || topType == 'b') && precedes(pollToken, top)) {
					operandQueue.offer((String) operatorStack.pollLast());
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
				}
				operatorStack.offer(pollToken);

				// Insert multiplication for cases like 3!(2), 3!sin(1), 3!π
				if(i + 1 < tokens.size() && (tokenType((String)tokens.get(i + 1)) == 'f' || tokenType((String)tokens.get(i + 1)) == '(' || tokenType((String)tokens.get(i + 1)) == 'c')) {
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
					while((topType == 'o' || topType == 'u' || topType == 'p' || topType == 'r' || topType == 'b') && precedes(" × ", top)) {
						operandQueue.offer((String) operatorStack.pollLast());
						top = (String) operatorStack.peekLast();
						topType = tokenType(top);
					}
					operatorStack.offer(" × ");
				}
				break;
			}

			// Signs, roots, powers and binary operators share the usual shunting-yard step; only
			// precedes tells them apart.
			case 'u':
			case 'b':
			case 'o':
			case 'p': {
				// pop operators that have to be evaluated first
				top = (String) operatorStack.peekLast();
				topType = tokenType(top);
				while((topType == 'o' || topType == 'u' || topType == 'p' || topType == 'r' || topType == 'b') && precedes(pollToken, top)) {
					operandQueue.offer((String) operatorStack.pollLast());
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
				}
				operatorStack.offer(pollToken);
				break;
			}

			case 'a': {
				while(operatorStack.peekLast() != "(") {
					operandQueue.offer((String) operatorStack.pollLast());
				}
				if(operatorStack.size() < 1) {
					showError("Error", bracketsOpen);
					return false;
				}
				break;
			}

			case 'c': {
				// Constants enter the queue as their current values, so Ans uses ans as it stands
				// at evaluation time.
				if(pollToken.equals("Ans")) operandQueue.offer(String.valueOf(ans));
				else if(pollToken.equals("π")) operandQueue.offer(String.valueOf(Math.PI));
				else if(pollToken.equals("\u212F")) operandQueue.offer(String.valueOf(Math.E));

				// Insert multiplication for cases like πsin(1), π(2)
				if(i + 1 < tokens.size() && (tokenType((String)tokens.get(i + 1)) == 'f' || tokenType((String)tokens.get(i + 1)) == '(')) {
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
					while((topType == 'o' || topType == 'u' || topType == 'p' || topType == 'r' || topType == 'b') && precedes(" × ", top)) {
						operandQueue.offer((String) operatorStack.pollLast());
						top = (String) operatorStack.peekLast();
						topType = tokenType(top);
					}
					operatorStack.offer(" × ");
				}
				break;
			}

			case 'n': {

				if(pollToken.equals("_")){ // an exponent or root index is missing
					showError("Error", bracketsOpen); 
					return false;
				}

				if(pollToken.contains("%")){ // after + or -, a percentage is taken of the preceding value
					if(operatorStack.peekLast() == null) displayed = Double.valueOf(pollToken.substring(0, pollToken.length() - 1))/100;
					else if(((String)operatorStack.peekLast()).equals(" + ")) {
						// After + the percentage becomes a growth factor and the + turns into ×,
						// so 50 + 10% is computed as 50 × 1.1.
						displayed = (Double.valueOf(pollToken.substring(0, pollToken.length() - 1))/100 + 1);

						operatorStack.pollLast(); // remove the plus
						operatorStack.offer(" × "); // insert a multiply instead
					}
					else if(((String)operatorStack.peekLast()).equals(" - ")){
						// After - it becomes a reduction factor, so 50 - 10% is computed as 50 ×
						// 0.9, which is 45.
						displayed = (1 - Double.valueOf(pollToken.substring(0, pollToken.length() - 1))/100);

						operatorStack.pollLast(); // remove the minus
						operatorStack.offer(" × "); // insert a multiply instead
					}
					else  displayed = Double.valueOf(pollToken.substring(0, pollToken.length() - 1))/100;
					// Elsewhere the percentage is just its fraction: 200 × 10% is 200 × 0.1, and
					// 10% alone is 0.1.
					operandQueue.offer(String.valueOf(displayed));
				}
				else{ 
					// the mantissa of a E b is enclosed in parentheses so that it binds tighter than surrounding operators
					if(i+1 < tokens.size() && tokenType((String)tokens.get(i + 1)) == 'E') operatorStack.offer("(");
					operandQueue.offer(pollToken); // push the number as-is
				}

				// after the exponent of a E b, close the parentheses opened for the mantissa
				if( (i > 0 && tokenType((String)tokens.get(i-1)) == 'E') || 
						(i > 1 && tokenType((String)tokens.get(i-1)) == 'u' && tokenType((String)tokens.get(i-2)) == 'E') ) {

					// Runs on the number after E or after E and a sign: the sign, ^ and × left by
					// E are output down to the "(" opened for the mantissa, which is then dropped.
					// An empty stack here means that bracket is gone and is reported as Error.
					boolean popTill = true;

					while (popTill) {
						top = (String) operatorStack.peekLast();
						topType = tokenType(top);
						if(top == "(") {
							popTill = false;
							continue;
						}
						if(topType == 'o' || topType == 'u' || topType == 'p' || topType == 'b' || topType == 'r')
							operandQueue.offer((String) operatorStack.pollLast());
						if(operatorStack.size() < 1) { 
							showError("Error", bracketsOpen);
							return false; 
						}
					}

					operatorStack.pollLast();

					if(tokenType((String) operatorStack.peekLast()) == 'f') operandQueue.offer((String) operatorStack.pollLast()); 
				}

				// Insert multiplication for cases like 2(1), 2sin(1), 2π
				if(i + 1 < tokens.size() && (tokenType((String)tokens.get(i + 1)) == 'f' || tokenType((String)tokens.get(i + 1)) == '(' || tokenType((String)tokens.get(i + 1)) == 'c')) {
					top = (String) operatorStack.peekLast();
					topType = tokenType(top);
					while((topType == 'o' || topType == 'u' || topType == 'p' || topType == 'r' || topType == 'b') && precedes(" × ", top)) {
						operandQueue.offer((String) operatorStack.pollLast());
						top = (String) operatorStack.peekLast();
						topType = tokenType(top);
					}
					operatorStack.offer(" × ");
				}
				break;
			}
			}
		}

		// flush all remaining operators onto the output queue
		while(true) {

			// Leftover operators are output from the top. A bracket still on the stack is an
			// error; 2E followed by = leaves the mantissa's "(" unclosed and ends here.
			pollToken = (String) operatorStack.peekLast();

			if(pollToken == null) break;
			if(pollToken.equals("(") || pollToken.equals(")")) { // mismatched parentheses
				showError("Error", bracketsOpen);
				return false;  
			}

			operandQueue.offer((String) operatorStack.pollLast() );
		} 

		// operatorStack is now reused as the value stack and holds numbers as strings.
		operatorStack.clear();

		// evaluate the postfix queue, using operatorStack as the value stack
		for(int i = 0; i < operandQueue.size(); i++) {

			pollToken = (String) operandQueue.get(i);

			switch(tokenType(pollToken)){

			case 'n': 	operatorStack.offer(pollToken); break;  

			case 'o': {
				if(operatorStack.size() < 2) {
					showError("Error", bracketsOpen);
					return false;
				}

				// The right operand is popped first into a and the left into displayed, so the
				// queue 8 2 ÷ computes 8 ÷ 2.
				double a = Double.valueOf((String) operatorStack.pollLast());
				displayed = Double.valueOf((String) operatorStack.pollLast());
				double result;

				// results that are negligible relative to the left operand become zero
				if(pollToken.equals(" + ")) {
					// A sum or difference smaller than 1024 ulps of the left operand is taken as
					// exact cancellation and becomes 0.
					result = a + displayed;
					if(!(Math.abs(result) < Math.ulp(displayed) * 1024)) displayed = result;
					else displayed = 0;
				}
				else if(pollToken.equals(" - ")){
					// For 0.1 + 0.2 - 0.3 the left operand is 0.30000000000000004 and the raw
					// difference about 5.6e-17, below 1024 × 5.6e-17, so the result is 0.
					result = displayed - a;
					if(!(Math.abs(result) < Math.ulp(displayed) * 1024)) displayed = result;
					else displayed = 0;
				}
				else if(pollToken.equals(" ÷ ")) displayed /= a;
				else if(pollToken.equals(" × ")) displayed *= a;
				operatorStack.offer(String.valueOf(displayed)); 
				break;
			}

			case 'p': {
				if(operatorStack.size() < 2) {
					showError("Error", bracketsOpen);
					return false;
				}

				double a = Double.valueOf((String) operatorStack.pollLast());
				// The base is the value popped second; a negative base with a fractional exponent
				// gives NaN, which is pushed and kept as the value.
				displayed = Math.pow(Double.valueOf((String) operatorStack.pollLast()), a);
				operatorStack.offer(String.valueOf(displayed)); 
				break;
			}

			case 'u': 
				if(operatorStack.size() < 1){
					showError("Error", bracketsOpen);
					return false;
				}
				// The sign negates the single value on top.
				displayed = Double.valueOf((String) operatorStack.pollLast()) * -1.0;
				operatorStack.offer(String.valueOf(displayed)); 
				break;

			case 'r': 
				if(operatorStack.size() < 1) {
					showError("Error", bracketsOpen);
					return false;
				}
				displayed = Double.valueOf((String) operatorStack.pollLast());
				// A negative factorial is an error; otherwise the value is capped at 171 and
				// truncated to int, and factorial returns infinity above 170.
				if(displayed < 0) {
					showError("Error", bracketsOpen);
					return false;
				}
				displayed = factorial((int) Math.min(displayed, 171));
				operatorStack.offer(String.valueOf(displayed));
				break;

			case 'f': {
				if(operatorStack.size() < 1) { 
					showError("Error", bracketsOpen);
					return false;
				}

				double a;

				// exact multiples of the period give exact zeros, undefined tangents give NaN
				if(pollToken.equals("sin")){
					// In degree mode sin(180) gives exactly 0 instead of Math.sin(π) ≈ 1.22e-16;
					// in radian mode the same holds for exact multiples of π, such as the value of
					// the π key.
					a = Double.valueOf((String)operatorStack.pollLast());

					if(angleMode == 'd') { if(a % 180 != 0) displayed = Math.sin(Math.toRadians(a)); 	else displayed = 0;  }
					else {if(a % Math.PI != 0) displayed = Math.sin(a); else displayed = 0; }
				}

				else if(pollToken.equals("cos")){
					// Odd multiples of 90°, or of π/2 in radians, give exactly 0, where cos(90)
					// would otherwise be about 6.1e-17; cos(0) and cos(180) are still computed.
					a = Double.valueOf((String)operatorStack.pollLast());

					if(angleMode == 'd') {  if(a == 0 || a % 90 != 0 || a % 180 == 0) displayed = Math.cos(Math.toRadians(a)); else displayed = 0; }
					else {	if(a == 0 || a % (Math.PI / 2) != 0 || a % Math.PI == 0) displayed = Math.cos(a); else displayed = 0;  }
				}

				else if(pollToken.equals("tan")){
					// At odd multiples of 90°, or of π/2 in radians, the tangent is undefined and
					// set to NaN.
					a = Double.valueOf((String) operatorStack.pollLast());

					if(angleMode == 'd') {  if(a % 90 != 0 || a % 180 == 0) displayed = Math.tan(Math.toRadians(a)); else displayed = Double.NaN; }
					else {	if(a % (Math.PI / 2) != 0 || a % Math.PI == 0) displayed = Math.tan(a); else displayed = Double.NaN; }
				}

				else if(pollToken.equals("arcsin")) {
					// In degree mode the inverse functions return degrees; arguments outside [-1,
					// 1] give NaN, as in arccos and arcsin below.
					a = Double.valueOf((String)operatorStack.pollLast());

					if(angleMode == 'd') displayed = Math.toDegrees(Math.asin(a));
					else displayed = Math.asin(a);
				}

				else if(pollToken.equals("arccos")) {
					a = Double.valueOf((String)operatorStack.pollLast());

					if(angleMode == 'd') displayed = Math.toDegrees(Math.acos(a));
					else displayed = Math.acos(a);
				}

				else if(pollToken.equals("arctan")) { 
					a = Double.valueOf((String)operatorStack.pollLast());

					if(angleMode == 'd') displayed = Math.toDegrees(Math.atan(a));
					else displayed = Math.atan(a);
				}

				else if(pollToken.equals("sqrt")) {
					// Roots and logarithms of negative numbers give NaN, while log and ln of 0
					// give negative infinity, which is kept.
					displayed = Math.sqrt(Double.valueOf((String)operatorStack.pollLast()));
				}

				else if(pollToken.equals("log")) {
					displayed = Math.log10(Double.valueOf((String)operatorStack.pollLast()));
				} 

				else if(pollToken.equals("ln")) {
					displayed = Math.log(Double.valueOf((String)operatorStack.pollLast()));
				} 

				// A NaN result is not pushed, which leaves the stack one value short; with tan(90)
				// alone it ends empty, and the final check reports Error.
				if(!Double.isNaN(displayed)){
					operatorStack.offer(String.valueOf(displayed));
				}	
				break;
			}

			case 'b': {
				if(operatorStack.size() < 2) {
					showError("Error", bracketsOpen);
					return false;
				}

				// The root index is popped first, then the base: 8 b 3 gives 8^(1/3) = 2.
				double a = Double.valueOf((String) operatorStack.pollLast()); // the root index
				displayed = Math.pow(Double.valueOf((String)operatorStack.pollLast()), 1.0 / a);
				operatorStack.offer(String.valueOf(displayed));
				break;
			}
			}
		}

		for(int i = 0; i < bracketsOpen; i++)
			tokens.pollLast(); // remove the parentheses added above
		savedTokens = (LinkedList)tokens.clone(); // save this for the next run

		// savedTokens was copied before this, so it keeps the current token that tokens loses
		// here.
		if(currentToken !=null) tokens.pollLast(); // remove the current token again

		// Built with plain closers once tokens is back to what was typed, so the history shows the
		// brackets evaluate closed.
		expressionText = buildExpression(false); // store the expression string...

		keepRawInput = true;

		// Any other count, such as an empty stack after a dropped NaN, is reported as Error, and
		// ans keeps its old value.
		if(operatorStack.size() == 1) {
			ans = Double.valueOf((String)operatorStack.pollLast() );
			resultText = formatter.format(ans);
			return true;
		}

		resultText = "Error"; 
		return false;
	}

	/*  HELPER FUNCTIONS */
	private double factorial(int a) { // returns infinity above 170!
		// 171! exceeds the largest double, so everything above 170 returns infinity directly.
		if(a > 170) return Double.POSITIVE_INFINITY;

		double fact = 1;
		if(a == 0) return fact;

		// Multiplies a down to 1; for 5 the product is 120.
		for(int multiplier = a; multiplier > 0; multiplier--) fact = fact*multiplier;
		return fact;
	}

	// true when the number being typed is the exponent after E, with or without a minus sign
	private boolean typingExponent(){
		// Used by the E, % and ! keys to refuse input inside an exponent: tokens ending in [2, E]
		// or in [2, E, -] with digits pending both count.
		int s = tokens.size();
		if(tokenType((String)tokens.peekLast()) == 'E') return true;
		return s > 1 && tokenType((String)tokens.peekLast()) == 'u' && tokenType((String)tokens.get(s-2)) == 'E';
	}

	// Resize the text of the screen display according to the dimensions of the available space...
	private void fitDisplayText() { 

		// The largest size is the display height divided by 1.6; a display 160 pixels high starts
		// at 100 px.
		int size = (int)(display.getHeight() / 1.6);
		String text = display.getText().toString();
		float availableWidth = display.getWidth() - display.getPaddingRight() - display.getPaddingLeft();

		// Texts of up to 10 characters always use the full size; longer ones are measured with a
		// new TextPaint at sizes that step down by one pixel.
		if(display.getText().toString().length() > 10){ 
			TextPaint textPaint = new TextPaint();
			int i = size;
			while(i > size/2){
				textPaint.setTextSize(i);
				float textWidth = textPaint.measureText(text);
				i--;
				// i is decremented before the fit test, so the size applied is one pixel below the
				// first size that fits. When nothing fits the loop stops at half the full size, 50
				// px for 100.
				if(!(textWidth > availableWidth)) break;
			}
			display.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
			return;
		}
		display.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Text sizes are recomputed from buttonSize as onViewCreated last set it.
		resizeButtons(getActivity().findViewById(R.id.calculator_layout));
	}

	private void updateAngleLabel(){
		Button angleLabel = ((Button)getActivity().findViewById(R.id.angle_mode_switch));
		// The label reads Deg or Rad in small text.
		if(angleMode == 'd') 
			angleLabel.setText( toHtml("<small>Deg</small>") );
		else 
			angleLabel.setText( toHtml("<small>Rad</small>") );
	}

	/**
	 * Sets seven key labels from inverseMode as HTML with small superscripts; each pair must match
	 * what keyToToken returns for the same key.
	 */
	private void updateFunctionLabels(){

		// set the function labels for the normal or the inverse mode
		Button sinLabel = ((Button)getActivity().findViewById(R.id.sin)), 
				cosLabel = ((Button)getActivity().findViewById(R.id.cos)), 
				tanLabel = ((Button)getActivity().findViewById(R.id.tan)), 
				lnLabel = ((Button)getActivity().findViewById(R.id.ln)), 
				logLabel = ((Button)getActivity().findViewById(R.id.log)),
				sqrtLabel = ((Button)getActivity().findViewById(R.id.sqrt)), 
				powLabel = ((Button)getActivity().findViewById(R.id.power));  

		if(inverseMode == 'y') sinLabel.setText(toHtml("sin<sup><small>-1</small></sup>"));
		else sinLabel.setText(toHtml("sin"));

		if(inverseMode == 'y') cosLabel.setText(toHtml("cos<sup><small>-1</small></sup>"));
		else cosLabel.setText(toHtml("cos"));

		if(inverseMode == 'y') tanLabel.setText(toHtml("tan<sup><small>-1</small></sup>"));
		else tanLabel.setText(toHtml("tan"));

		if(inverseMode == 'y') lnLabel.setText(toHtml("e<sup><small>x</small></sup>"));
		else lnLabel.setText(toHtml("ln"));

		if(inverseMode == 'y') logLabel.setText(toHtml("10<sup><small>x</small></sup>"));
		else logLabel.setText(toHtml("log"));

		if(inverseMode == 'y') sqrtLabel.setText(toHtml("x<sup><small>2</small></sup>"));
		else sqrtLabel.setText(toHtml("√")); 

		if(inverseMode  == 'y') powLabel.setText(toHtml("<sup><small>y</small></sup>√x"));
		else powLabel.setText(toHtml("x<sup><small>y</small></sup>"));
	}

	// Copy paste feature...
	private void showCopyPasteDialog() {

		// Builds both actions before the dialog opens: copy the number on the display, and paste
		// the number from the clipboard. Both are captured as finals for the click handler, so
		// they reflect the moment of the long press.
		final ClipboardManager clip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

		String clipboardLocal = null;

		// Only a plain-text clip is read, and only its first item.
		if (clip.hasPrimaryClip() && clip.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			ClipData.Item item = clip.getPrimaryClip().getItemAt(0);

			if (item.getText() != null) {
				clipboardLocal = item.getText().toString(); 
			}
		}

		String clipNumber = "";

		if(clipboardLocal != null){ 

			clipboardLocal = clipboardLocal.trim(); // get a trimmed string

			// check if this is the right format
			clipNumber = formatter.toRawNumber(clipboardLocal);
		}

		// Paste counts as available only when toRawNumber gives a non-empty string for the trimmed
		// clip.
		final boolean clipboardValid =  clipNumber.length() > 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());      

		// The display text goes through toRawNumber as well; an empty result makes copy
		// unavailable.
		final String screenNumber = formatter.toRawNumber(display.getText().toString()), clipNumberFinal = clipNumber;

		// clipboardLocal is reused for the formatted clip number shown in the paste option, or an
		// empty string.
		clipboardLocal = clipNumber.equals("") ? "" : formatter.format(Double.valueOf(clipNumber));

		// Unavailable options are still listed but drawn in grey; picking them does nothing
		// because the handler checks the same conditions.
		Spanned[] options = { toHtml( screenNumber.equals("") ? ("<font color=#999999>" + getString(R.string.copy_option, "") + "</font>") : getString(R.string.copy_option, formatter.format(Double.valueOf(screenNumber)))),
				toHtml( ( clipboardValid ? "" : "<font color=#999999>") + getString(R.string.paste_option, clipboardLocal) + 
						( clipboardValid ? "" : "</font>") ) };

		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch(item){
				case 0: // copy

					// The clipboard receives the formatted number, not the raw one.
					if(!screenNumber.equals("")){
						ClipData clipData = ClipData.newPlainText("copy number on screen", formatter.format(Double.valueOf(screenNumber)));
						clip.setPrimaryClip(clipData); 
					}

					break;

				case 1: // paste

					if(clipboardValid){
						if(lastKey == 'n') currentToken = clipNumberFinal; // replace the number being typed
						else{
							// Otherwise the pending token moves into tokens the same way as for a
							// typed digit, with an explicit × after a finished operand; a result,
							// an empty slot or empty input is replaced.
							switch(lastKey){ 
							case '(': case 'u': case 'E':
								tokens.offer(currentToken);
								break;
							case 'o':
								// leading and trailing spaces needed for operators in input tokens
								tokens.offer(" " + currentToken + " ");
								break; 
							case ')': case 'c': case 'r':
								tokens.offer(currentToken);
								tokens.offer(" × ");
								break; 
							}

							currentToken = clipNumberFinal;
						}
						// The pasted value behaves like a typed number, so more digits extend it.
						lastKey = 'n';

						display.setText(toHtml(buildExpression(true))); 
						// The dialog callback runs outside onClick, so it has to redraw and refit
						// the display itself.
						fitDisplayText();
					}

					break; 
				}

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Format a single token for display
	private String formatToken(String s, int i){

		// Only number tokens change; operators, names and markers pass through unchanged to
		// formatHtml.
		if(tokenType(s) != 'n') return s;
		else if(s.equals("_")) return "<font color=" + colorTheme.getHighlightColor() + ">□</font>";
		else if(s.contains("%") == true) return ( formatter.formatExpressionNumber(s.substring(0, s.length() - 1)) + "%" );
		else if(keepRawInput == false && i == 0){
			// A result that starts a continued expression is shown through formatter.format, like
			// the result screen, and not through formatExpressionNumber.
			return formatter.format(Double.valueOf(s));
		}

		return formatter.formatExpressionNumber(s);
	}

	/**
	 * Puts the new entry in front of the newline-separated history and keeps at most 19 older
	 * entries behind it.
	 */
	private void saveToHistory(boolean errorFound){

		// Get the entry that was before this
		String history = historyPrefs.getString("h_entry", null);

		String thisEntry; 

		// Close an open <sup><small> tag so that it doesn't disturb the formatting going forward
		String inputString = expressionText;

		// An opening superscript tag with no closing tag gets one appended, which keeps the result
		// text outside the superscript.
		if(inputString.contains("<sup><small>") && !inputString.contains("</small></sup>")){
			inputString += "</small></sup>";
		}

		// append the result to inputString here...
		thisEntry =  inputString + " = <big>" + resultText + "</big>";

		if(history != null){
			String[] previousEntries = history.split("\n");

			for(int i = 0; i < previousEntries.length && i < 19; i++) { // keep at most 20 entries
				thisEntry += ("\n" + previousEntries[i]);
			}
		}

		SharedPreferences.Editor e = historyPrefs.edit(); // Push this all to the shared preferences that store the history
		e.putString("h_entry", thisEntry);

		// commit stores the entry before onClick continues.
		e.commit();
	}

	private Spanned toHtml(String s){
		// Html.fromHtml with a flags argument needs API 24 or later.
		return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
	}

	// Turn the joined tokens into display HTML
	private String formatHtml(String s){ 
		s = s.replaceAll("arc(sin|cos|tan)", "$1<sup><small>-1</small></sup>"); // show inverse functions as sin-1 cos-1 tan-1

		// Put a space before functions and roots unless they follow "(" or "-"
		s = s.replaceAll("(?<!\\(|-)(Ans|sin|cos|tan|log|ln)", " $1");
		// The root sign gets a space too, except after "(", "-" or a tag's closing '>', so a root
		// index drawn as a superscript stays attached to its √.
		s = s.replaceAll("(?<!\\(|-|>)(\\u221a)", " $1");

		// The function name is only now turned into a root sign, after the spacing rules, so a
		// square-root function gets no added space.
		s = s.replaceAll("sqrt", "√");

		s = s.replaceAll("]", "<font color="+ colorTheme.getHighlightColor() +">)</font>"); // Highlight parentheses that will be added if '=' is pressed

		s = s.replaceAll(" +", " "); // Remove unnecessary white spaces

		s = s.replaceAll("π", "<b>π</b>"); 
		s = s.replaceAll("\u212F", "<b>\u212F</b>"); // constants in bold

		s = s.replaceAll("</sup> (\\u221a)", "</sup>$1"); // Remove unnecessary spaces before square roots

		s = s.replaceAll("<o>","<sup><small>" ); // Change the custom <o> and <c> markers to <sup><small> tags
		s = s.replaceAll("<c>","</small></sup>"  );

		return s;
	}

	/**
	 * Flags the saved_data preference and then starts HistoryViewer; commit stores the flag before
	 * the intent is sent.
	 */
	private void openHistory(){
		SharedPreferences.Editor e = savedData.edit(); // make sure next instance of viewer chooses history as option
		e.putString("calcResumedFrom", "history");
		e.commit();

		Intent i = new Intent(getActivity(), HistoryViewer.class); // Open History Viewer directly...
		startActivity(i); 
	}

}
