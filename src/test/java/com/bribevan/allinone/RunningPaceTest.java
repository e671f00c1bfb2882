/*
 * Checks the running pace screen: 10 units in 50 minutes gives a per-km pace, and a fractional
 * minute count is refused.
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
public class RunningPaceTest {

    @Test
    public void tenKmInFiftyMinutesAndNonIntegerTime() {
        RunningPace screen = Robolectric.buildActivity(RunningPace.class).setup().get();
        // The unit spinners at indexes 1 and 5 make the answer read in min/km.
        TextView result = screen.findViewById(R.id.result);
        ((Spinner) screen.findViewById(R.id.distance_unit_spinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.pace_unit_spinner)).setSelection(5);
        ((EditText) screen.findViewById(R.id.distance_input)).setText("10");
        EditText minutes = screen.findViewById(R.id.time_minutes_input);
        minutes.setText("50");
        screen.findViewById(R.id.calculate).performClick();
        // 50 minutes / 10 km = 5 min/km.
        assertEquals("Result: 5 min/km", result.getText().toString());

        // Minutes must be whole numbers, so 50.5 gives the error instead of a pace.
        minutes.setText("50.5");
        screen.findViewById(R.id.calculate).performClick();
        assertEquals("Invalid input", result.getText().toString());
    }
}
