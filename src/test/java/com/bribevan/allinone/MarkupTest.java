/*
 * Tests the markup calculator, whose spinner picks which of cost price, selling price and markup
 * to solve from the other two. The helper fills the two given fields, clicks and returns the
 * result text.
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
public class MarkupTest {

    private Markup screen;

    /**
     * In mode 0 the screen finds the selling price, in mode 1 the cost price and in mode 2 the
     * markup. Fields set by earlier calls are not cleared.
     */
    private String calculate(int mode, int firstId, String first, int secondId, String second) {
        ((Spinner) screen.findViewById(R.id.fn)).setSelection(mode);
        ((EditText) screen.findViewById(firstId)).setText(first);
        ((EditText) screen.findViewById(secondId)).setText(second);
        screen.findViewById(R.id.calcButton).performClick();
        return ((TextView) screen.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void solvesEachUnknownAndRejectsAnEmptyField() {
        screen = Robolectric.buildActivity(Markup.class).setup().get();
        // Markup is measured on cost: 80 × 1.25 = 100, and (100 − 80) / 80 = 25%.
        assertEquals("Selling price: 100", calculate(0, R.id.cp_markup, "80", R.id.rate, "25"));
        assertEquals("Cost price: 80", calculate(1, R.id.sp, "100", R.id.rate, "25"));
        assertEquals("Markup: 25%", calculate(2, R.id.cp_markup, "80", R.id.sp, "100"));
        assertEquals("Invalid input", calculate(2, R.id.cp_markup, "", R.id.sp, "100"));
    }
}
