/*
 * Sets a pregnancy start date on the due-date screen through onDateChosen and checks the date
 * field, the conception and due dates, and the age line for a start that falls within the
 * pregnancy.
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
public class BabyDueDateTest {

    @Test
    public void conceptionAndDueDateFromStartDate() {
        BabyDueDate screen = Robolectric.buildActivity(BabyDueDate.class).setup().get();
        TextView result = screen.findViewById(R.id.result_display);
        screen.findViewById(R.id.date_input_calendar_image).performClick();
        screen.onDateChosen(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime());
        // The chosen date is also written back into the date field in the short month format.
        assertEquals("Jan 1, 2024", ((TextView) screen.findViewById(R.id.add_date_edit_text)).getText().toString());
        assertEquals("Conception date: Jan 15, 2024\nDue date: Oct 8, 2024\n", result.getText().toString());

        // A start 45 days ago lies inside the pregnancy, so its age is shown too.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -45);
        screen.onDateChosen(start.getTime());
        // 45 days is 6 × 7 + 3; only the ending is compared because the dates above it move with
        // today.
        assertTrue(result.getText().toString().endsWith("\nPregnancy age: 6 week 3 day"));
    }
}
