/*
 * Fills the GrowingSip screen's fields and calls calculateSIP directly to check the total invested
 * and the final amount. It covers a period in months, a period in years with a yearly step-up, a
 * zero rate, and inputs that give an error. Values typed in earlier steps stay in the fields for
 * later ones.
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
public class GrowingSipTest {

    @Test
    public void countsMonthsAndYearsAsLabelledAndStepsUp() {
        GrowingSip sip = Robolectric.buildActivity(GrowingSip.class).setup().get();
        TextView result = sip.findViewById(R.id.lblResult);
        Spinner unit = sip.findViewById(R.id.spinner1);
        ((EditText) sip.findViewById(R.id.editInvest)).setText("1000");
        ((EditText) sip.findViewById(R.id.editRate)).setText("12");
        ((EditText) sip.findViewById(R.id.editTime)).setText("24");
        // The unit spinner starts on Months, so 24 means 24 monthly deposits.
        assertEquals("Months", unit.getSelectedItem());
        // Called directly with a null view instead of through a button click.
        sip.calculateSIP(null);
        // 24 deposits of 1000 make 24,000 invested. At 1% a month, with each deposit earning from
        // the month it is paid, they grow to 27,243.2.
        assertEquals("Total amount invested: 24,000\nFinal amount: 27,243.2", result.getText().toString());

        unit.setSelection(1);
        ((EditText) sip.findViewById(R.id.editTime)).setText("2");
        ((EditText) sip.findViewById(R.id.editStepupBy)).setText("10");
        sip.calculateSIP(null);
        // Two years with a 10% step-up are 12 months of 1000 and then 12 of 1100, which is 25,200
        // invested.
        assertEquals("Total amount invested: 25,200\nFinal amount: 28,524.13", result.getText().toString());
        // A rate of 0 gives the sum of the deposits; a lone "." as the step-up is an error.
        ((EditText) sip.findViewById(R.id.editRate)).setText("0");
        sip.calculateSIP(null);
        assertEquals("Total amount invested: 25,200\nFinal amount: 25,200", result.getText().toString());
        ((EditText) sip.findViewById(R.id.editStepupBy)).setText(".");
        sip.calculateSIP(null);
        assertEquals("Please enter valid values", result.getText().toString());

        ((EditText) sip.findViewById(R.id.editTime)).setText("");
        sip.calculateSIP(null);
        // An empty time field gives the same message as the lone ".".
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
