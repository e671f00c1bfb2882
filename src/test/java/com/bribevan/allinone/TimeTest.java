/*
 * Drives the time converter screen under Robolectric, typing into one field and reading the field
 * it feeds: first between two decimal fields, then with hours, minutes and seconds on one side.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    private static String text(Time screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsHoursMinutesAndHhMmSs() {
        Time screen = Robolectric.buildActivity(Time.class).setup().get();
        ((EditText) screen.findViewById(R.id.converter2_decimal)).setText("90");
        // 90 on the second side gives 1.5 on the first, a 60-to-1 ratio, and 2 going the other way
        // gives 120.
        assertEquals("1.5", text(screen, R.id.converter1_decimal));
        ((EditText) screen.findViewById(R.id.converter1_decimal)).setText("2");
        assertEquals("120", text(screen, R.id.converter2_decimal));
        ((EditText) screen.findViewById(R.id.converter1_decimal)).setText("");
        // Clearing a field clears its partner instead of leaving a 0.
        assertEquals("", text(screen, R.id.converter2_decimal));

        ((Spinner) screen.findViewById(R.id.unit_value1)).setSelection(0);
        // Spinner selection callbacks are posted to the main looper, so idling is what switches
        // the first side to hours, minutes and seconds before any typing.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.converter2_decimal)).setText("90.6");
        // 90.6 minutes splits into 1 hour, 30 minutes and 0.6 × 60 = 36 seconds.
        assertEquals("1", text(screen, R.id.converter1_time_hours));
        assertEquals("30", text(screen, R.id.converter1_time_minutes));
        assertEquals("36", text(screen, R.id.converter1_time_seconds));
        ((EditText) screen.findViewById(R.id.converter1_time_minutes)).setText("45");
        // Editing only the minutes recombines all three parts: 60 + 45 + 36/60 = 105.6.
        assertEquals("105.6", text(screen, R.id.converter2_decimal));
    }
}
