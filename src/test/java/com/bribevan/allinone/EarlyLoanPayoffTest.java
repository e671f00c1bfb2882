/*
 * Fills the EarlyLoanPayoff screen's loan fields and calls calculateLoan directly to check the
 * summary for two options. An extra monthly payment reports the interest and payments saved; a
 * lump sum reports the new, lower monthly payment. A zero rate and an empty field are also
 * covered. Fields set earlier keep their values from one calculation to the next.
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

@RunWith(RobolectricTestRunner.class)
public class EarlyLoanPayoffTest {

    @Test
    public void extraPaymentAndLumpSumAndEmptyField() {
        EarlyLoanPayoff elp = Robolectric.buildActivity(EarlyLoanPayoff.class).setup().get();
        TextView result = elp.findViewById(R.id.txt_result);
        ((EditText) elp.findViewById(R.id.txt_loan_amount)).setText("10000");
        ((EditText) elp.findViewById(R.id.txt_interest_rate)).setText("6");
        ((EditText) elp.findViewById(R.id.txt_loan_term)).setText("1");
        ((EditText) elp.findViewById(R.id.txt_payments_made)).setText("6");
        ((EditText) elp.findViewById(R.id.txt_extra_payment)).setText("400");
        // Called directly with a null view instead of through a button click.
        elp.calculateLoan(null);
        // 10000 at 6% a year over 12 months is 860.66 a month, and the balance after 6 payments is
        // 5,074.81. An extra 400 a month saves one payment and 24.61 in interest.
        assertEquals("Monthly payment: 860.66 Current balance: 5,074.81\n\nSummary:\n"
                + "Interest saved: 24.61\nPayments saved: 1", result.getText().toString());

        ((Spinner) elp.findViewById(R.id.spinner_option)).setSelection(1);
        ((EditText) elp.findViewById(R.id.txt_extra_payment)).setText("1000");
        elp.calculateLoan(null);
        // Option 1 takes 1000 off the 5,074.81 balance and spreads the rest over the 6 remaining
        // months at 0.5% a month, which gives 691.07.
        assertEquals("Monthly payment: 860.66 Current balance: 5,074.81\n\nSummary:\n"
                + "New monthly payment: 691.07\nPayment reduced by: 169.6", result.getText().toString());
        // An interest-free loan is repaid in even parts.
        ((EditText) elp.findViewById(R.id.txt_interest_rate)).setText("0");
        elp.calculateLoan(null);
        // With no interest, 10000 / 12 is 833.33 and half the loan is left after 6 payments. Then
        // 4000 over 6 months is 666.67.
        assertEquals("Monthly payment: 833.33 Current balance: 5,000\n\nSummary:\n"
                + "New monthly payment: 666.67\nPayment reduced by: 166.67", result.getText().toString());

        ((EditText) elp.findViewById(R.id.txt_extra_payment)).setText("");
        elp.calculateLoan(null);
        // An empty extra-payment field gives the error text in place of the summary.
        assertEquals("Invalid input", result.getText().toString());
    }
}
