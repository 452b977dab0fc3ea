/*
 * Draws a waveform byte array as connected line segments spanning the full width of the view.
 * Sample i runs to sample i+1, with height centred on the middle of the view.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.j;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class AudioVisualizerView extends View {
    private byte[] waveform;
    private float[] points;
    private Rect bounds;
    private Paint paint;

    public AudioVisualizerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {
            // The points array is reused across draws and reallocated only when it is too small.
            // Each segment needs four floats: x0, y0, x1, y1.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }
            bounds.set(0, 0, getWidth(), getHeight());
            for (int i = 0; i < waveform.length - 1; i++) {
                // x runs from 0 at the first sample to the full width at the last one, because the
                // divisor is the number of gaps.
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                points[i * 4 + 1] = bounds.height() / 2 +
                        ((byte)(waveform[i] + 128)) * (bounds.height() / 2) / 128;
                points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2 +
                        ((byte)(waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
            }
            canvas.drawLines(points, paint);
        }
    }
}
