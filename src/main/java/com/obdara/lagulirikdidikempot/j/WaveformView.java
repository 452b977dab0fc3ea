/*
 * Draws a byte waveform as connected line segments across the view, each sample joined to the
 * next, with x spread evenly over the width and y scaled around the vertical centre.
 */
package com.obdara.lagulirikdidikempot.j;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {
    private Paint paint;
    private Rect bounds;
    private byte[] waveform;
    private float[] points;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {
            // The point buffer is kept between frames and reallocated only when it is too small.
            // Each segment needs four floats: x0, y0, x1, y1.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }

            bounds.set(0, 0, getWidth(), getHeight());

            for (int i=0; i<waveform.length - 1; i++) {
                points[i*4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 and casting back to byte flips the top bit, so a stored 0 maps to the
                // top edge, -128 to the centre and -1 near the bottom. All of this arithmetic is
                // integer.
                points[i*4 + 1] = bounds.height() / 2 + ((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128;
                points[i*4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i*4 + 3] = bounds.height() / 2 + ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
            }

            canvas.drawLines(points, paint);
        }
    }
}
