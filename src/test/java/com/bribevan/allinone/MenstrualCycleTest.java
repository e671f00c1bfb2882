/*
 * Tests the cycle screen. A start date goes in through onDateChosen, and a 28-day cycle then lists
 * twelve later dates 28 days apart. A date field holding unparsable text gives an error.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MenstrualCycleTest {

    @Test
    public void twelveNextPeriodsAndBadDate() {
        MenstrualCycle screen = Robolectric.buildActivity(MenstrualCycle.class).setup().get();
        TextView result = screen.findViewById(R.id.resultText);
        screen.findViewById(R.id.startDateButton).performClick();
        // Calls the picker callback directly with 1 January 2024 rather than driving the dialog.
        screen.onDateChosen(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime());
        ((EditText) screen.findViewById(R.id.cycle_length)).setText("28");
        screen.findViewById(R.id.calculate).performClick();
        // Jan 1 + 28 days = Jan 29, and Feb 26 + 28 days reaches Mar 25 because February 2024 has
        // 29 days.
        assertEquals("Next periods:\nJan 29, 2024\nFeb 26, 2024\nMar 25, 2024\nApr 22, 2024\nMay 20, 2024\n"
                + "Jun 17, 2024\nJul 15, 2024\nAug 12, 2024\nSep 9, 2024\nOct 7, 2024\nNov 4, 2024\nDec 2, 2024\n",
                result.getText().toString());

        ((EditText) screen.findViewById(R.id.startDateField)).setText("someday");
        screen.findViewById(R.id.calculate).performClick();
        assertEquals("Wrong input", result.getText().toString());
    }
}
