/*
 * Checks the pace converter, whose second field follows the first as it changes. Under the default
 * units, 100 becomes 62.13711922, a factor of 0.6213711922, and emptying the first field empties
 * the second.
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
public class PaceTest {

    @Test
    public void speedToSpeedAndToPace() {
        Pace screen = Robolectric.buildActivity(Pace.class).setup().get();
        EditText first = screen.findViewById(R.id.pace_first), second = screen.findViewById(R.id.pace_second);
        first.setText("100");
        assertEquals("62.13711922", second.getText().toString());

        ((Spinner) screen.findViewById(R.id.pace_second_spinner)).setSelection(5);
        // Idling delivers the spinner selection, so the conversion reruns for position 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Minutes per kilometer", ((Spinner) screen.findViewById(R.id.pace_second_spinner)).getSelectedItem());
        // A pace inverts the speed: 60 minutes / 100 = 0.6.
        assertEquals("0.6", second.getText().toString());

        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
