/*
 * Checks the tile counter for a 4 × 3 room with 30 × 30 tiles, and its error for a blank tile
 * size.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    @Test
    public void countsTilesForARoom() {
        Activity screen = Robolectric.buildActivity(Tiles.class).setup().get();
        TextView result = screen.findViewById(R.id.resulttextview);
        ((EditText) screen.findViewById(R.id.RoomLengthEdit)).setText("4");
        ((EditText) screen.findViewById(R.id.RoomWidthEdit)).setText("3");
        ((EditText) screen.findViewById(R.id.TileWidthEdit)).setText("30");
        ((EditText) screen.findViewById(R.id.TileHeightEdit)).setText("30");
        screen.findViewById(R.id.calculateTiles).performClick();
        // 12 / (0.3 × 0.3) = 133.33, shown as 133 tiles.
        assertEquals("Area: 12 square meters\nTiles: 133", result.getText().toString());

        ((EditText) screen.findViewById(R.id.TileHeightEdit)).setText("");
        screen.findViewById(R.id.calculateTiles).performClick();
        // A blank tile height gives the error instead of a count.
        assertEquals("Invalid input", result.getText().toString());
    }
}
