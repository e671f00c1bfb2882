/*
 * Checks the tip splitter's result text for a plain split, a split with an extra amount added, and
 * zero people.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipSplitTest {

    @Test
    public void splitsBillAndTipAddsExtraAndRejectsZeroPeople() {
        TipSplit screen = Robolectric.buildActivity(TipSplit.class).setup().get();
        TextView result = screen.findViewById(R.id.result);
        ((EditText) screen.findViewById(R.id.input1)).setText("100");
        ((EditText) screen.findViewById(R.id.input2)).setText("15");
        ((EditText) screen.findViewById(R.id.input3)).setText("4");
        // 15% of 100 is 15, which makes 115, and 115 / 4 = 28.75, while whole values show with no
        // decimal part.
        assertEquals("Tip amount: 15\nTotal: 115\nEach person pays: 28.75", result.getText().toString());

        ((RadioButton) screen.findViewById(R.id.tipsplitSecondOptionRadio)).setChecked(true);
        ((EditText) screen.findViewById(R.id.input4)).setText("5");
        // The second option adds the 5 to the total only, so 115 + 5 = 120 and 120 / 4 = 30.
        assertEquals("Tip amount: 15\nTotal: 120\nEach person pays: 30", result.getText().toString());

        ((EditText) screen.findViewById(R.id.input3)).setText("0");
        // A count of 0 people would divide by zero, so the error text is expected instead.
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
