/*
 * Checks that typing into the first field of the DataStorage screen fills the second with the
 * converted value at once, and that emptying the first empties the second.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {

    @Test
    public void gigabytesToKilobytes() {
        DataStorage screen = Robolectric.buildActivity(DataStorage.class).setup().get();
        EditText first = screen.findViewById(R.id.fromField), second = screen.findViewById(R.id.toField);
        first.setText("1");
        // With the default units, 1 GB becomes 1000 × 1000 = 1000000 kB, so the prefixes step by
        // 1000.
        assertEquals("1000000", second.getText().toString());

        first.setText("");
        assertEquals("", second.getText().toString());
    }
}
