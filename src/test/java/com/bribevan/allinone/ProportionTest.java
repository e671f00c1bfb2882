/*
 * Drives the proportion screen through its button. Each check fills four fields with one left
 * empty, taps calculate and reads the answer; after the inverse radio button the same is done with
 * that mode's own four fields.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProportionTest {

    private Proportion screen;

    /**
     * Writes values[i] into field ids[i] for i from 0 to 3, so both arrays need four entries; an
     * empty string marks the term to solve.
     */
    private String calculate(int[] ids, String... values) {
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        screen.findViewById(R.id.calcButton).performClick();
        return ((TextView) screen.findViewById(R.id.textview4)).getText().toString();
    }

    @Test
    public void findsTheEmptyTermOfADirectAndAnInverseProportion() {
        screen = Robolectric.buildActivity(Proportion.class).setup().get();
        int[] direct = {R.id.txt_a1, R.id.txt_b1, R.id.txt_a2, R.id.txt_b2};
        // 2 : 4 = 3 : x gives x = 4 × 3 / 2 = 6.
        assertEquals("b2 = 6", calculate(direct, "2", "4", "3", ""));
        // The empty third field works out to 2 × 6 / 3 = 4.
        assertEquals("b1 = 4", calculate(direct, "2", "3", "", "6"));
        // Two blank fields are refused rather than solved.
        assertEquals("Leave exactly one field empty", calculate(direct, "2", "", "", "6"));

        ((RadioButton) screen.findViewById(R.id.rbIndirectProportion)).setChecked(true);
        int[] inverse = {R.id.txt_a1_p, R.id.txt_b1_p, R.id.txt_a2_p, R.id.txt_b2_p};
        // Inverse means 2 × 6 = 3 × x, so x = 12 / 3 = 4.
        assertEquals("b2 = 4", calculate(inverse, "2", "6", "3", ""));
    }
}
