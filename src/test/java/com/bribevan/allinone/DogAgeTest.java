/*
 * Checks that the DogAge screen turns a dog's age in years into a human age as it is typed, and
 * that it rejects an age outside its accepted range.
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
public class DogAgeTest {

    @Test
    public void humanAgeOfFiveYearOldDogAndZero() {
        DogAge screen = Robolectric.buildActivity(DogAge.class).setup().get();
        TextView result = screen.findViewById(R.id.txt_human_age);
        EditText age = screen.findViewById(R.id.txt_age);
        age.setText("5");
        // A dog aged 5 maps to a human age of 36.
        assertEquals("Human age: 36", result.getText().toString());

        age.setText("0");
        // 0 lies outside 1 to 18, so the message replaces the result.
        assertEquals("Please enter a whole number between 1 and 18!", result.getText().toString());
    }
}
