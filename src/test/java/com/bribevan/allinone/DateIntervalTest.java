/*
 * Feeds two dates into the DateInterval screen through its onDateChosen callback and reads the
 * four-line summary that it writes, both as first computed and after the end-day checkbox is
 * tapped. The span helper clicks a pick button to choose which date the next callback sets, so
 * each onDateChosen must follow its button's click. The tests cover a plain span, end dates that
 * fall after a short month, and a period that crosses a daylight-saving change.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateIntervalTest {

    /**
     * Builds a fresh screen for each call and returns the result text before and after addDayCheck
     * is tapped, joined by "|". Months in the int arrays are zero-based, as GregorianCalendar
     * expects.
     */
    private static String span(int[] from, int[] to) {
        DateInterval screen = Robolectric.buildActivity(DateInterval.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        screen.findViewById(R.id.pickFromDate).performClick();
        screen.onDateChosen(new GregorianCalendar(from[0], from[1], from[2]).getTime());
        // With only the start date set, no result is shown yet.
        assertEquals("", result.getText().toString());
        screen.findViewById(R.id.pickToDate).performClick();
        screen.onDateChosen(new GregorianCalendar(to[0], to[1], to[2]).getTime());
        String plain = result.getText().toString();
        screen.findViewById(R.id.addDayCheck).performClick();
        return plain + "|" + result.getText();
    }

    @Test
    public void showsSpanAndTotalsWithAndWithoutEndDay() {
        // From 20 Jan to 5 Mar 2023 is one month to 20 Feb, then 13 days because February has 28
        // days: 44 days in all, or 6 weeks 2 days. Counting the end day adds one to every total.
        assertEquals("Age: 0 years 1 months 13 days\nTotal months: 1 months 13 days\n"
                + "Total weeks: 6 weeks 2 days\nTotal days: 44\n|Age: 0 years 1 months 14 days\n"
                + "Total months: 1 months 14 days\nTotal weeks: 6 weeks 3 days\nTotal days: 45\n",
                span(new int[]{2023, 0, 20}, new int[]{2023, 2, 5}));
    }

    @Test
    public void borrowsNoDaysPastTheEndOfAShortMonth() {
        // 30 Jan to 1 Mar 2023 and 31 Mar to 1 May 2024 both give 1 month 1 day, with no days
        // counted past the short month's end. 30 Jan to 29 Mar gives 1 month 29 days.
        assertEquals("Age: 0 years 1 months 1 days", span(new int[]{2023, 0, 30}, new int[]{2023, 2, 1}).split("\n")[0]);
        assertEquals("Age: 0 years 1 months 1 days", span(new int[]{2024, 2, 31}, new int[]{2024, 4, 1}).split("\n")[0]);
        assertEquals("Age: 0 years 1 months 29 days", span(new int[]{2023, 0, 30}, new int[]{2023, 2, 29}).split("\n")[0]);
    }

    @Test
    public void countsTheDayThatDaylightSavingShortens() {
        TimeZone saved = TimeZone.getDefault();
        // London clocks move forward between 1 Jan and 1 Jul 2024, so one day in the span is 23
        // hours long. The count must still be 31+29+31+30+31+30 = 182.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            String text = span(new int[]{2024, 0, 1}, new int[]{2024, 6, 1});
            // Index 3 is the Total days line of the part before the "|".
            assertEquals("Total days: 182", text.split("\n")[3]);
        } finally {
            // The default zone is restored even if the assertion fails, so other tests keep their
            // own zone.
            TimeZone.setDefault(saved);
        }
    }
}
