/*
 * Tests the percentage screen, where the checked box picks which of percent, whole and part is
 * computed from the other two as fields are edited.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PercentageTest {

    @Test
    public void computesTheCheckedFieldAndFallsBackOnEmptyWhole() {
        Percentage screen = Robolectric.buildActivity(Percentage.class).setup().get();
        EditText percent = screen.findViewById(R.id.editText1);
        EditText whole = screen.findViewById(R.id.editText2);
        EditText part = screen.findViewById(R.id.editText3);

        percent.setText("15");
        assertEquals("15%", percent.getText().toString());
        // With no box checked the part follows the other fields. A percent of 15 gives 30 here,
        // and with the whole emptied it gives 15, as if the whole were 100.
        assertEquals("30", part.getText().toString());
        whole.setText("");
        assertEquals("15", part.getText().toString());

        ((CheckBox) screen.findViewById(R.id.ac_percent_check)).setChecked(true);
        part.setText("1");
        whole.setText("3");
        // 1 / 3 = 33.33%.
        assertEquals("33.33%", percent.getText().toString());

        ((CheckBox) screen.findViewById(R.id.ac_whole_check)).setChecked(true);
        percent.setText("25");
        part.setText("5");
        // 5 / 25% = 20.
        assertEquals("20", whole.getText().toString());
    }
}
