/*
 * Checks that the DiscountSaving screen solves for whichever of list price, sale price or discount
 * the mode spinner selects, from the other two values. It also checks that an empty input gives an
 * error message.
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
public class DiscountSavingTest {

    private DiscountSaving screen;

    /**
     * Picks the mode first, fills two fields and presses the button. Any field not written keeps
     * its text from the previous call.
     */
    private String calculate(int mode, int firstId, String first, int secondId, String second) {
        ((Spinner) screen.findViewById(R.id.select_calc_type)).setSelection(mode);
        ((EditText) screen.findViewById(firstId)).setText(first);
        ((EditText) screen.findViewById(secondId)).setText(second);
        screen.findViewById(R.id.calcButton).performClick();
        return ((TextView) screen.findViewById(R.id.txt_result)).getText().toString();
    }

    @Test
    public void solvesEachUnknownAndRejectsAnEmptyField() {
        screen = Robolectric.buildActivity(DiscountSaving.class).setup().get();
        // Mode 1 gives the sale price: 100 less 25% is 75.
        assertEquals("Sale price: 75", calculate(1, R.id.txt_lp, "100", R.id.txt_d, "25"));
        // Mode 0 gives the list price: 75 / (1 − 0.25) is 100.
        assertEquals("List price: 100", calculate(0, R.id.txt_sp, "75", R.id.txt_d, "25"));
        // Mode 2 gives the discount: (100 − 75) / 100 is 25%.
        assertEquals("Discount: 25%", calculate(2, R.id.txt_lp, "100", R.id.txt_sp, "75"));
        assertEquals("Invalid input", calculate(2, R.id.txt_lp, "100", R.id.txt_sp, ""));
    }
}
