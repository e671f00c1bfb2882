/*
 * Checks the pressure converter under its default units. Typing 1 in the first field sets the
 * second to 100000, since 1 bar is 100,000 pascals, and emptying the first field empties the
 * second.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PressureTest {

    @Test
    public void barToPascal() {
        Pressure screen = Robolectric.buildActivity(Pressure.class).setup().get();
        EditText first = screen.findViewById(R.id.et1), second = screen.findViewById(R.id.et2);
        first.setText("1");
        assertEquals("100000", second.getText().toString());

        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
