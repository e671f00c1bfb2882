/*
 * Checks the watt-hours to ampere-hours screen, which recomputes after each edit with no button
 * press. 120 Wh at 12 V gives 10 Ah, which is shown as 10,000 mAh with a grouping comma.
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
public class KwhAhTest {

    @Test
    public void wattHoursAndVoltsToMilliampHours() {
        KwhAh screen = Robolectric.buildActivity(KwhAh.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        ((EditText) screen.findViewById(R.id.your_watt_hours)).setText("120");
        ((EditText) screen.findViewById(R.id.your_voltage)).setText("12");
        assertEquals("Ampere hours: 10,000 mAh", result.getText().toString());

        ((EditText) screen.findViewById(R.id.your_voltage)).setText("0");
        assertEquals("Invalid voltage", result.getText().toString());
    }
}
