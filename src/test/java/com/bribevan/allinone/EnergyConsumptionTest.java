/*
 * Checks that the EnergyConsumption screen turns a wattage and a daily time of use into kWh per
 * day, month and year when its button is pressed. It also checks that a missing field gives a
 * message instead.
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
public class EnergyConsumptionTest {

    @Test
    public void kilowattHoursPerDayMonthAndYear() {
        EnergyConsumption screen = Robolectric.buildActivity(EnergyConsumption.class).setup().get();
        TextView result = screen.findViewById(R.id.enh_resultView);
        ((EditText) screen.findViewById(R.id.enh_watts)).setText("100");
        ((EditText) screen.findViewById(R.id.enh_hours)).setText("2");
        ((EditText) screen.findViewById(R.id.enh_minutes)).setText("30");
        screen.findViewById(R.id.enh_calculate).performClick();
        // 100 W for 2 h 30 min is 0.25 kWh a day. The month and year figures are 30 and 365 times
        // that.
        assertEquals("Estimated use in kWh:\nPer day: 0.25\nPer month: 7.5\nPer year: 91.25\n", result.getText().toString());

        ((EditText) screen.findViewById(R.id.enh_hours)).setText("");
        screen.findViewById(R.id.enh_calculate).performClick();
        // An empty hours field replaces the figures with the message.
        assertEquals("Please enter whole numbers of watts and hours", result.getText().toString());
    }
}
