/*
 * Checks that the two temperature fields convert into each other as either one is typed in, and
 * that emptying one empties the other.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {

    @Test
    public void convertsCelsiusAndFahrenheitBothWaysAndClearsOnEmptyField() {
        Temperature screen = Robolectric.buildActivity(Temperature.class).setup().get();
        // The top field carries the right spinner's unit (°C), the bottom one the left's (°F).
        EditText celsius = screen.findViewById(R.id.leftEditText);
        EditText fahrenheit = screen.findViewById(R.id.rightEditText);
        celsius.setText("100");
        // 100 × 9/5 + 32 = 212.
        assertEquals("212", fahrenheit.getText().toString());
        fahrenheit.setText("-40");
        // −40 is the same in both scales.
        assertEquals("-40", celsius.getText().toString());
        fahrenheit.setText("");
        // Emptying a field clears the other instead of showing a value.
        assertEquals("", celsius.getText().toString());
    }
}
