/*
 * Checks the duration between two clock times entered as hours and minutes with a spinner,
 * including an end time past midnight and a blank end minute.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeDurationTest {

    @Test
    public void spansMidnightAndRejectsAnEmptyField() {
        TimeDuration screen = Robolectric.buildActivity(TimeDuration.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        ((EditText) screen.findViewById(R.id.startHourInput)).setText("10");
        ((EditText) screen.findViewById(R.id.startMinuteInput)).setText("0");
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
        ((EditText) screen.findViewById(R.id.endHourInput)).setText("2");
        ((EditText) screen.findViewById(R.id.endMinuteInput)).setText("15");
        screen.findViewById(R.id.calcButton).performClick();
        // 10:00 with spinner index 1 to 2:15 gives 4 hours 15 minutes, so the end is taken as the
        // next day.
        assertEquals("Duration: 4 hours 15 minutes", result.getText().toString());

        ((EditText) screen.findViewById(R.id.endMinuteInput)).setText("");
        screen.findViewById(R.id.calcButton).performClick();
        // Unlike the time addition screen, a blank minute here is refused rather than read as
        // zero.
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
