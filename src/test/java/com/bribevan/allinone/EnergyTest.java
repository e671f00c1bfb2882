/*
 * Checks that the Energy screen converts the left field into the right one as it is typed, and
 * that emptying the left field clears the right one.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnergyTest {

    @Test
    public void joulesToKilojoules() {
        Energy screen = Robolectric.buildActivity(Energy.class).setup().get();
        EditText first = screen.findViewById(R.id.left_input), second = screen.findViewById(R.id.right_input);
        first.setText("4184");
        // 4184 J divided by 1000 is 4.184 kJ.
        assertEquals("4.184", second.getText().toString());

        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
