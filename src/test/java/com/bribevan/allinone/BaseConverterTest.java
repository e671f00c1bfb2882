/*
 * Types numbers into the base converter and reads its four result views in the order decimal,
 * binary, octal, hexadecimal. Choosing a base on the spinner changes which field takes input, and
 * each field converts as it is typed, with no button. A digit outside the chosen base is dropped
 * wherever it is typed.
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
public class BaseConverterTest {

    private BaseConverter screen;

    /**
     * Joins the four results with spaces and trims the trailing space.
     */
    private String results() {
        String shown = "";
        for (int id : new int[]{R.id.res0, R.id.res1, R.id.res2, R.id.res3})
            shown += ((TextView) screen.findViewById(id)).getText() + " ";
        return shown.trim();
    }

    @Test
    public void convertsTypedNumbersBetweenTheFourBasesAndDropsABadDigit() {
        screen = Robolectric.buildActivity(BaseConverter.class).setup().get();
        ((EditText) screen.findViewById(R.id.deci_num)).setText("255");
        assertEquals("255 11111111 377 ff", results());

        ((Spinner) screen.findViewById(R.id.base_spinner)).setSelection(3);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the hex
        // field is used.
        ShadowLooper.idleMainLooper();
        EditText hex = screen.findViewById(R.id.hex_num);
        // The value 255 carries over into the newly chosen hex field.
        assertEquals("ff", hex.getText().toString());
        hex.setText("1A");
        assertEquals("26 11010 32 1a", results());

        ((Spinner) screen.findViewById(R.id.base_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        EditText binary = screen.findViewById(R.id.bin_num);
        binary.setText("101");
        binary.append("2");
        assertEquals("101", binary.getText().toString());
        assertEquals("5 101 5 5", results());
        // A bad digit typed in the middle is the one dropped.
        binary.getText().insert(1, "2");
        assertEquals("101", binary.getText().toString());
        assertEquals("5 101 5 5", results());
    }
}
