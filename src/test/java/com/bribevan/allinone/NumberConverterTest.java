/*
 * Checks the number converter, which refills one text row per unit whenever the input changes. The
 * rows are read by small integer view ids.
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
public class NumberConverterTest {

    private String row(NumberConverter screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void fillsOneRowPerUnitAndCountsAnEmptyFieldAsZero() {
        NumberConverter screen = Robolectric.buildActivity(NumberConverter.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_number_field)).setText("5");
        assertEquals("5", row(screen, 1));
        // An input of 5 shows as 5, 50,000, 5,000 and 0.000005 in rows 1, 2, 3 and 9. Each row
        // applies its own factor and groups thousands with commas.
        assertEquals("50,000", row(screen, 2));
        assertEquals("5,000", row(screen, 3));
        assertEquals("0.000005", row(screen, 9));
        ((EditText) screen.findViewById(R.id.input_number_field)).setText("");
        assertEquals("0", row(screen, 2));
    }
}
