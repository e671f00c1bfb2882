/*
 * Checks the retirement planner with seven inputs, one result view and the handler called
 * directly. It covers a normal case, a zero rate, and end and start ages given out of order.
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
public class RetirementSavingTest {

    @Test
    public void computesMonthlySavingAndRejectsAgesOutOfOrder() {
        RetirementSaving rs = Robolectric.buildActivity(RetirementSaving.class).setup().get();
        TextView result = rs.findViewById(R.id.result);
        ((EditText) rs.findViewById(R.id.current_age)).setText("30");
        ((EditText) rs.findViewById(R.id.retirement_start_age)).setText("50");
        ((EditText) rs.findViewById(R.id.retirement_end_age)).setText("60");
        ((EditText) rs.findViewById(R.id.monthly_saving)).setText("1000");
        ((EditText) rs.findViewById(R.id.current_savings)).setText("0");
        ((EditText) rs.findViewById(R.id.interest_rate)).setText("12");
        ((EditText) rs.findViewById(R.id.inflation_rate)).setText("5");
        // Saving runs from age 30 to 50, so 20 years, or 240 months.
        rs.calculateSaving(null);
        assertEquals("Total savings needed: 227,115\n\nMonthly saving: 247", result.getText().toString());
        // At a rate of 0 the total is saved in equal monthly parts.
        ((EditText) rs.findViewById(R.id.interest_rate)).setText("0");
        rs.calculateSaving(null);
        // With no interest, 420,498 / 240 months = 1,752.08, shown as 1,752.
        assertEquals("Total savings needed: 420,498\n\nMonthly saving: 1,752", result.getText().toString());

        ((EditText) rs.findViewById(R.id.retirement_end_age)).setText("45");
        rs.calculateSaving(null);
        assertEquals("Invalid input", result.getText().toString());
    }
}
