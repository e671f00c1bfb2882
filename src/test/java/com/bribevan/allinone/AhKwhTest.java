/*
 * Checks that the power result is amperes times volts and that it updates on each edit.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AhKwhTest {

    @Test
    public void ampsTimesVoltsWithTwelveVoltsWhileEmpty() {
        AhKwh screen = Robolectric.buildActivity(AhKwh.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        ((EditText) screen.findViewById(R.id.input_amperes)).setText("5");
        // The voltage field is still empty, so 12 V is used: 5 × 12 = 60.
        assertEquals("Power: 60 watt", result.getText().toString());

        ((EditText) screen.findViewById(R.id.input_voltage)).setText("230");
        // 5 × 230 = 1150, shown grouped as "1,150".
        assertEquals("Power: 1,150 watt", result.getText().toString());
    }
}
