/*
 * Tests the length converter, whose two fields update each other as their text changes. It checks
 * metres against centimetres, that an emptied field blanks the other, and, after the second unit
 * becomes feet and inches, the split into whole feet and rounded inches.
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
public class LengthTest {

    private static String text(Length screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsMetersCentimetersAndFeetInches() {
        Length screen = Robolectric.buildActivity(Length.class).setup().get();
        ((EditText) screen.findViewById(R.id.valueInput1)).setText("1.5");
        assertEquals("150", text(screen, R.id.valueInput2));
        ((EditText) screen.findViewById(R.id.valueInput2)).setText("30");
        assertEquals("0.3", text(screen, R.id.valueInput1));
        ((EditText) screen.findViewById(R.id.valueInput2)).setText("");
        assertEquals("", text(screen, R.id.valueInput1));

        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
        // Idling the main looper delivers the spinner's selection callback, so the unit change
        // takes effect before the next edit.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.valueInput1)).setText("1.8");
        // 1.8 m is about 70.87 inches, which is 5 feet with about 10.87 inches left over, shown
        // rounded as 11.
        assertEquals("5", text(screen, R.id.feetInput2));
        assertEquals("11", text(screen, R.id.inchesInput2));
        ((EditText) screen.findViewById(R.id.inchesInput2)).setText("6");
        // Editing the inches converts back: 5 ft 6 in = 66 in, and 66 × 0.0254 = 1.6764 m.
        assertEquals("1.6764", text(screen, R.id.valueInput1));
    }
}
