/*
 * Typing cubic metres per second into the first field fills the second with cubic feet per second,
 * and clearing the first clears the second.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeFlowTest {

    @Test
    public void cubicMetresToCubicFeetPerSecond() {
        VolumeFlow screen = Robolectric.buildActivity(VolumeFlow.class).setup().get();
        EditText first = screen.findViewById(R.id.input1), second = screen.findViewById(R.id.result1);
        first.setText("1");
        // 1 m³ is 1 / 0.3048³ ≈ 35.31466672 ft³.
        assertEquals("35.31466672", second.getText().toString());

        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
