/*
 * Checks the volume converter's default pair of units, and checks that each field updates the
 * other in both directions and empties along with it.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    @Test
    public void convertsCubicCentimetersAndAcreFeetBothWaysAndClearsOnEmptyField() {
        Volume screen = Robolectric.buildActivity(Volume.class).setup().get();
        assertEquals("Cubic centimeter", ((Spinner) screen.findViewById(R.id.convert_unit1)).getSelectedItem());
        assertEquals("Acre-foot", ((Spinner) screen.findViewById(R.id.convert_unit2)).getSelectedItem());
        EditText cubicCentimeters = screen.findViewById(R.id.convert_value1);
        EditText acreFeet = screen.findViewById(R.id.convert_value2);
        acreFeet.setText("1");
        // One acre-foot is about 1,233,481,837.5 cm³, expected rounded as 1233481838 with no
        // grouping or exponent.
        assertEquals("1233481838", cubicCentimeters.getText().toString());
        cubicCentimeters.setText("1000000");
        // 1,000,000 cm³ is one cubic metre, about 0.00081071 acre-feet, and the expected text
        // keeps ten significant digits.
        assertEquals("0.0008107131938", acreFeet.getText().toString());
        cubicCentimeters.setText("");
        assertEquals("", acreFeet.getText().toString());
    }
}
