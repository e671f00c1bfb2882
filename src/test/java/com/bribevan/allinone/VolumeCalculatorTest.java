/*
 * Checks the volume calculator: choosing a shape shows only that shape's input panel, and pressing
 * calculate turns its measures into a volume or an error.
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
public class VolumeCalculatorTest {

    @Test
    public void givesTheVolumeOfTheChosenShape() {
        Activity screen = Robolectric.buildActivity(VolumeCalculator.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        ((Spinner) screen.findViewById(R.id.shapesSpinner)).setSelection(4); // sphere
        // Spinner selection callbacks are posted to the main looper, and idling runs them so the
        // panel swap has happened before visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_sphere).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.v_cube).getVisibility());
        ((EditText) screen.findViewById(R.id.radiusTextField)).setText("3");
        screen.findViewById(R.id.calculateArea).performClick();
        // 4/3 × π × 3³ = 36π ≈ 113.0973, shown to four decimal places.
        assertEquals("Volume: 113.0973 cubic-units", result.getText().toString());

        ((EditText) screen.findViewById(R.id.radiusTextField)).setText("");
        screen.findViewById(R.id.calculateArea).performClick();
        // An empty radius gives the error text.
        assertEquals("Invalid input", result.getText().toString());
    }
}
