/*
 * Checks that the two speed fields convert into each other as either one is typed in, and that
 * emptying one empties the other.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    @Test
    public void convertsKilometersAndMilesPerHourBothWaysAndClearsOnEmptyField() {
        Speed screen = Robolectric.buildActivity(Speed.class).setup().get();
        EditText kmh = screen.findViewById(R.id.inputFrom);
        EditText mph = screen.findViewById(R.id.inputTo);
        kmh.setText("100");
        // 100 / 1.609344 = 62.13711922 mph.
        assertEquals("62.13711922", mph.getText().toString());
        mph.setText("50");
        // 50 × 1.609344 = 80.4672 km/h.
        assertEquals("80.4672", kmh.getText().toString());
        mph.setText("");
        // Emptying the field clears the other instead of showing 0.
        assertEquals("", kmh.getText().toString());
    }
}
