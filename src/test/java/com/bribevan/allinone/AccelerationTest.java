/*
 * Drives the acceleration screen under Robolectric. Typing in either field fills the other, and
 * emptying one field empties the other.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccelerationTest {

    @Test
    public void convertsGravityAndMilesPerHourPerSecondBothWaysAndClearsOnEmptyField() {
        Acceleration screen = Robolectric.buildActivity(Acceleration.class).setup().get();
        assertEquals("g (standard gravity)", ((Spinner) screen.findViewById(R.id.u1)).getSelectedItem());
        assertEquals("mph/s", ((Spinner) screen.findViewById(R.id.u2)).getSelectedItem());
        EditText g = screen.findViewById(R.id.main_field_1);
        EditText mphPerSecond = screen.findViewById(R.id.main_field_2);
        g.setText("1");
        // One g is 9.80665 m/s² and one mph/s is 0.44704 m/s², so 1 g is 9.80665 / 0.44704 ≈
        // 21.93685129 mph/s, shown to ten significant digits.
        assertEquals("21.93685129", mphPerSecond.getText().toString());
        mphPerSecond.setText("10");
        // 10 × 0.44704 / 9.80665 ≈ 0.4558539358 g.
        assertEquals("0.4558539358", g.getText().toString());
        mphPerSecond.setText("");
        assertEquals("", g.getText().toString());
    }
}
