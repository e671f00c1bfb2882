/*
 * Checks that the HeightConverter screen converts centimetres to feet and inches as the field is
 * typed, and converts back once the feet-and-inches radio button is checked.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeightConverterTest {

    @Test
    public void centimetresToFeetAndInchesAndBack() {
        HeightConverter screen = Robolectric.buildActivity(HeightConverter.class).setup().get();
        TextView result = screen.findViewById(R.id.resultView);
        ((EditText) screen.findViewById(R.id.cm_field)).setText("170");
        // 170 cm is 66.93 in, which is 5 ft and 6.93 in, rounded to 7.
        assertEquals("5 ft 7 in", result.getText().toString());
        ((EditText) screen.findViewById(R.id.cm_field)).setText("182.5");
        // 182.5 cm is 71.85 in, which rounds to 72 and carries over to 6 ft 0 in.
        assertEquals("6 ft 0 in", result.getText().toString());
        ((EditText) screen.findViewById(R.id.cm_field)).setText(".");
        // A lone "." is read as zero, not as an error.
        assertEquals("0 ft 0 in", result.getText().toString());

        ((RadioButton) screen.findViewById(R.id.rbtn_ftIn)).setChecked(true);
        ((EditText) screen.findViewById(R.id.ft_field)).setText("5");
        ((EditText) screen.findViewById(R.id.in_field)).setText("7");
        // 5 ft 7 in is 67 in × 2.54 = 170.18, shown as 170 cm.
        assertEquals("170 cm", result.getText().toString());
    }
}
