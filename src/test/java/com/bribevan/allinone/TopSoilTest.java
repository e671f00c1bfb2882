/*
 * Checks the topsoil screen: after length, width and depth are filled with their units and
 * calculate is pressed, the result line shows the volume, or an error when a field is empty.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopSoilTest {

    @Test
    public void givesTheVolumeOfTopsoil() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the fields are filled.
        Activity screen = Robolectric.buildActivity(TopSoil.class).setup().get();
        TextView result = screen.findViewById(R.id.topsoilResultView);
        ((EditText) screen.findViewById(R.id.topsoilLengthInput)).setText("10");
        ((EditText) screen.findViewById(R.id.topsoilWidthInput)).setText("10");
        ((EditText) screen.findViewById(R.id.topsoilDepthInput)).setText("4");
        ((Spinner) screen.findViewById(R.id.topsoilLengthUnits)).setSelection(1); // foot
        ((Spinner) screen.findViewById(R.id.topsoilWidthUnits)).setSelection(1); // foot
        ((Spinner) screen.findViewById(R.id.topsoilDepthUnits)).setSelection(1); // inch
        screen.findViewById(R.id.calculateTopsoil).performClick();
        // 10 ft × 10 ft × 4/12 ft = 33.333… cubic feet, shown to two decimals.
        assertEquals("Volume: 33.33 cubic feet", result.getText().toString());

        ((EditText) screen.findViewById(R.id.topsoilDepthInput)).setText("");
        screen.findViewById(R.id.calculateTopsoil).performClick();
        // An empty depth gives the error text instead of a volume.
        assertEquals("Please enter valid values", result.getText().toString());
    }
}
