/*
 * Checks the traverse area screen. Legs typed as distance:bearing become coordinates whose
 * enclosed area is shown, the plot is drawn square and filled, too few legs give a message, and
 * the help button opens its screen. Native graphics mode lets the test read real pixels from the
 * drawn plot.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaCompassTest {

    @Test
    public void givesTheAreaOfTheTraverseAndPlotsIt() {
        Activity screen = Robolectric.buildActivity(AreaCompass.class).setup().get();
        TextView result = screen.findViewById(R.id.tv_compass_result);
        ((EditText) screen.findViewById(R.id.et_distAngle)).setText("10:90,20:180,10:270");
        screen.findViewById(R.id.calculateArea).performClick();
        // Bearings go clockwise from north: 10 east, 20 south and 10 west reach (0, −20). Closing
        // back to the start gives a 10 × 20 rectangle with an area of 200.
        assertEquals("Area: 200.00 sq-units\n\nx: [0.0, 10.0, 10.0, 0.0]\ny: [0.0, 0.0, -20.0, -20.0]\n\n",
                result.getText().toString());
        // A bearing of 360 is due north.
        ((EditText) screen.findViewById(R.id.et_distAngle)).setText("10:90,20:180,10:270,20:360");
        screen.findViewById(R.id.calculateArea).performClick();
        // The added leg returns to the start, so the point list grows by one but the area stays
        // 200.
        assertEquals("Area: 200.00 sq-units\n\nx: [0.0, 10.0, 10.0, 0.0, 0.0]\ny: [0.0, 0.0, -20.0, -20.0, 0.0]\n\n",
                result.getText().toString());

        // The plot is made square and filled where the traverse encloses: its middle is inside.
        DrawPlot plot = screen.findViewById(R.id.area_chart);
        // Runs the pending layout so the plot has its final size.
        ShadowLooper.idleMainLooper();
        assertEquals(plot.getWidth(), plot.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888);
        plot.draw(new Canvas(bitmap));
        // The middle of the 10 × 20 rectangle is inside it, so that pixel holds the fill colour.
        assertEquals(Color.parseColor("#aed581"), bitmap.getPixel(plot.getWidth() / 2, plot.getHeight() / 2));

        ((EditText) screen.findViewById(R.id.et_distAngle)).setText("10:90");
        screen.findViewById(R.id.calculateArea).performClick();
        assertEquals("Enter at least two legs as distance:bearing, separated by commas", result.getText().toString());

        screen.findViewById(R.id.showHelp).performClick();
        assertEquals(HelpAreaCompass.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
