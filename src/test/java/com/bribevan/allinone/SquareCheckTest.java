/*
 * Checks the right-triangle solver from two legs, the demand for two values, and the refusal of a
 * leg not shorter than the hypotenuse.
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
public class SquareCheckTest {

    @Test
    public void solvesTheTriangleFromTwoSidesAndAsksForTwoValues() {
        Activity screen = Robolectric.buildActivity(SquareCheck.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView2);
        ((EditText) screen.findViewById(R.id.inputSca)).setText("3");
        ((EditText) screen.findViewById(R.id.inputScb)).setText("4");
        screen.findViewById(R.id.calculateRT).performClick();
        // c = √(3² + 4²) = 5 and ∠A = atan(3/4) = 36.87°, with ∠B its complement, 53.13°.
        assertEquals("a = 3, b = 4, c = 5, ∠A = 36.87°, ∠B = 53.13°", result.getText().toString());

        ((EditText) screen.findViewById(R.id.inputScb)).setText("");
        screen.findViewById(R.id.calculateRT).performClick();
        // Only one value remains, so nothing can be solved.
        assertEquals("Enter at least two values greater than zero", result.getText().toString());

        // A leg no shorter than the hypotenuse is refused.
        ((EditText) screen.findViewById(R.id.inputScc)).setText("3");
        screen.findViewById(R.id.calculateRT).performClick();
        // a = 3 and c = 3: a leg equal to the hypotenuse counts as not shorter.
        assertEquals("The hypotenuse c must be longer than a!", result.getText().toString());
        ((EditText) screen.findViewById(R.id.inputSca)).setText("");
        ((EditText) screen.findViewById(R.id.inputScb)).setText("4");
        screen.findViewById(R.id.calculateRT).performClick();
        // With a blank, b = 4 is checked against c = 3 in the same way.
        assertEquals("The hypotenuse c must be longer than b!", result.getText().toString());
    }
}
