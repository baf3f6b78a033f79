/*
 * Draws a centred row of page dots for a ViewPager and keeps it in step by registering itself as
 * the pager's only page-change listener. Pager events arrive here first. A selection causes a
 * re-measure and redraw, and every event is then passed on to the optional outer listener. The dot
 * count and the current dot are worked out again on each measure and draw, mapped through
 * LoopPageChangeListener when that is the outer listener, so no page state is cached.
 */
package com.jalvoro.channelapp.forecast.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvoro.channelapp.forecast.weather.customview.LoopPageChangeListener;

/**
 * One dot per page, the current one filled. It listens to the pager itself and passes every
 * event on to the listener given by setOnPageChangeListener. When that listener is a
 * LoopPageChangeListener (the circular address pager) there is one dot per address, not per page.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and stroke are in dp. At density 2 the default radius is 6 px and the stroke is 2
        // px wide.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(0x99FFFFFF);
        // The outline is drawn on every dot; only the current dot also gets the fill.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    @SuppressWarnings("deprecation")
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The deprecated setter holds a single listener and replaces any the pager had, so other
        // code has to register through setOnPageChangeListener on this view.
        viewPager.setOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
        // The dot count depends on the listener's type, so a new listener can change the measured
        // width.
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    private int getDotCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // With a looping listener, its real count replaces the adapter's count as the number of
        // dots.
        if (listener instanceof LoopPageChangeListener) {
            return ((LoopPageChangeListener) listener).getRealCount();
        }
        return adapter.getCount();
    }

    private int getCurrentDot() {
        if (listener instanceof LoopPageChangeListener) {
            return ((LoopPageChangeListener) listener).toRealPosition(viewPager.getCurrentItem());
        }
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Each dot is 2r wide with a gap of r between dots, plus 2 px. For example, r of 6 px and
        // 4 dots give 48 + 18 + 2 = 68 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getDotCount();
        // With one page or none nothing is drawn, although onMeasure still reserves room for the
        // dots.
        if (count <= 1) {
            return;
        }
        float step = 3 * radius;
        // Centres the row in the view. With width 68, 4 dots and a step of 18, firstX is 34 - 27 =
        // 7, so the dots sit at 7, 25, 43 and 61.
        float firstX = getWidth() / 2f - (count - 1) * step / 2f;
        float y = getHeight() / 2f;
        // This line is reached only when the count is above 1, which needs a pager with an
        // adapter, so viewPager is non-null here.
        int current = getCurrentDot();
        for (int i = 0; i < count; i++) {
            float x = firstX + i * step;
            if (i == current) {
                // The fill is drawn first and the outline second, so the ring stays visible on top
                // of the filled dot.
                canvas.drawCircle(x, y, radius, fillPaint);
            }
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Re-measures in case the dot count changed, then redraws to move the filled dot.
        // Scrolling alone never triggers a redraw.
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
