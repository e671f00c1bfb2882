/*
 * Types a cat's age on the cat-age screen and reads the human age, then the message for an age
 * outside 1 to 21.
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
public class CatAgeTest {

    @Test
    public void humanAgeOfTwelveYearOldCatAndOutOfRange() {
        CatAge screen = Robolectric.buildActivity(CatAge.class).setup().get();
        TextView result = screen.findViewById(R.id.textViewHumanAge);
        EditText age = screen.findViewById(R.id.monthEditText);
        age.setText("12");
        // The result follows the text as it is set, with no button pressed.
        assertEquals("Human age: 64", result.getText().toString());

        // 22 is one above the top of the accepted range.
        age.setText("22");
        assertEquals("Please enter a whole number between 1 and 21!", result.getText().toString());
    }
}
