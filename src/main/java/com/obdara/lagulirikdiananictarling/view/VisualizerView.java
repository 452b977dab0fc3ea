/*
 * Draws waveform as line segments across the full width, one segment between each pair of
 * neighbouring samples, scaled to half the height around the vertical centre. Nothing is drawn
 * while waveform is null.
 */
package com.obdara.lagulirikdiananictarling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom view for visualize audio
 */

public class VisualizerView extends View {
    private byte[] waveform;
    private Paint paint;
    private float[] points;
    private Rect bounds;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveform != null) {
            // Each segment takes four floats (x0, y0, x1, y1), and the array is reused unless it
            // is too short.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }
            bounds.set(0, 0, getWidth(), getHeight());

            for (int i = 0; i < waveform.length - 1; i++) {
                // In integer math, sample i sits at width*i/(n-1), so the last sample lands on the
                // right edge.
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 and casting back to byte recentres the unsigned sample. For example,
                // with height 200 a stored -128 becomes 0, giving y = 100 + 0 * 100 / 128 = 100,
                // the midline.
                points[i * 4 + 1] = bounds.height() / 2 + (byte) (waveform[i] + 128) * (bounds.height() /2) /128;
                points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2 + (byte) (waveform[i + 1] + 128) * (bounds.height() /2) /128;
            }
            canvas.drawLines(points, this.paint);
        }
    }
}
