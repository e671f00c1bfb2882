/*
 * Builds a two-cell horizontal row for a label/value table, each cell half the row wide and
 * coloured from a theme that createRow stores in a static field for createCell to read.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class TableRowFactory {	
	/**
	 * Set by every createRow call and read by createCell, so createRow must set it first.
	 */
	static ThemeColors theme;
	
	public static LinearLayout createRow (Context context, int id, String s1, String s2, ThemeColors themes) {
		theme = themes;
		LinearLayout row = new LinearLayout(context);
		
		row.addView(createCell(context, id, "v", s2));
		row.addView(createCell(context, id, "l", s1));
		
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}
	
	private static TextView createCell (Context context, int id, String type, String string1) {
		TextView textView = new TextView(context);
		textView.setText(Html.fromHtml(string1, Html.FROM_HTML_MODE_LEGACY));
		// Width 0 with weight 0.5 splits the row evenly.
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts 2 dp to whole pixels: at density 1.75, 3.5 + 0.5 truncates to 4.
		int padding = (int) (2 * scale + 0.5f);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextAppearance(android.R.style.TextAppearance_Medium);
		
		if (type.equals("v")) {
			// The value cell takes id + 1 as its view id; the label cell keeps none.
			textView.setId(id + 1);
			textView.setGravity(Gravity.END);
			textView.setTextColor(Color.parseColor(theme.valueColor()));
			textView.setTextIsSelectable(true);
		}
		else {
			// Label colours alternate by row id, with even ids taking altLabelColor and odd ids
			// the highlight colour.
			if (id % 2 == 0)
				textView.setTextColor(Color.parseColor(theme.altLabelColor()));
			else
				textView.setTextColor(Color.parseColor(theme.getHighlightColor()));
		}
		
		return textView;
	}
}
