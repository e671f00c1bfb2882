/*
 * Checks simple interest in two solve modes chosen by a spinner, plus the error for a blank field,
 * calling the handler directly with a null view.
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
public class SimpleInterestTest {

    @Test
    public void solvesInterestAndPrincipalAndRejectsEmptyField() {
        SimpleInterest si = Robolectric.buildActivity(SimpleInterest.class).setup().get();
        TextView result = si.findViewById(R.id.txt_result);
        ((EditText) si.findViewById(R.id.txt_p)).setText("1000");
        ((EditText) si.findViewById(R.id.txt_r)).setText("10");
        ((EditText) si.findViewById(R.id.txt_t)).setText("2");
        si.calculateSI(null);
        // 1,000 × 10% × 2 = 200 interest, so 1,200 in all.
        assertEquals("Interest: 200\nAmount: 1,200", result.getText().toString());

        ((Spinner) si.findViewById(R.id.sp_field)).setSelection(1);
        // Spinner selection is delivered through the main looper, so it must be idled before the
        // mode change takes effect.
        ShadowLooper.idleMainLooper();
        ((EditText) si.findViewById(R.id.txt_a)).setText("1200");
        si.calculateSI(null);
        // 1,200 / (1 + 0.10 × 2) = 1,000.
        assertEquals("Principal: 1,000", result.getText().toString());

        ((EditText) si.findViewById(R.id.txt_t)).setText("");
        si.calculateSI(null);
        // A blank time is refused in this mode too.
        assertEquals("Incorrect inputs", result.getText().toString());
    }
}
