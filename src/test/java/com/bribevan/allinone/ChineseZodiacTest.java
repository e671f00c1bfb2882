/*
 * Picks birth dates on the zodiac screen through onDateChosen and checks the sign and element on
 * either side of the 1950 new year, then the message for a year below the supported range.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseZodiacTest {

    @Test
    public void namesSignAndElementOnEachSideOfNewYearAndRejectsAYearOutsideTheTable() {
        ChineseZodiac screen = Robolectric.buildActivity(ChineseZodiac.class).setup().get();
        TextView result = screen.findViewById(R.id.zodiac_result);
        screen.findViewById(R.id.edit_date_of_birth).performClick();
        // Calendar months count from 0, so 1 is February: Feb 10 still falls in the Ox year and
        // Feb 20 in the Tiger year.
        screen.onDateChosen(new GregorianCalendar(1950, 1, 10).getTime());
        assertEquals("Zodiac sign: Ox\nElement: Yin Earth", result.getText().toString());
        screen.onDateChosen(new GregorianCalendar(1950, 1, 20).getTime());
        assertEquals("Zodiac sign: Tiger\nElement: Yang Metal", result.getText().toString());
        screen.onDateChosen(new GregorianCalendar(1923, 5, 1).getTime());
        assertEquals("Please pick a year from 1924 to 2043!", result.getText().toString());
    }
}
