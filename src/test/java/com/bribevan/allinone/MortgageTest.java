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
        assertEquals("Monthly payment: 88.85\nTotal interest: 66.19", result.getText().toString());

        ((Spinner) m.findViewById(R.id.spinner_solve)).setSelection(3);
        ShadowLooper.idleMainLooper();
        ((EditText) m.findViewById(R.id.editText_emi_loan)).setText("88.85");
        m.calculateEMI(null);
        assertEquals("Term: 12 months", result.getText().toString());

        ((EditText) m.findViewById(R.id.editText_emi_loan)).setText("");
        m.calculateEMI(null);
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
