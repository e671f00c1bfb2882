/*
 * Checks the area screen between square metres and square feet in both directions, and that
 * emptying one field empties the other.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaTest {

    @Test
    public void convertsSquareMetersAndSquareFeetBothWaysAndClearsOnEmptyField() {
        Area screen = Robolectric.buildActivity(Area.class).setup().get();
        // et_u2 carries the first spinner's unit (m²), et_u1 the second's (ft²).
        EditText squareMeters = screen.findViewById(R.id.et_u2);
        EditText squareFeet = screen.findViewById(R.id.et_u1);
        squareFeet.setText("43560");
        // 43,560 ft² is one acre: 43,560 × 0.3048² = 43,560 × 0.09290304 ≈ 4046.856422 m².
        assertEquals("4046.856422", squareMeters.getText().toString());
        squareMeters.setText("1");
        // 1 / 0.09290304 ≈ 10.76391042.
        assertEquals("10.76391042", squareFeet.getText().toString());
        squareMeters.setText("");
        assertEquals("", squareFeet.getText().toString());
    }
}
