/*
 * Draws the image clipped to the largest circle that fits the view, then strokes an optional ring
 * just inside that circle. Center-crop scaling fills the circle without distortion.
 */
package com.ralvato.cardcar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that shows its picture in a circle, with an optional ring around it.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring width in pixels; 0 means no ring is drawn.
     */
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-dimension, so a 200x120 view gets radius 60 centred at (100, 60).
        float radius = Math.min(cx, cy);
        // The path is reused on every draw rather than allocated in onDraw.
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // The canvas state is saved and restored around the image so that the clip does not apply
        // to the ring drawn afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so drawing at the radius minus half the width keeps
            // the ring inside the circle; with width 4 and radius 60 it is drawn at 58 and covers
            // 56 to 60.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
