/*
 * Checks the fixed deposit screen, calling its handler directly with a null view: quarterly
 * compounding at a quarter of the yearly rate, and a blank field refused.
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
public class TimeDepositTest {

    @Test
    public void compoundsQuarterlyAtTheQuarterlyRateAndRejectsEmptyField() {
        TimeDeposit td = Robolectric.buildActivity(TimeDeposit.class).setup().get();
        TextView result = td.findViewById(R.id.result);
        ((EditText) td.findViewById(R.id.principleInput)).setText("10000");
        ((EditText) td.findViewById(R.id.rateInput)).setText("10");
        ((EditText) td.findViewById(R.id.yearsInput)).setText("1");
        td.calculateFD(null);
        // 10,000 × 1.025^4 = 11,038.13, so 1,038.13 interest.
        assertEquals("Interest earned: 1,038.13\nTotal amount: 11,038.13", result.getText().toString());

        ((EditText) td.findViewById(R.id.rateInput)).setText("");
        td.calculateFD(null);
        // A blank rate gives the error instead of the report.
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
