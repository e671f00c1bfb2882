/*
 * Checks the vinyl flooring screen: two room sides and a roll figure go in, a click computes the
 * area and the length needed, and an empty field shows an error.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VinylFlooringTest {

    @Test
    public void givesTheAreaAndTheLengthOfRoll() {
        Activity screen = Robolectric.buildActivity(VinylFlooring.class).setup().get();
        TextView result = screen.findViewById(R.id.yelv_txt_result);
        ((EditText) screen.findViewById(R.id.yelv_edittext_room)).setText("5");
        ((EditText) screen.findViewById(R.id.yelv_edittext_room2)).setText("4");
        ((EditText) screen.findViewById(R.id.yelv_edittext_roll_length)).setText("2");
        screen.findViewById(R.id.calculateRoll).performClick();
        // 5 × 4 = 20 square meters, and 20 divided by the roll figure 2 gives 10 meters.
        assertEquals("Floor area: 20 square meters\nVinyl length needed: 10 meters", result.getText().toString());

        ((EditText) screen.findViewById(R.id.yelv_edittext_roll_length)).setText("");
        screen.findViewById(R.id.calculateRoll).performClick();
        // Clearing the roll figure, which is the divisor above, gives the error text rather than a
        // result.
        assertEquals("Invalid input", result.getText().toString());
    }
}
