/*
 * Checks the Fractions screen's operations through the calculate helper: add, divide, compare and
 * simplify, plus refusal of empty or zero-denominator input and the reading of a negative mixed
 * number. The helper reuses one screen, so widgets it does not set carry over between calls.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FractionsTest {

    private Fractions screen;

    /**
     * Sets the operation and both fractions, then presses the button. The whole-number fields and
     * mixed-number checkboxes keep what earlier steps left in them.
     */
    private String calculate(int operation, String num1, String denom1, String num2, String denom2) {
        ((Spinner) screen.findViewById(R.id.spinner_fraction_operation)).setSelection(operation);
        ((EditText) screen.findViewById(R.id.et_fraction1_num)).setText(num1);
        ((EditText) screen.findViewById(R.id.et_fraction1_denom)).setText(denom1);
        ((EditText) screen.findViewById(R.id.et_fraction2_num)).setText(num2);
        ((EditText) screen.findViewById(R.id.et_fraction2_denom)).setText(denom2);
        screen.findViewById(R.id.calcButton).performClick();
        return ((TextView) screen.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void addsDividesComparesAndSimplifies() {
        screen = Robolectric.buildActivity(Fractions.class).setup().get();
        // Operation 0 adds: 1/4 + 1/6 = 3/12 + 2/12 = 5/12.
        assertEquals("5/12", calculate(0, "1", "4", "1", "6"));
        // Operation 3 divides: 1/2 ÷ −3/4 = −4/6, reduced to −2/3.
        assertEquals("-2/3", calculate(3, "1", "2", "-3", "4"));
        // Operation 4 compares the two fractions, and operation 5 reduces the first alone, so 14/6
        // becomes 7/3, also written as 2 and 1/3.
        assertEquals("1/2 < 2/3", calculate(4, "1", "2", "2", "3"));
        assertEquals("7/3 = 2⋅1/3", calculate(5, "14", "6", "", ""));
        // An empty numerator gives the error text.
        assertEquals("Invalid input", calculate(0, "", "4", "1", "6"));
        // A zero denominator, or dividing by a zero fraction, is refused.
        assertEquals("Invalid input", calculate(0, "1", "0", "1", "6"));
        assertEquals("Invalid input", calculate(3, "1", "2", "0", "4"));

        ((CheckBox) screen.findViewById(R.id.chbox_mixnum_1)).setChecked(true);
        ((EditText) screen.findViewById(R.id.et_fraction1_whole_num)).setText("-2");
        // With the mixed-number box ticked, a whole part of −2 with 1/3 is read as −(2 + 1/3) =
        // −7/3, so the sign also covers the fraction.
        assertEquals("-7/3 = -2⋅1/3", calculate(5, "1", "3", "", ""));
    }
}
