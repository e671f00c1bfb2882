/*
 * Checks the schedule that Mortgage opens. Seeded preferences select monthly payments with annual
 * compounding, and generateSchedule starts LoanSchedule. The recorded intent then builds the
 * schedule screen, whose rows are read as text.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoanScheduleTest {

    /**
     * Joins the text views of one schedule row with " | " in on-screen column order, so a whole
     * row is compared as one string.
     */
    private static String row(LoanSchedule s, int index) {
        LinearLayout row = (LinearLayout) ((LinearLayout) s.findViewById(R.id.rows)).getChildAt(index);
        String text = "";
        for (int i = 0; i < row.getChildCount(); i++)
            text += (i > 0 ? " | " : "") + ((TextView) row.getChildAt(i)).getText();
        return text;
    }

    @Test
    public void chargesTheRatePerPaymentOnEachBalance() {
        // Monthly payments, annual compounding, as AnnuityOptions stores them.
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_data", Context.MODE_PRIVATE)
                .edit().putInt("loan_payment", 2).putInt("loan_compound", 5).commit();
        Mortgage m = Robolectric.buildActivity(Mortgage.class).setup().get();
        ((EditText) m.findViewById(R.id.editText_principal_loan)).setText("1000");
        ((EditText) m.findViewById(R.id.editText_rate_loan)).setText("12");
        ((EditText) m.findViewById(R.id.editText_time_loan)).setText("1");
        m.generateSchedule(null);
        // Robolectric records the started activity instead of launching it. The recorded intent is
        // what builds the schedule screen below.
        Intent opened = shadowOf(m).getNextStartedActivity();

        LoanSchedule s = Robolectric.buildActivity(LoanSchedule.class, opened).setup().get();
        assertEquals(12, ((LinearLayout) s.findViewById(R.id.rows)).getChildCount());
        // 12% a year compounded annually is a monthly rate of 1.12^(1/12) − 1 ≈ 0.949%. The first
        // interest on 1000 is therefore 9.49, and the remaining 79.07 of the payment lowers the
        // balance.
        assertEquals("1 | 9.49 | 79.07 | 920.93", row(s, 0));
        assertEquals("11 | 1.66 | 86.90 | 87.75", row(s, 10));
        assertEquals("12 | 0.83 | 87.73 | 0.00", row(s, 11));

        // At a rate of 0 each payment is an even share of the principal.
        ((EditText) m.findViewById(R.id.editText_rate_loan)).setText("0");
        m.generateSchedule(null);
        s = Robolectric.buildActivity(LoanSchedule.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("1 | 0.00 | 83.33 | 916.67", row(s, 0));
    }
}
