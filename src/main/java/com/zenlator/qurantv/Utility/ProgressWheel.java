/*
 * A custom view that draws three strokes in order: a full circle in circlePaint, a contour oval,
 * and a bar arc. The bar starts at the top and sweeps clockwise by progress degrees. Each setter
 * changes progress or a color and calls invalidate, so onDraw reruns with the new value.
 */
package com.zenlator.qurantv.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose bar sweeps with the progress, 0 to 360 degrees.
 */
public class ProgressWheel extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8 dp stroke converted to pixels; at density 2 it is 16 px.
        float width = 8 * context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(width);
        // The contour keeps the default stroke width of 0, which Android draws as a one-pixel
        // hairline.
        contourPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.DKGRAY);
        circlePaint.setColor(Color.LTGRAY);
        contourPaint.setColor(Color.GRAY);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centred on the path, so insetting by the full stroke width keeps the ring
        // inside the view.
        float inset = barPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, circlePaint);
        canvas.drawOval(bounds, contourPaint);
        // progress is in degrees, not percent; -90 starts at the top, so 90 draws the quarter from
        // the top to the right.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
