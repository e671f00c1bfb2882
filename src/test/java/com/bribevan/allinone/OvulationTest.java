/*
 * Checks the ovulation screen. After the date button is tapped, the test passes 1 January 2024 to
 * onDateChosen and reads the predicted window from the button text.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class OvulationTest {

    @Test
    public void ovulationWindowFromPeriodStart() {
        Ovulation screen = Robolectric.buildActivity(Ovulation.class).setup().get();
        screen.findViewById(R.id.input_date_button).performClick();
        screen.onDateChosen(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime());
        // The window runs from 7 to 18 days after the chosen start, which is Jan 8 to Jan 19.
        assertEquals("Most likely ovulation: Jan 8, 2024 - Jan 19, 2024",
                ((TextView) screen.findViewById(R.id.ovulation_button)).getText().toString());
    }
}
