/*
 * Rebuilds a rounded clip path from the current size on every draw and clips the canvas to it
 * before ImageView draws its content.
 */
package com.github.norlafen.chatmessageview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners, for pictures sent in messages.
 */
public class RoundImageView extends ImageView {
    private static final float CORNER_DP = 8;
    /**
     * Reused on every draw instead of being allocated each time.
     */
    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts dp to pixels: at density 2 the radius is 16 px.
        float radius = CORNER_DP * getResources().getDisplayMetrics().density;
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
