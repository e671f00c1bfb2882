/*
 * Checks the wood volume screen: three measures, each with its own unit, are turned into cubic
 * feet on a click, and text that is not a number gives an error.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WoodCftTest {

    @Test
    public void givesTheVolumeInCubicFeet() {
        Activity screen = Robolectric.buildActivity(WoodCft.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        ((EditText) screen.findViewById(R.id.lengthInput)).setText("10");
        ((EditText) screen.findViewById(R.id.widthInput)).setText("1");
        ((EditText) screen.findViewById(R.id.heightInput)).setText("6");
        ((Spinner) screen.findViewById(R.id.heightUnit)).setSelection(1); // inch
        screen.findViewById(R.id.calculateCft).performClick();
        // With 6 inches taken as 0.5 ft, 10 × 1 × 0.5 = 5 cubic feet.
        assertEquals("Wood volume: 5 cft", result.getText().toString());

        ((EditText) screen.findViewById(R.id.lengthInput)).setText("ten");
        screen.findViewById(R.id.calculateCft).performClick();
        // A length written as the word "ten" is rejected with the error text.
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
