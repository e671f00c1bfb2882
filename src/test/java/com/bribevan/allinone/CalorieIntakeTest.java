/*
 * Fills age, height and weight on the calorie-intake screen, clicks calculate, and checks the
 * daily need for a 30-year-old at 165 cm and 60 kg, then the prompt once the age is emptied.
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
public class CalorieIntakeTest {

    @Test
    public void lightlyActiveWomanAndEmptyAge() {
        CalorieIntake screen = Robolectric.buildActivity(CalorieIntake.class).setup().get();
        TextView result = screen.findViewById(R.id.textViewResult);
        EditText age = screen.findViewById(R.id.ageEditText);
        age.setText("30");
        ((EditText) screen.findViewById(R.id.heightCmEditText)).setText("165");
        ((EditText) screen.findViewById(R.id.weightEditText)).setText("60");
        screen.findViewById(R.id.calculate).performClick();
        // No sex or activity is set here, so the figure follows whatever the screen selects by
        // default.
        assertEquals("Calorie need: 1,848.35 calories per day", result.getText().toString());

        age.setText("");
        screen.findViewById(R.id.calculate).performClick();
        assertEquals("Please enter valid numbers", result.getText().toString());
    }
}
