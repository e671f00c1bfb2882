/*
 * Opens the date picker of the conception-date screen, passes due dates to onDateChosen and reads
 * the result text. A fixed past due date gives only the conception date, and a due date still
 * ahead adds the pregnancy age.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BabyConceptionDateTest {

    @Test
    public void conceptionDateFromDueDate() {
        BabyConceptionDate screen = Robolectric.buildActivity(BabyConceptionDate.class).setup().get();
        TextView result = screen.findViewById(R.id.result_display);
        screen.findViewById(R.id.date_input_calendar_image).performClick();
        screen.onDateChosen(new GregorianCalendar(2024, Calendar.OCTOBER, 8).getTime());
        // Jan 16 lies 266 days before Oct 8 in the leap year 2024, and no age line follows for
        // this past date.
        assertEquals("Conception date: Jan 16, 2024\n", result.getText().toString());

        // A due date 235 days ahead puts the start of the pregnancy 45 days ago.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 235);
        screen.onDateChosen(due.getTime());
        // 45 days is 6 × 7 + 3, hence 6 week 3 day; only the ending is compared because the
        // conception date above it moves with today.
        assertTrue(result.getText().toString().endsWith("\nPregnancy age: 6 week 3 day"));
    }
}
