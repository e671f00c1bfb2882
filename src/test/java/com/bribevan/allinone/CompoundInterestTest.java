/*
 * Fills principal, rate and time on the compound interest screen and calls its calculateCI handler
 * directly. It checks interest and amount first, then the time solved from an amount with the
 * spinners set to time in months, and last an empty amount.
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
public class CompoundInterestTest {

    @Test
    public void compoundsAndSolvesTimeInTheChosenUnit() {
        CompoundInterest ci = Robolectric.buildActivity(CompoundInterest.class).setup().get();
        TextView result = ci.findViewById(R.id.txt_result_ci);
        ((EditText) ci.findViewById(R.id.p_edit)).setText("1000");
        ((EditText) ci.findViewById(R.id.i_edit)).setText("10");
        ((EditText) ci.findViewById(R.id.t_edit)).setText("2");
        ci.calculateCI(null);
        // 1000 × 1.1² = 1210, so the interest is 210.
        assertEquals("Interest: 210\nAmount: 1,210", result.getText().toString());

        // Time, with the time unit in months: 24 months, no longer labelled years.
        ((Spinner) ci.findViewById(R.id.calculation_options_ci)).setSelection(3);
        ((Spinner) ci.findViewById(R.id.time_unit_spinner)).setSelection(1);
        // Idling runs the posted spinner callbacks so that the time mode and unit apply before
        // calculating.
        ShadowLooper.idleMainLooper();
        ((EditText) ci.findViewById(R.id.a_edit)).setText("1210");
        ci.calculateCI(null);
        // Solving 1000 to 1210 at 10% gives 2 years, which is shown as 24 months.
        assertEquals("Time: 24 months", result.getText().toString());

        ((EditText) ci.findViewById(R.id.a_edit)).setText("");
        ci.calculateCI(null);
        assertEquals("Invalid input", result.getText().toString());
    }
}
