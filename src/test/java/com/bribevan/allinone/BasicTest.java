/*
 * Taps the keys of the Basic calculator screen and checks its display: precedence, error and
 * infinity results, percentages, memory keys with their toasts, brackets that close and multiply
 * on their own, and an open bracket kept across a rotation. Each test starts from a fresh screen
 * built in start, and press lets one call type a whole key sequence.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    private Basic basic;

    @Before
    public void start() {
        basic = Robolectric.buildActivity(Basic.class).setup().get();
    }

    /** Taps the keys in order and returns what the display shows. */
    private String press(int... keys) {
        for (int key : keys) basic.findViewById(key).performClick();
        return ((TextView) basic.findViewById(R.id.txt_out)).getText().toString();
    }

    @Test
    public void evaluatesWithPrecedenceAndReportsAMissingOperand() {
        // Multiplication binds first, so 12 + 12 = 24, where left to right would give 15 × 4 = 60;
        // the hint line keeps the expression just evaluated.
        assertEquals("24", press(R.id.btn_1, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_multiply, R.id.btn_4, R.id.btn_equals));
        assertEquals("12 + 3 × 4 = ", ((TextView) basic.findViewById(R.id.txt_hint)).getText().toString());
        // A trailing operator leaves a missing operand, and a second equals on the Error display
        // stays Error.
        assertEquals("Error", press(R.id.btn_clear, R.id.btn_5, R.id.btn_add, R.id.btn_equals));
        assertEquals("Error", press(R.id.btn_equals));
        // A factorial above 170! is infinite, also for a number too large for an int.
        assertEquals("∞", press(R.id.btn_1, R.id.btn_exp, R.id.btn_1, R.id.btn_0, R.id.btn_equals, R.id.btn_factorial, R.id.btn_equals));
        // A negative number has no factorial, and an exponent takes no second E, ! or %.
        assertEquals("Error", press(R.id.btn_2, R.id.btn_subtract, R.id.btn_7, R.id.btn_equals, R.id.btn_factorial, R.id.btn_equals));
        // 2 E −3 is 2 × 10^-3 = 0.002.
        assertEquals("0.002", press(R.id.btn_clear, R.id.btn_2, R.id.btn_exp, R.id.btn_subtract, R.id.btn_3,
                R.id.btn_exp, R.id.btn_factorial, R.id.btn_percent, R.id.btn_equals));
    }

    @Test
    public void infinityCarriesOnAndTakesAPercentage() {
        // 5 ÷ 0 gives ∞, and adding 1 or pressing equals again keeps ∞.
        assertEquals("∞", press(R.id.btn_5, R.id.btn_divide, R.id.btn_0, R.id.btn_equals, R.id.btn_add, R.id.btn_1, R.id.btn_equals, R.id.btn_equals));
        assertEquals("∞%", press(R.id.btn_clear, R.id.btn_5, R.id.btn_divide, R.id.btn_0, R.id.btn_equals, R.id.btn_percent));
    }

    @Test
    public void percentAfterPlusOrMinusIsAGrowthFactor() {
        // A percent after + or − scales 50 by 1 ± 10/100: 50 × 1.1 = 55 here and 50 × 0.9 = 45
        // below.
        assertEquals("55", press(R.id.btn_5, R.id.btn_0, R.id.btn_add, R.id.btn_1, R.id.btn_0, R.id.btn_percent, R.id.btn_equals));
        assertEquals("45", press(R.id.btn_clear, R.id.btn_5, R.id.btn_0, R.id.btn_subtract, R.id.btn_1, R.id.btn_0, R.id.btn_percent, R.id.btn_equals));
        // Backspace takes the percent number back without opening a bracket, so ")" stays refused.
        assertEquals("55", press(R.id.btn_clear, R.id.btn_5, R.id.btn_0, R.id.btn_add, R.id.btn_1, R.id.btn_0, R.id.btn_percent,
                R.id.btn_ce, R.id.btn_5, R.id.btn_rightbracket, R.id.btn_equals));
    }

    @Test
    public void memoryAddsRecallsAndFollowsAFactorialOrExponent() {
        // Memory keeps its value across clear, and a toast reports each add.
        press(R.id.btn_5, R.id.btn_mp2);
        assertEquals("Memory + 5", ShadowToast.getTextOfLatestToast());
        assertEquals("10", press(R.id.btn_clear, R.id.btn_mr2, R.id.btn_multiply, R.id.btn_2, R.id.btn_equals));
        // A recall right after 3! multiplies, 6 × 5 = 30, while after 2 E it becomes the exponent,
        // 2 × 10^5.
        assertEquals("30", press(R.id.btn_clear, R.id.btn_3, R.id.btn_factorial, R.id.btn_mr2, R.id.btn_equals));
        assertEquals("200,000", press(R.id.btn_clear, R.id.btn_2, R.id.btn_exp, R.id.btn_mr2, R.id.btn_equals));
        press(R.id.btn_mc2);
        assertEquals("Memory set to 0", ShadowToast.getTextOfLatestToast());
        // A carried -5 deleted back to its sign adds nothing.
        press(R.id.btn_2, R.id.btn_subtract, R.id.btn_7, R.id.btn_equals, R.id.btn_add, R.id.btn_ce, R.id.btn_ce, R.id.btn_mp2);
        // Memory was cleared to 0 and the emptied entry added nothing, so recall shows 0.
        assertEquals("0", press(R.id.btn_clear, R.id.btn_mr2));
    }

    @Test
    public void bracketsCloseThemselvesAndMultiply() {
        // A number before ( multiplies, and equals closes the bracket: 2 × (3 + 4) = 14.
        assertEquals("14", press(R.id.btn_2, R.id.btn_leftbracket, R.id.btn_3, R.id.btn_add, R.id.btn_4, R.id.btn_equals));
        // "(" then "%" keeps its bracket: 2 × (0% + 5) = 10.
        assertEquals("10", press(R.id.btn_clear, R.id.btn_2, R.id.btn_multiply, R.id.btn_leftbracket, R.id.btn_percent,
                R.id.btn_add, R.id.btn_5, R.id.btn_rightbracket, R.id.btn_equals));
    }

    @Test
    public void anOpenBracketSurvivesARotation() {
        ActivityController<Basic> controller = Robolectric.buildActivity(Basic.class).setup();
        basic = controller.get();
        // The bracket is left open before recreation so that the ) typed after it can still be
        // accepted.
        press(R.id.btn_leftbracket, R.id.btn_2, R.id.btn_add, R.id.btn_3);
        // The landscape qualifier makes recreate build a new screen, which must restore the open
        // bracket: (2 + 3) × 4 = 20.
        RuntimeEnvironment.setQualifiers("+land");
        basic = controller.recreate().get();
        assertEquals("20", press(R.id.btn_rightbracket, R.id.btn_multiply, R.id.btn_4, R.id.btn_equals));
    }
}
