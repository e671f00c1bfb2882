/*
 * Checks the percentage-difference screen, which measures the gap between two values against their
 * mean and recomputes on each edit.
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
public class PercentageDifferenceTest {

    @Test
    public void showsTheDifferenceAgainstTheMeanAndBlanksEqualValues() {
        PercentageDifference screen = Robolectric.buildActivity(PercentageDifference.class).setup().get();
        TextView result = screen.findViewById(R.id.ac_result_textView);
        ((EditText) screen.findViewById(R.id.editText1)).setText("10");
        ((EditText) screen.findViewById(R.id.editText2)).setText("20");
        // |10 − 20| / ((10 + 20) / 2) = 10 / 15 = 66.67%.
        assertEquals("Percentage difference: 66.67%", result.getText().toString());
        ((EditText) screen.findViewById(R.id.editText2)).setText("10");
        // Equal values leave only the label, with no number after it.
        assertEquals("Percentage difference: ", result.getText().toString());
    }
}
