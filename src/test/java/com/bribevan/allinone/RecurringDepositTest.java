/*
 * Checks the recurring deposit screen by calling its handler directly: a priced case, a zero rate
 * and a blank field, with each result read from one text view.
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
public class RecurringDepositTest {

    @Test
    public void computesMaturityAndRejectsEmptyField() {
        RecurringDeposit rd = Robolectric.buildActivity(RecurringDeposit.class).setup().get();
        TextView result = rd.findViewById(R.id.textview4);
        ((EditText) rd.findViewById(R.id.txt_amount)).setText("1000");
        ((EditText) rd.findViewById(R.id.txt_rate)).setText("12");
        ((EditText) rd.findViewById(R.id.txt_period)).setText("12");
        // The handler is called with a null view, which works only because it does not use its
        // argument.
        rd.calculateRD(null);
        // The principal is 1,000 × 12 months = 12,000, and the interest is 12,801.07 − 12,000 =
        // 801.07.
        assertEquals("Principal amount: 12,000\nMaturity amount: 12,801.07\nInterest earned: 801.07",
                result.getText().toString());
        // At a rate of 0 the maturity is the sum of the deposits.
        ((EditText) rd.findViewById(R.id.txt_rate)).setText("0");
        rd.calculateRD(null);
        assertEquals("Principal amount: 12,000\nMaturity amount: 12,000\nInterest earned: 0", result.getText().toString());

        ((EditText) rd.findViewById(R.id.txt_period)).setText("");
        rd.calculateRD(null);
        // Clearing the period replaces the whole report with the error text.
        assertEquals("Invalid number", result.getText().toString());
    }
}
