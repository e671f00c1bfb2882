/*
 * Checks that choosing the segment shape shows only its inputs, that its area is computed, and
 * that an empty radius gives zero.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AreaCalculatorTest {

    @Test
    public void givesTheAreaOfTheChosenShape() {
        Activity screen = Robolectric.buildActivity(AreaCalculator.class).setup().get();
        TextView result = screen.findViewById(R.id.tv_result);
        ((Spinner) screen.findViewById(R.id.spinner_shape)).setSelection(9); // segment
        // Runs the pending selection callback that swaps the visible inputs.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_segment).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.v_triangle).getVisibility());
        ((EditText) screen.findViewById(R.id.et_segment_radius)).setText("2");
        ((EditText) screen.findViewById(R.id.et_segment_arc_angle)).setText("90");
        screen.findViewById(R.id.calculateArea).performClick();
        // A segment's area is r²/2 × (θ − sin θ). With θ = π/2 this gives 2 × (1.5708 − 1) =
        // 1.1416.
        assertEquals("Area: 1.1416 sq-units", result.getText().toString());

        ((EditText) screen.findViewById(R.id.et_segment_radius)).setText("");
        screen.findViewById(R.id.calculateArea).performClick();
        // An empty radius counts as zero instead of giving an error.
        assertEquals("Area: 0 sq-units", result.getText().toString());
    }
}
