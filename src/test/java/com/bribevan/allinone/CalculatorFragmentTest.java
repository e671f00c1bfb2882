/*
 * Drives the calculator tab of Main by key taps and reads its input view. It covers precedence and
 * errors, percentages, brackets, both sets of memory keys, scientific keys, infinity and large
 * numbers, state kept across recreation, landscape rows, the copy and paste dialog, history, and
 * one layout per theme. JUnit makes a new instance for each test, so the field initializers give
 * every test its own set-up Main. The scientific helper taps the calculator tab, after which keys
 * such as sin are used.
 */
package com.bribevan.allinone;

import static com.bribevan.allinone.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The calculator tab of Main, driven by taps on its keys. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    private Main main = controller.get();

    private String press(int... keys) {
        for (int key : keys) main.findViewById(key).performClick();
        return ((TextView) main.findViewById(input)).getText().toString();
    }

    private void scientific() {
        MainTest.tap(main, calc_nav);
    }

    @Test
    public void evaluatesTypedKeysWithPrecedenceAndShowsErrors() {
        assertEquals("24", press(one, two, plus, three, multiply, four, equals));
        // 12 + 3 × 4 is 12 + 12 = 24, and the label above the display keeps the evaluated
        // expression.
        assertEquals("12 + 3 × 4 =", ((TextView) main.findViewById(ans_label)).getText().toString().trim());
        assertEquals("5", press(clear_all, plus, five, equals));
        // A trailing operator with no operand gives Error, and equals on Error stays Error.
        assertEquals("Error", press(five, plus, equals));
        assertEquals("Error", press(equals));
    }

    @Test
    public void percentTakesAShareOfThePrecedingValue() {
        // After + or − the percent scales 50 by 1 ± 0.1, giving 55 and then 45.
        assertEquals("55", press(five, zero, plus, one, zero, percent, equals));
        assertEquals("45", press(five, zero, minus, one, zero, percent, equals));
        // With nothing before it, 10% is just 10 / 100 = 0.1.
        assertEquals("0.1", press(clear_all, one, zero, percent, equals));
    }

    @Test
    public void bracketsCloseThemselvesAndAStrayCloseIsRefused() {
        assertEquals("14", press(two, open_brac, three, plus, four, equals));
        // A percent right after ( reads as 0%, so (0%) = 0.
        assertEquals("0", press(clear_all, open_brac, percent, close_brac, equals));
        // Deleting a percentage removes no bracket, so the ")" that follows is refused.
        assertEquals("2", press(clear_all, five, percent, clear_entry, two, close_brac, equals));
    }

    @Test
    public void memoryAddsRecallsAndFollowsAFactorialOrAnExponent() {
        // mplus_2 and memory_recall_2 are the memory keys of the first layout, and mplus and
        // memory_recall are those of the scientific one.
        press(five, mplus_2);
        assertEquals("Memory + 5", ShadowToast.getTextOfLatestToast());
        assertEquals("10", press(clear_all, memory_recall_2, multiply, two, equals));
        scientific();
        // Memory holds 5 here, so 3! followed by a recall multiplies, 6 × 5 = 30.
        assertEquals("30", press(five, mplus, clear_all, three, factorial, memory_recall, equals));
        // After E the recall fills the exponent: 2 × 10^5 = 200,000.
        assertEquals("200,000", press(two, exp, memory_recall, equals));
        // A recalled value adds to memory again; a carried -5 deleted back to its sign adds nothing.
        press(memory_clear, clear_all, five, mplus, memory_recall, mplus,
                clear_all, two, minus, seven, equals, plus, clear_entry, clear_entry, mplus);
        // Memory is 5 + 5 = 10 once the recalled value is added, and the emptied −5 leaves it
        // unchanged.
        assertEquals("10", press(clear_all, memory_recall));
    }

    @Test
    public void scientificKeysAndAVeryLargeFactorial() {
        scientific();
        // Angles are in degrees, since sin 30° = 0.5.
        assertEquals("0.5", press(sin, three, zero, equals));
        // fn_mode_switch turns power into its inverse here, so 8 with power 3 gives the cube root,
        // 2.
        assertEquals("2", press(eight, fn_mode_switch, power, three, equals));
        assertEquals("∞", press(one, exp, one, zero, equals, factorial, equals));
        // A negative number has no factorial, and an exponent takes no second E, ! or %.
        assertEquals("Error", press(two, minus, seven, equals, factorial, equals));
        assertEquals("0.002", press(clear_all, two, exp, minus, three, exp, factorial, percent, equals));
    }

    @Test
    public void infinityAndLargeNumbersShowAndRecallFromMemory() {
        assertEquals("∞", press(one, divide, zero, equals));
        assertEquals("∞%", press(percent));
        assertEquals("∞", press(clear_all, one, divide, zero, equals, mplus_2, clear_all, memory_recall_2));
        scientific();
        press(memory_clear, clear_all, one, exp, two, zero, equals, mplus, clear_all);
        // 1E20 recalled from memory is written out in full with group separators, not in E
        // notation.
        assertEquals("100,000,000,000,000,000,000", press(memory_recall));
    }

    @Test
    public void anOpenBracketSurvivesRecreationAndARestoredBracketStillCloses() {
        press(open_brac, two, plus, three);
        // The bracket opened before recreate must survive it, so ) is accepted: (2 + 3) × 4 = 20.
        controller.recreate();
        main = controller.get();
        assertEquals("20", press(close_brac, multiply, four, equals));

        // After process death the restored tokens are new strings, not the literals the keys stored.
        press(open_brac, two, plus, three);
        Fragment calc = main.getSupportFragmentManager().findFragmentByTag("calc");
        ((List<Object>) ((CalculatorFragment) calc).tokens).replaceAll(token -> new String((String) token));
        // Every token is now an equal but distinct String, so the ) must be matched by content,
        // giving (2 + 3) = 5.
        assertEquals("5", press(close_brac, equals));
    }

    @Test
    public void landscapeShowsTheScientificRowsWithTheirMemoryKeys() {
        // With the landscape qualifier, the recreated Main shows the scientific keys and only
        // their own memory keys.
        RuntimeEnvironment.setQualifiers("+land");
        main = controller.recreate().get();
        assertTrue(main.findViewById(sin).isShown());
        assertFalse(main.findViewById(mplus_2).isShown());
        assertTrue(main.findViewById(mplus).isShown());
        press(five, mplus);
        assertEquals("Memory + 5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPasteAndHistory() {
        press(one, two, plus, three, multiply, four, equals);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        main.findViewById(input).performLongClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The long-click dialog offers copy first and paste second, and copy puts the shown result
        // on the clipboard.
        assertEquals("Copy 24", options.getAdapter().getItem(0).toString());
        options.performItemClick(null, 0, 0);
        assertEquals("24", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The pasted text has a grouping comma, which must be read as 1234.5 so that × 2 gives
        // 2,469.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "1,234.5"));
        main.findViewById(input).performLongClick();
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 1, 1);
        assertEquals("2,469", press(multiply, two, equals));

        main.findViewById(input).performClick();
        assertEquals(HistoryViewer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A tap on the display opens HistoryViewer and records history as the place to resume.
        assertEquals("history", app.getSharedPreferences("saved_data", 0).getString("calcResumedFrom", null));
        // History is stored newest first, one line per evaluation, with the result wrapped in big
        // tags.
        assertEquals("1,234.5 × 2 = <big>2,469</big>\n12 + 3 × 4 = <big>24</big>",
                app.getSharedPreferences("calc_history", 0).getString("h_entry", null));
    }

    @Test
    public void eachThemeHasItsOwnLayout() {
        int[] backgrounds = {0xFF263238, 0xFF000000, 0xFFFAFAFA, 0xFF1E1E1E};
        for (int theme = 0; theme < 4; theme++) {
            // commit writes the theme before the new Main reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "" + theme).commit();
            main = Robolectric.buildActivity(Main.class).setup().get();
            assertEquals(backgrounds[theme], ((ColorDrawable) main.findViewById(calculator_layout).getBackground()).getColor());
            assertEquals("2", press(one, plus, one, equals));
        }
    }
}
