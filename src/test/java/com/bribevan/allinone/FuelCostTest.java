/*
 * Checks that the FuelCost screen, when its button is pressed, gives a trip's fuel cost and volume
 * from a distance, an efficiency and a price. An empty field gives the error text instead.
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
public class FuelCostTest {

    @Test
    public void costAndLitresOfATrip() {
        FuelCost screen = Robolectric.buildActivity(FuelCost.class).setup().get();
        TextView result = screen.findViewById(R.id.tv_result);
        ((Spinner) screen.findViewById(R.id.spinner_fuel_distance)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinner_fuel_quantity)).setSelection(2);
        ((EditText) screen.findViewById(R.id.et_fuel_distance)).setText("300");
        ((EditText) screen.findViewById(R.id.et_fuel_efficiency)).setText("15");
        ((EditText) screen.findViewById(R.id.et_fuel_price)).setText("1.5");
        screen.findViewById(R.id.fuel_calculate).performClick();
        // With distance unit index 1 and quantity unit index 2, 300 divided by an efficiency of 15
        // is 20 litres, and 20 × 1.5 is a cost of 30.
        assertEquals("Fuel cost: 30\nFuel volume: 20 liters", result.getText().toString());

        ((EditText) screen.findViewById(R.id.et_fuel_price)).setText("");
        screen.findViewById(R.id.fuel_calculate).performClick();
        // The empty price field replaces both results with the error text.
        assertEquals("Invalid input", result.getText().toString());
    }
}
