/*
 * Checks the age screen's span between two picked dates: the breakdown and the totals, the error
 * for an end before the start, the count across a short month, and that a picker reopened after
 * rotation fills the field whose button opened it.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AgeTest {

    @Test
    public void showsAgeInEveryUnitAndRejectsAnEndBeforeTheStart() {
        Age screen = Robolectric.buildActivity(Age.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        screen.findViewById(R.id.start_date_butn).performClick();
        // GregorianCalendar months start at zero, so this is 15 August 1990 and the end below is
        // 10 March 2024.
        screen.onDateChosen(new GregorianCalendar(1990, 7, 15).getTime());
        screen.findViewById(R.id.end_date_butn).performClick();
        screen.onDateChosen(new GregorianCalendar(2024, 2, 10).getTime());
        // 402 months is 33 × 12 + 6. The 12,261 days are 1,751 weeks and 4 days, and 12,261 × 24 =
        // 294,264 hours, × 60 = 17,655,840 minutes, × 60 = 1,059,350,400 seconds.
        assertEquals("Years, months, days: 33 years 6 months 24 days\nTotal months: 402 months 24 days\n"
                + "Total weeks: 1,751 weeks 4 days\nTotal days: 12,261\nTotal hours: 294,264 hrs\n"
                + "Total minutes: 17,655,840 min\nTotal seconds: 1,059,350,400 sec\n", result.getText().toString());

        // No button is clicked first, so this date replaces the end date, one day before the start
        // date.
        screen.onDateChosen(new GregorianCalendar(1990, 7, 14).getTime());
        assertEquals("The end date must not be before the start date", result.getText().toString());
    }

    @Test
    public void borrowsNoDaysPastTheEndOfAShortMonth() {
        Age screen = Robolectric.buildActivity(Age.class).setup().get();
        screen.findViewById(R.id.start_date_butn).performClick();
        screen.onDateChosen(new GregorianCalendar(2023, 0, 30).getTime());
        screen.findViewById(R.id.end_date_butn).performClick();
        screen.onDateChosen(new GregorianCalendar(2023, 2, 1).getTime());
        TextView result = screen.findViewById(R.id.result);
        // February 2023 has no 30th. The expected line counts one month to the end of February and
        // one day more to 1 March.
        assertEquals("Years, months, days: 0 years 1 months 1 days", result.getText().toString().split("\n")[0]);
    }

    @Test
    public void aDatePickedAfterARotationFillsTheFieldThatOpenedThePicker() {
        ActivityController<Age> controller = Robolectric.buildActivity(Age.class).setup();
        controller.get().findViewById(R.id.end_date_butn).performClick();
        // Lets the picker fragment be added before the activity is recreated.
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Age screen = controller.get();
        DatePickerFragment picker = (DatePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Month 1 is February; 29 February 2024 exists because 2024 is a leap year.
        dialog.updateDate(2024, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TextView endField = screen.findViewById(R.id.end_date_field);
        // The expected text comes from the screen's own dateFormat, so the assertion holds in any
        // locale.
        assertEquals(screen.dateFormat.format(new GregorianCalendar(2024, 1, 29).getTime()), endField.getText().toString());
    }
}
