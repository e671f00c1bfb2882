/*
 * Tests the profit-margin calculator, where a spinner chooses the unknown among selling price,
 * cost price and margin. The helper selects a mode, fills two fields, clicks and reads the result.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfitMarginTest {

    private ProfitMargin screen;

    /**
     * In mode 0 the screen finds the selling price, in mode 1 the cost price and in mode 2 the
     * margin. Fields set by earlier calls are not cleared.
     */
    private String calculate(int mode, int firstId, String first, int secondId, String second) {
        ((Spinner) screen.findViewById(R.id.cmbMode)).setSelection(mode);
        ((EditText) screen.findViewById(firstId)).setText(first);
        ((EditText) screen.findViewById(secondId)).setText(second);
        screen.findViewById(R.id.calcButton).performClick();
        return ((TextView) screen.findViewById(R.id.textview4)).getText().toString();
    }

    @Test
    public void solvesEachUnknownAndRejectsAnEmptyField() {
        screen = Robolectric.buildActivity(ProfitMargin.class).setup().get();
        // Margin is measured on the selling price: (100 − 80) / 100 = 20%, where markup on cost
        // gives 25%.
        assertEquals("Margin: 20%", calculate(2, R.id.txt_cp, "80", R.id.txt_sp, "100"));
        assertEquals("Selling price: 100", calculate(0, R.id.txt_cp, "80", R.id.txt_m, "20"));
        assertEquals("Cost price: 80", calculate(1, R.id.txt_sp, "100", R.id.txt_m, "20"));
        assertEquals("Invalid number", calculate(1, R.id.txt_sp, "", R.id.txt_m, "20"));
    }
}
