/*
 * Checks the plaster estimate. A 3 by 4 wall gives 12 square metres, and the cement weight, bag
 * count and mortar volume follow on separate lines. Clearing a dimension shows a prompt instead.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlasterTest {

    @Test
    public void givesCementAndMortarForAWall() {
        Activity screen = Robolectric.buildActivity(Plaster.class).setup().get();
        TextView result = screen.findViewById(R.id.resultText);
        ((EditText) screen.findViewById(R.id.height)).setText("3");
        ((EditText) screen.findViewById(R.id.width)).setText("4");
        screen.findViewById(R.id.calculatePlaster).performClick();
        // Each figure ends with its own newline, including the last one.
        assertEquals("Area: 12 square metres\nCement weight (kg): 122\nCement bags: 3\nMortar volume: 0.37 cubic metres\n",
                result.getText().toString());

        ((EditText) screen.findViewById(R.id.width)).setText("");
        screen.findViewById(R.id.calculatePlaster).performClick();
        assertEquals("Please enter the height and the width", result.getText().toString());
    }
}
