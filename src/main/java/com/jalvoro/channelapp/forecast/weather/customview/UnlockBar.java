/*
 * Draws a rounded track with a centered hint and a white thumb whose diameter equals the view's
 * height. Touch moves set thumbOffset, the thumb's left edge, clamped to the range 0 to width
 * minus height. On release or cancel the offset either snaps to the end and calls the listener, or
 * resets to 0, and onDraw paints from that offset.
 */
package com.jalvoro.channelapp.forecast.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvoro.channelapp.forecast.R;

/**
 * Slide-to-unlock bar of the lock screen: the round thumb is dragged to the right; released past
 * 80% of the track it calls the listener, otherwise it goes back to the start.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final String hint;
    private OnUnlockListener listener;
    /**
     * Distance in pixels from the view's left edge to the thumb's left edge; 0 is the start.
     */
    private float thumbOffset;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66000000);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        hint = context.getString(R.string.unlock_bar_hint);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        thumbOffset = 0;
        invalidate();
    }

    /**
     * The thumb is as wide as the view is high, so it can travel width minus height, and a view no
     * wider than it is high gives 0.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture so that the move and up events that follow reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Centers the thumb under the finger: height 100 and x 460 give offset 410, then
                // the value is clamped to the track.
                thumbOffset = Math.max(0, Math.min(maxOffset(), event.getX() - getHeight() / 2f));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With width 600 and height 100 the limit is 500 and the threshold 400, so offset
                // 410 unlocks. The maxOffset check stops a zero-length track, where 0 >= 0, from
                // unlocking.
                if (maxOffset() > 0 && thumbOffset >= maxOffset() * 0.8f) {
                    // The thumb stays at the end after unlocking until reset() is called.
                    thumbOffset = maxOffset();
                    invalidate();
                    if (listener != null) {
                        listener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(track, h / 2, h / 2, trackPaint);
        // Shifts the baseline by half of ascent plus descent so that the text sits centered
        // vertically.
        canvas.drawText(hint, getWidth() / 2f, h / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // The radius is 4 pixels less than half the height, leaving a gap inside the track.
        canvas.drawCircle(thumbOffset + h / 2, h / 2, h / 2 - 4, thumbPaint);
    }
}
