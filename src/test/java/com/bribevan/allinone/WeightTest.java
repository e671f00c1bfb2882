/*
 * Checks the weight converter: with pounds and kilograms, each side feeds the other, and after the
 * first unit is switched to stones and pounds, the two-part fields are filled from kilograms and
 * combined back into kilograms.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightTest {

    private static String text(Weight screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsPoundsKilogramsAndStonesPounds() {
        Weight screen = Robolectric.buildActivity(Weight.class).setup().get();
        assertEquals("Pound", ((Spinner) screen.findViewById(R.id.unitSpinner1)).getSelectedItem());
        assertEquals("Kilogram", ((Spinner) screen.findViewById(R.id.unitSpinner2)).getSelectedItem());
        ((EditText) screen.findViewById(R.id.result1)).setText("70");
        // 70 / 0.45359237 kg per pound ≈ 154.3235835 lb.
        assertEquals("154.3235835", text(screen, R.id.input1));
        ((EditText) screen.findViewById(R.id.input1)).setText("1");
        assertEquals("0.45359237", text(screen, R.id.result1));
        ((EditText) screen.findViewById(R.id.input1)).setText("");
        // Emptying the first field empties the second.
        assertEquals("", text(screen, R.id.result1));

        ((Spinner) screen.findViewById(R.id.unitSpinner1)).setSelection(2);
        // Idling runs the posted spinner callback, which swaps in the stone and pound fields
        // before typing.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.result1)).setText("70");
        assertEquals("11", text(screen, R.id.input2));
        // 70 kg ≈ 154.32 lb, which is 11 stone (154 lb) plus 0.32 lb, shown as 0.
        assertEquals("0", text(screen, R.id.input3));
        ((EditText) screen.findViewById(R.id.input2)).setText("10");
        ((EditText) screen.findViewById(R.id.input3)).setText("7");
        // 10 st 7 lb is 147 lb, and 147 × 0.45359237 = 66.67807839 kg.
        assertEquals("66.67807839", text(screen, R.id.result1));
    }
}
