/*
 * Checks the angle screen in both directions, first between degrees and revolutions, then between
 * decimal degrees and separate degree, minute and second fields.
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
public class AngleTest {

    private static String text(Angle screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsDegreesRevolutionsAndDegreesMinutesSeconds() {
        Angle screen = Robolectric.buildActivity(Angle.class).setup().get();
        assertEquals("Revolution", ((Spinner) screen.findViewById(R.id.spinner_unit_second)).getSelectedItem());
        // secondC_edit carries the first spinner's unit (degree), A_edit the second's (revolution).
        ((EditText) screen.findViewById(R.id.secondC_edit)).setText("180");
        // 180° is half of 360°, so it is 0.5 revolution. A quarter revolution below gives 90°.
        assertEquals("0.5", text(screen, R.id.A_edit));
        ((EditText) screen.findViewById(R.id.A_edit)).setText("0.25");
        assertEquals("90", text(screen, R.id.secondC_edit));
        ((EditText) screen.findViewById(R.id.A_edit)).setText("");
        assertEquals("", text(screen, R.id.secondC_edit));

        ((Spinner) screen.findViewById(R.id.spinner_unit_first)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinner_unit_second)).setSelection(0);
        // Runs the pending selection callbacks. After them, A_edit holds decimal degrees and the
        // second_* fields hold its degree, minute and second parts.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.A_edit)).setText("10.51");
        // 0.51° is 30.6 minutes, which is 30 minutes and 0.6 × 60 = 36 seconds.
        assertEquals("10", text(screen, R.id.second_deg_edit));
        assertEquals("30", text(screen, R.id.second_min_edit));
        assertEquals("36", text(screen, R.id.second_sec_edit));
        ((EditText) screen.findViewById(R.id.second_min_edit)).setText("45");
        // 10 + 45/60 + 36/3600 = 10 + 0.75 + 0.01 = 10.76.
        assertEquals("10.76", text(screen, R.id.A_edit));
    }
}
