/*
 * Exercises the land-area screen, which sums the areas of triangle rows. Calculating with no rows
 * gives a prompt. Two added rows of three sides each are then filled by view id and totalled.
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
public class LandAreaTest {

    @Test
    public void sumsTheTrianglesAdded() {
        Activity screen = Robolectric.buildActivity(LandArea.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        screen.findViewById(R.id.calculateArea).performClick();
        assertEquals("Add at least one triangle", result.getText().toString());

        screen.findViewById(R.id.addButton).performClick();
        screen.findViewById(R.id.addButton).performClick();
        String[] sides = {"3", "4", "5", "5", "5", "6"}; // the rows' fields have ids 3 to 8
        // Sides 3, 4, 5 give an area of 6. Sides 5, 5, 6 give 12 by Heron's formula, since s = 8
        // and sqrt(8·3·3·2) = 12. The total is 18.
        for (int i = 0; i < sides.length; i++) ((EditText) screen.findViewById(3 + i)).setText(sides[i]);
        screen.findViewById(R.id.calculateArea).performClick();
        assertEquals("Total area: 18 m²", result.getText().toString());
        // Sides that cannot meet add nothing.
        ((EditText) screen.findViewById(8)).setText("11");
        screen.findViewById(R.id.calculateArea).performClick();
        assertEquals("Total area: 6 m²", result.getText().toString());
    }
}
