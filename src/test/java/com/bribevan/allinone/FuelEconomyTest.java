/*
 * Checks that the FuelEconomy screen converts US miles per gallon into litres per 100 km as the
 * first field is typed. It also covers a zero input and an empty field.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelEconomyTest {

    @Test
    public void mpgUsToLitresPer100Km() {
        FuelEconomy screen = Robolectric.buildActivity(FuelEconomy.class).setup().get();
        EditText first = screen.findViewById(R.id.unit3Text), second = screen.findViewById(R.id.unit4Text);
        first.setText("25");
        // 25 mpg becomes about 9.41 L/100 km, shown with nine decimal places.
        assertEquals("9.408583333", second.getText().toString());

        first.setText("0");
        // Zero mpg has no finite inverse, so ∞ is shown instead of a number.
        assertEquals("∞", second.getText().toString());
        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
