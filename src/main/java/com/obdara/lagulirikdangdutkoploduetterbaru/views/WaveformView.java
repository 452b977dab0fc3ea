/*
 * Draws a byte array as a line graph. Each adjacent pair of samples becomes one segment, with x
 * spread evenly across the view's width and y placed around its vertical centre. onDraw draws
 * nothing while waveform is null and reuses the points buffer unless it is too small.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Klasa view rysująca tablicę bajtów w postaci przebiegu falowego
 */
public class WaveformView extends View {

    private Paint paint;
    private byte[] waveform;
    private float[] points;
    private Rect bounds;

    public WaveformView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveform != null) {
            // Holds four floats per segment (x0, y0, x1, y1), so the buffer grows only when a
            // longer waveform arrives.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }
            bounds.set(0, 0, getWidth(), getHeight());

            for (int i = 0; i < waveform.length - 1; i++) {
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 and casting back to byte flips the sign bit, turning unsigned 8-bit
                // samples into signed ones: raw 0x80 becomes 0, the centre line, and raw 0x00
                // becomes -128, the top edge. The result is then scaled by half the height over
                // 128.
                points[i * 4 + 1] = bounds.height() / 2 + ((((byte) (waveform[i] + 128)) * (bounds.height() / 2)) / 128);
                points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2 + ((((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2)) / 128);
            }

            canvas.drawLines(points, paint);
        }
    }
}
