/*
 * A custom View that fills a polygon through the points passed to setData and draws a small north
 * arrow with an "N" in the top-right corner. setData replaces the point arrays and calls
 * invalidate, so onDraw repaints with the new shape.
 */
package com.bribevan.allinone;

import static java.lang.Math.abs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DrawPlot extends View {
    private float[] xValues = new float[0];
    private float[] yValues = new float[0];
    private boolean showNorthArrow = true;
    private Paint paint = new Paint();

    public DrawPlot(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    /**
     * The arrays are kept by reference, and y must have at least as many entries as x, since
     * onDraw indexes both with the same counter.
     */
    public void setData(float[] x, float[] y){
        this.xValues = x;
        this.yValues = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        paint.setColor(Color.parseColor("#aed581"));
        paint.setStyle(Paint.Style.FILL);

        int vWidth = getRight() - getLeft();

        Path path = new Path();
        // At least three points are needed before anything is filled. Each y is drawn as its
        // absolute value, so negative inputs are mirrored into the visible area.
        if (xValues.length > 2){
            // draw the filled polygon through all points
            path.moveTo(xValues[0], abs(yValues[0]));
            for(int x = 1; x < xValues.length; ++x) {
                path.lineTo(xValues[x], abs(yValues[x]));
            }
            path.lineTo(xValues[0], abs(yValues[0]));
            canvas.drawPath(path, paint);

        }
        // The arrow sits 15 to 25 px from the right edge: a triangle head at y 20 to 25, a shaft
        // down to y 100 and the "N" label at y 10.
        if (showNorthArrow) {
            paint.setStrokeWidth(1);
            paint.setColor(Color.GRAY);
            Path compass = new Path();
            compass.moveTo(vWidth - 20, 20);
            compass.lineTo(vWidth - 25, 25);
            compass.lineTo(vWidth - 15, 25);
            compass.close();
            canvas.drawPath(compass, paint);
            compass.reset();
            compass.moveTo(vWidth - 21, 25);
            compass.lineTo(vWidth - 21, 100);
            compass.lineTo(vWidth - 18, 100);
            compass.lineTo(vWidth - 18, 25);
            canvas.drawPath(compass, paint);
            paint.setTextSize(15);
            canvas.drawText("N", vWidth - 25, 10, paint);
        }
        super.onDraw(canvas);
    }
}
