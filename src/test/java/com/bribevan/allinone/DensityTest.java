/*
 * Checks that the Density screen converts the first field into the second as it is typed, and that
 * emptying the first clears the second.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DensityTest {

    @Test
    public void kilogramsPerCubicMetreToGramsPerMillilitre() {
        Density screen = Robolectric.buildActivity(Density.class).setup().get();
        EditText first = screen.findViewById(R.id.iFirstSystemValue), second = screen.findViewById(R.id.iSecondSystemValue);
        first.setText("1000");
        // 1000 kg/m³ is 1000 × 1000 g over 10^6 mL, which is 1 g/mL.
        assertEquals("1", second.getText().toString());

        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
