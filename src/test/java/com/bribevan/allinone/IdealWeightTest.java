/*
 * Drives the ideal-weight screen in a Robolectric test. It enters a height in centimetres, taps
 * calculate and checks the range text, then clears the field and checks that the prompt appears
 * instead.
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
public class IdealWeightTest {

    @Test
    public void rangeFor180CmAndEmptyField() {
        IdealWeight screen = Robolectric.buildActivity(IdealWeight.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        EditText cm = screen.findViewById(R.id.cm_field);
        cm.setText("180");
        screen.findViewById(R.id.calculate).performClick();
        assertEquals("Ideal weight: 59.94 kg - 80.97 kg", result.getText().toString());

        // An empty height gives no range. The same result view shows the fill-in prompt instead.
        cm.setText("");
        screen.findViewById(R.id.calculate).performClick();
        assertEquals("Please fill in the height", result.getText().toString());
    }
}
