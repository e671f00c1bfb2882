/*
 * Checks that the DaysFromDate screen moves a chosen start date by a typed amount, using the unit
 * and direction spinners, and writes the new date as text. The result is recomputed when the
 * amount changes.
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

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DaysFromDateTest {

    @Test
    public void movesTheDateByDaysWeeksOrMonths() {
        DaysFromDate screen = Robolectric.buildActivity(DaysFromDate.class).setup().get();
        TextView result = screen.findViewById(R.id.dcResult);
        EditText amount = screen.findViewById(R.id.iDays);
        screen.findViewById(R.id.iDateButton).performClick();
        screen.onDateChosen(new GregorianCalendar(2023, 0, 31).getTime());
        // Choosing the date alone shows nothing until an amount is typed.
        assertEquals("", result.getText().toString());
        ((Spinner) screen.findViewById(R.id.spinnerTimeUnit)).setSelection(2);
        // The spinner is set before the amount, so the text change recomputes with the new unit.
        amount.setText("1");
        // Unit index 2 counts months: 31 Jan plus one month is clamped to 28 Feb 2023, the last
        // day of that month.
        assertEquals("Feb 28, 2023", result.getText().toString());

        ((Spinner) screen.findViewById(R.id.spinnerTimeUnit)).setSelection(0);
        ((Spinner) screen.findViewById(R.id.spinnerDirection)).setSelection(1);
        amount.setText("10");
        // Unit index 0 counts days and direction index 1 counts backwards, so 31 Jan minus 10 days
        // is 21 Jan.
        assertEquals("Jan 21, 2023", result.getText().toString());
    }
}
