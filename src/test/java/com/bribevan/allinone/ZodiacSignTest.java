/*
 * Checks the sign finder: a spinner choice and a typed day give the sign, which updates as the day
 * is typed, or an error for a day the chosen month lacks.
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
public class ZodiacSignTest {

    @Test
    public void findsTheSignOnEachSideOfTheCutOffAndRejectsADayTheMonthLacks() {
        ZodiacSign screen = Robolectric.buildActivity(ZodiacSign.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        EditText day = screen.findViewById(R.id.dayInput);
        ((Spinner) screen.findViewById(R.id.signType)).setSelection(2);
        day.setText("20");
        // With choice 2, the change from Pisces to Aries falls between day 20 and day 21.
        assertEquals("Sign: Pisces", result.getText().toString());
        day.setText("21");
        assertEquals("Sign: Aries", result.getText().toString());
        ((Spinner) screen.findViewById(R.id.signType)).setSelection(1);
        day.setText("30");
        // Choice 1 has no 30th day, so day 30 is rejected.
        assertEquals("Invalid day for this month", result.getText().toString());
    }
}
