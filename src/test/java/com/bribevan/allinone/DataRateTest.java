/*
 * Checks that the DataRate screen converts as soon as a field is typed into, recomputes the first
 * field when its unit spinner changes, and clears the second field when the first is emptied.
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
public class DataRateTest {

    @Test
    public void megabitsToBytesAndKibibytes() {
        DataRate screen = Robolectric.buildActivity(DataRate.class).setup().get();
        EditText first = screen.findViewById(R.id.dataR_num1), second = screen.findViewById(R.id.dataR_num2);
        first.setText("1");
        // With the default units, 1 in the first field gives 10^6 bits / 8 = 125000 bytes per
        // second in the second.
        assertEquals("125000", second.getText().toString());

        // The first unit becomes KiB/s: the 125000 B/s on the right are 125000 / 1024 KiB/s.
        Spinner firstUnit = screen.findViewById(R.id.dataR_spin1);
        firstUnit.setSelection(5);
        // Runs the pending main-looper tasks so that the spinner's selection listener fires before
        // the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KiB/s", firstUnit.getSelectedItem());
        assertEquals("122.0703125", first.getText().toString());

        // Emptying the source field leaves the other field blank instead of showing a zero.
        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
