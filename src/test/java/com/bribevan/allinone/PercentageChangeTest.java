/*
 * Checks the percentage-change screen, which recomputes as either field changes and already shows
 * 100% before any edit.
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
public class PercentageChangeTest {

    @Test
    public void showsTheChangeFromOldToNewAndBlanksAZeroOldValue() {
        PercentageChange screen = Robolectric.buildActivity(PercentageChange.class).setup().get();
        TextView result = screen.findViewById(R.id.ac_result_textView);
        assertEquals("Percentage change: 100%", result.getText().toString());
        ((EditText) screen.findViewById(R.id.editText1)).setText("8");
        ((EditText) screen.findViewById(R.id.editText2)).setText("6");
        // (6 − 8) / 8 = −25%.
        assertEquals("Percentage change: -25%", result.getText().toString());
        ((EditText) screen.findViewById(R.id.editText1)).setText("0");
        // An old value of 0 would divide by zero, so the result is blanked.
        assertEquals("", result.getText().toString());
    }
}
