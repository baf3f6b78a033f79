/*
 * Blurs on every draw. draw passes the source and the rounded radius to blur, which copies the
 * pixels into an array, runs pass along the rows and then along the columns, and paints the new
 * bitmap at the top-left with the SRC paint. setRadius only stores the value, so a change shows on
 * the next draw. toBitmap makes a source out of any drawable.
 */
package com.jalvoro.channelapp.forecast.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Draws a box-blurred copy of a bitmap. Used for the translucent widget background.
 */
public class BlurDrawable extends Drawable {

    private final Bitmap source;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float radius;

    public BlurDrawable(Bitmap source) {
        this.source = source;
        // The blurred pixels replace what is under them, so drawing onto the source keeps its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Renders a drawable into a new bitmap. A drawable without a size (such as a plain
     * GradientDrawable) is drawn at 1 x 1, which keeps a flat fill.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Math.round turns 2.5 into 3 and 0.4 into 0; a radius of 0 or less leaves the pixels
        // unblurred.
        canvas.drawBitmap(blur(source, Math.round(radius)), 0, 0, paint);
    }

    // One horizontal and one vertical box pass; the radius is capped by the bitmap size.
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            // Rows: each line is w pixels one apart, and lines start w apart. Capping at w - 1
            // keeps the window inside the row; a bitmap one pixel wide gets radius 0, which just
            // copies it.
            pixels = pass(pixels, w, h, Math.min(radius, w - 1), 1, w);
            // Columns: each line is h pixels w apart, and lines start 1 apart. This pass reads the
            // output of the row pass.
            pixels = pass(pixels, h, w, Math.min(radius, h - 1), w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each pixel with its neighbours along lines of length n (step), lines apart by lineStep.
    private static int[] pass(int[] in, int n, int lines, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                long a = 0, red = 0, g = 0, b = 0;
                int count = 0;
                // The window is clipped at both ends, so edge pixels average fewer samples: with r
                // = 2, i = 0 averages pixels 0..2, three samples.
                for (int k = Math.max(0, i - r); k <= Math.min(n - 1, i + r); k++) {
                    int c = in[base + k * step];
                    // >>> keeps the alpha unsigned; >> would make an alpha of 0xFF negative.
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                // Integer division rounds down, so alpha 255 and 0 average to 127.
                out[base + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
            }
        }
        return out;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
