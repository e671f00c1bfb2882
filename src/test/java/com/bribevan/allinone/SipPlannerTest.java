/*
 * Checks the SIP planner in its solve modes, chosen by a spinner and applied only after the looper
 * is idled. It solves savings, periods, the monthly amount and the rate refusal, and the entered
 * fields carry over from one step to the next. The handler is called directly with a null view.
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
public class SipPlannerTest {

    @Test
    public void solvesSavingsAndPeriodsAndRejectsEmptyField() {
        SipPlanner sip = Robolectric.buildActivity(SipPlanner.class).setup().get();
        TextView result = sip.findViewById(R.id.result);
        ((EditText) sip.findViewById(R.id.sip_amount)).setText("1000");
        ((EditText) sip.findViewById(R.id.interest_rate)).setText("12");
        ((EditText) sip.findViewById(R.id.duration)).setText("1");
        sip.calculateSIP(null);
        // Matches 1,000 × ((1.01^12 − 1) / 0.01) × 1.01: twelve deposits at 1% a month, each
        // earning one month more.
        assertEquals("Savings amount: 12,809.33", result.getText().toString());
        ((EditText) sip.findViewById(R.id.interest_rate)).setText("0");
        sip.calculateSIP(null);
        // With no interest the savings are just 12 × 1,000.
        assertEquals("Savings amount: 12,000", result.getText().toString());
        ((EditText) sip.findViewById(R.id.interest_rate)).setText("12");

        ((Spinner) sip.findViewById(R.id.spinnerSolveFor)).setSelection(3);
        // The spinner's selection handler runs through the main looper, so it is idled before
        // typing into the newly used field.
        ShadowLooper.idleMainLooper();
        ((EditText) sip.findViewById(R.id.pv)).setText("12809.33");
        sip.calculateSIP(null);
        // The inverse of the first case: 12,809.33 at 1,000 a month and 12% is reached in 12
        // months.
        assertEquals("Periods: 12 months", result.getText().toString());

        ((EditText) sip.findViewById(R.id.interest_rate)).setText("");
        sip.calculateSIP(null);
        // A blank rate is refused before any mode-specific work.
        assertEquals("Please enter valid values", result.getText().toString());

        // At a rate of 0 the target is saved in equal parts, and less than the deposits has no rate.
        ((Spinner) sip.findViewById(R.id.spinnerSolveFor)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) sip.findViewById(R.id.pv)).setText("12000");
        ((EditText) sip.findViewById(R.id.interest_rate)).setText("0");
        sip.calculateSIP(null);
        // With a one-year duration and a zero rate, 12,000 / 12 = 1,000 a month.
        assertEquals("Monthly: 1,000", result.getText().toString());
        ((Spinner) sip.findViewById(R.id.spinnerSolveFor)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((EditText) sip.findViewById(R.id.pv)).setText("10000");
        sip.calculateSIP(null);
        // Twelve deposits of 1,000 already make 12,000, more than the 10,000 target, so no rate
        // can give it.
        assertEquals(sip.getString(R.string.less_val_sip), result.getText().toString());
    }
}
