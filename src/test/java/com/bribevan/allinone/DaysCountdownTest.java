/*
 * Checks that the DaysCountdown screen reports how many days remain until a date passed to its
 * onDateChosen callback, and that it shows a message instead when the date is in the past.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DaysCountdownTest {

    @Test
    public void countsDaysToAFutureDateAndRejectsAPastOne() {
        DaysCountdown screen = Robolectric.buildActivity(DaysCountdown.class).setup().get();
        TextView result = screen.findViewById(R.id.dcResult);
        Calendar date = Calendar.getInstance();
        // The target is three days from now in the default time zone.
        date.add(Calendar.DAY_OF_MONTH, 3);
        screen.findViewById(R.id.iDateButton).performClick();
        screen.onDateChosen(date.getTime());
        assertEquals("3 days left", result.getText().toString());

        // Three days ahead minus four is yesterday, which the screen rejects.
        date.add(Calendar.DAY_OF_MONTH, -4);
        screen.onDateChosen(date.getTime());
        assertEquals("Please pick a date in the future", result.getText().toString());
    }
}
