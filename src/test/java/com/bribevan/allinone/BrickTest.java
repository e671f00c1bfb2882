/*
 * Fills in the brick screen's wall and brick fields, clicks calculate and compares the whole
 * result text for three cases: a standard brick picked from the size spinner, a custom brick with
 * a unit chosen beside each field, and a missing value.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrickTest {

    @Test
    public void countsBricksAndMortarForStandardAndCustomBricks() {
        // The screen is held as a plain Activity because only its views are used.
        Activity screen = Robolectric.buildActivity(Brick.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        ((EditText) screen.findViewById(R.id.wallheight)).setText("3");
        ((EditText) screen.findViewById(R.id.wallwidth)).setText("2.5");
        ((Spinner) screen.findViewById(R.id.bricksize)).setSelection(3); // UK 21.5 x 10.25 x 6.5 cm
        screen.findViewById(R.id.calculateBricks).performClick();
        // The wall is 3 × 2.5 = 7.5 square meters.
        assertEquals("Wall area: 7.5 square meters\nBricks: 423\nMortar: 0.16 cubic meters\nSand: 62\n"
                + "Cement bags: 2\nTotal mortar (+15%): 0.19 cubic meters\n", result.getText().toString());

        // A custom brick 10 cm high, 10 cm deep and 8 inches long, each unit picked beside its field.
        ((RadioButton) screen.findViewById(R.id.radio_inputbrick)).setChecked(true);
        ((EditText) screen.findViewById(R.id.wallheight)).setText("4");
        ((EditText) screen.findViewById(R.id.brickheight)).setText("10");
        ((EditText) screen.findViewById(R.id.brickwidth)).setText("10");
        ((EditText) screen.findViewById(R.id.brickjoint)).setText("8");
        ((Spinner) screen.findViewById(R.id.brickheightunits)).setSelection(0); // inches, beside the length
        // The 4 × 2.5 wall is 10 square meters, shown here in square feet as 107.64, since 1 m² is
        // about 10.764 ft².
        screen.findViewById(R.id.calculateBricks).performClick();
        assertEquals("Wall area: 107.64 square feet\nBricks: 410\nMortar: 5.89 cubic feet\nSand: 63\n"
                + "Cement bags: 2\nTotal mortar (+15%): 6.78 cubic feet\n", result.getText().toString());

        ((EditText) screen.findViewById(R.id.brickjoint)).setText("");
        screen.findViewById(R.id.calculateBricks).performClick();
        // Emptying one field, here brickjoint, is enough to get the prompt in place of a result.
        assertEquals("Please enter all the values", result.getText().toString());
    }
}
