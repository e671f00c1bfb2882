/*
 * Drives the loan calculator by calling calculateEMI with a null view. It finds the payment, then,
 * after the solve spinner changes, the term and the rate for a given payment. It also checks the
 * errors for an unreachable payment, an empty field and a lone decimal point.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MortgageTest {

    @Test
    public void solvesPaymentAndTermAndRejectsEmptyField() {
        Mortgage m = Robolectric.buildActivity(Mortgage.class).setup().get();
        TextView result = m.findViewById(R.id.result);
        ((EditText) m.findViewById(R.id.editText_principal_loan)).setText("1000");
        ((EditText) m.findViewById(R.id.editText_rate_loan)).setText("12");
        ((EditText) m.findViewById(R.id.editText_time_loan)).setText("1");
        m.calculateEMI(null);
        // The standard annuity formula at 1% a month gives 88.8488 on 1000. Twelve such payments
        // total 1066.19, so the interest is 66.19.
        assertEquals("Monthly payment: 88.85\nTotal interest: 66.19", result.getText().toString());
        // A rate of 0 spreads the principal evenly.
        ((EditText) m.findViewById(R.id.editText_rate_loan)).setText("0");
        m.calculateEMI(null);
        // 1000 / 12 = 83.33.
        assertEquals("Monthly payment: 83.33\nTotal interest: 0", result.getText().toString());
        ((EditText) m.findViewById(R.id.editText_rate_loan)).setText("12");

        ((Spinner) m.findViewById(R.id.spinner_solve)).setSelection(3);
        // Idling delivers the spinner change before the payment field is read.
        ShadowLooper.idleMainLooper();
        ((EditText) m.findViewById(R.id.editText_emi_loan)).setText("88.85");
        m.calculateEMI(null);
        // Solving for the term with the rounded payment 88.85 still lands on 12 months.
        assertEquals("Term: 12 months", result.getText().toString());

        // A payment that no rate from 0 to 500% gives has no answer.
        ((Spinner) m.findViewById(R.id.spinner_solve)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((EditText) m.findViewById(R.id.editText_emi_loan)).setText("50");
        m.calculateEMI(null);
        // Twelve payments of 50 repay only 600 of the 1000, so no rate in range fits.
        assertEquals(m.getString(R.string.text_outside_range), result.getText().toString());

        ((EditText) m.findViewById(R.id.editText_emi_loan)).setText("");
        m.calculateEMI(null);
        assertEquals("Please enter valid values", result.getText().toString());

        // A lone "." is no number, also for the schedule.
        ((EditText) m.findViewById(R.id.editText_rate_loan)).setText(".");
        // The schedule path reports the same error in the calculator's result view.
        m.generateSchedule(null);
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
