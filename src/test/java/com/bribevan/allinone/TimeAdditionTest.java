/*
 * Checks adding and subtracting a span on a 12-hour clock through a helper that sets every field,
 * both spinners included, on each call, so no value carries over between cases.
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
public class TimeAdditionTest {

    private TimeAddition screen;

    /**
     * amPm and operation are spinner indexes; the result is read from the result view after the
     * tap.
     */
    private String calculate(String hour, String minute, int amPm, String addHours, String addMinutes, int operation) {
        ((EditText) screen.findViewById(R.id.startHourInput)).setText(hour);
        ((EditText) screen.findViewById(R.id.startMinuteInput)).setText(minute);
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(amPm);
        ((EditText) screen.findViewById(R.id.addHoursInput)).setText(addHours);
        ((EditText) screen.findViewById(R.id.addMinutesInput)).setText(addMinutes);
        ((Spinner) screen.findViewById(R.id.operation)).setSelection(operation);
        screen.findViewById(R.id.calcButton).performClick();
        return ((TextView) screen.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void addsAndSubtractsAcrossMidnightAndRejectsABadHour() {
        screen = Robolectric.buildActivity(TimeAddition.class).setup().get();
        // 11:50 with index 1 plus 25 minutes crosses to 12:15 AM; the blank hours count as zero.
        assertEquals("12:15 AM", calculate("11", "50", 1, "", "25", 0));
        // Operation index 1 subtracts: 1:00 AM minus 30 hours is 1:00 AM minus a day and 6 more
        // hours, so 7:00 PM.
        assertEquals("07:00 PM", calculate("1", "00", 0, "30", "", 1));
        // Hour 13 is outside the 12-hour clock and is refused.
        assertEquals("Please enter valid values", calculate("13", "00", 0, "1", "", 0));
    }
}
