/*
 * Checks the shopping screen's two directions: pricing an amount to buy and finding what an amount
 * of money buys in the target unit, with an error when neither is given.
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
public class ShoppingTest {

    @Test
    public void pricesAnAmountAndBuysForMoneyInAnotherUnit() {
        Shopping screen = Robolectric.buildActivity(Shopping.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        ((EditText) screen.findViewById(R.id.quantityInput)).setText("100");
        ((EditText) screen.findViewById(R.id.factorInput)).setText("1");
        ((Spinner) screen.findViewById(R.id.toUnitSpinner)).setSelection(1);

        screen.findViewById(R.id.calcButton).performClick();
        // With neither the forward nor the reverse field filled, the screen asks for one.
        assertEquals("Enter an amount to buy or the money to spend", result.getText().toString());

        ((EditText) screen.findViewById(R.id.forwardInput)).setText("250");
        screen.findViewById(R.id.calcButton).performClick();
        // 250 costs 25, so 10 units per unit of money.
        assertEquals("Price: 25", result.getText().toString());

        ((EditText) screen.findViewById(R.id.reverseInput)).setText("50");
        screen.findViewById(R.id.calcButton).performClick();
        // The forward field still holds 250, yet the quantity is shown, so a filled reverse field
        // takes precedence; 50 × 10 = 500.
        assertEquals("Quantity: 500 gram", result.getText().toString());
    }
}
