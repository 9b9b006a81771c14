/*
 * Animates three vertical bars of random height. A runnable posted from the two-argument
 * constructor reposts itself every 120 ms and invalidates the view, and each onDraw picks new
 * heights. onWindowVisibilityChanged restarts the loop when the window becomes visible and stops
 * it when the window becomes GONE.
 */
package com.garrato.newringtones.download.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garrato.newringtones.download.R;

import java.util.Random;

public class MusicVisualizer extends View {

    Random barRandom = new Random();
    Paint barPaint = new Paint();

    public MusicVisualizer(Context ctx) {
        super(ctx);
        new MusicVisualizer(ctx, null);
    }

    public MusicVisualizer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Removing the runnable first keeps a single loop running if it was already queued.
        removeCallbacks(animateView);
        post(animateView);
    }

    // redraws the bars every 120 ms
    private Runnable animateView = new Runnable() {
        public void run() {
            postDelayed(this, 120);
            invalidate();
        }
    };


    /**
     * Converts dp to pixels using the screen density: at density 2, 7 dp is 14 px.
     */
    private int getDimensionInPixel(int sizeInDp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ////////////////////*****Bar 1****////////////////////////////
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // (float left, float top, float right, float bottom, Paint paint)
        canvas.drawRect(getDimensionInPixel(0), getHeight() - (40 + barRandom.nextInt(Math.max(1, (int) (getHeight() / 1.5F) - 25))), getDimensionInPixel(7), getHeight() - 15, barPaint);

        // ////////////////////*****Bar 2****////////////////////////////
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // (float left, float top, float right, float bottom, Paint paint)
        canvas.drawRect(getDimensionInPixel(10), getHeight() - (40 + barRandom.nextInt(Math.max(1, (int) (getHeight() / 1.5F) - 25))), getDimensionInPixel(17), getHeight() - 15, barPaint);

        // ////////////////////*****Bar 3****////////////////////////////
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // (float left, float top, float right, float bottom, Paint paint)
        canvas.drawRect(getDimensionInPixel(20), getHeight() - (40 + barRandom.nextInt(Math.max(1, (int) (getHeight() / 1.5F) - 25))), getDimensionInPixel(27), getHeight() - 15, barPaint);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            removeCallbacks(animateView);
            post(animateView);
        } else if (visibility == View.GONE) {
            removeCallbacks(animateView);
        }
    }

    public void setColor(int val) {
        barPaint.setColor(val);
        invalidate();
    }
}
