/*
 * Enters a distance with its unit and a weight on the calories-burnt screen, clicks calculate, and
 * checks the result for 5 units at 70 kg, then the message once the weight is emptied.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalorieBurntTest {

    @Test
    public void walkingFiveKmAtSeventyKgAndEmptyWeight() {
        CalorieBurnt screen = Robolectric.buildActivity(CalorieBurnt.class).setup().get();
        TextView result = screen.findViewById(R.id.textViewResult);
        ((Spinner) screen.findViewById(R.id.distanceUnitSpinner)).setSelection(1);
        ((EditText) screen.findViewById(R.id.distanceEditText)).setText("5");
        EditText weight = screen.findViewById(R.id.weightEditText);
        weight.setText("70");
        screen.findViewById(R.id.calculate).performClick();
        // The figure depends on the unit at index 1 of the distance spinner as well as on the
        // distance and the weight.
        assertEquals("Calories burnt: 313.09 calories", result.getText().toString());

        weight.setText("");
        screen.findViewById(R.id.calculate).performClick();
        // An empty weight gives the prompt in place of a number.
        assertEquals("Please enter valid numbers", result.getText().toString());
    }
}
