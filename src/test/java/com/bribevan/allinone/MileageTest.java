/*
 * Checks the mileage screen, which divides distance by fuel after the calculate button is tapped:
 * 100 / 4 = 25 miles per gallon. Clearing the fuel field makes the same button show an error.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MileageTest {

    @Test
    public void milesPerGallon() {
        Mileage screen = Robolectric.buildActivity(Mileage.class).setup().get();
        TextView result = screen.findViewById(R.id.resultTextMileage);
        ((EditText) screen.findViewById(R.id.distanceField)).setText("100");
        ((EditText) screen.findViewById(R.id.fuelAmountField)).setText("4");
        screen.findViewById(R.id.mileage_calculate).performClick();
        assertEquals("Mileage: 25 miles per gallon", result.getText().toString());

        ((EditText) screen.findViewById(R.id.fuelAmountField)).setText("");
        screen.findViewById(R.id.mileage_calculate).performClick();
        assertEquals("Wrong input", result.getText().toString());
    }
}
