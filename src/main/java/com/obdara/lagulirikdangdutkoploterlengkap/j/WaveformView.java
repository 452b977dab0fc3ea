/*
 * Draws a byte array as a line across the full width of the view, one segment between each pair of
 * neighbouring samples.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.j;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class WaveformView extends View {
    private byte[] waveform;
    private Paint paint;
    private float[] points;
    private Rect bounds;

    public WaveformView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(waveform != null) {
            // The buffer only grows and is reused between frames; four floats (x0, y0, x1, y1) are
            // kept per sample, though only length - 1 segments are filled.
            if(points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }

            bounds.set(0, 0, getWidth(), getHeight());

            // X uses integer division: width 300 and 4 samples give x = 0, 100, 200, 300.
            for(int i = 0; i < waveform.length - 1; i++) {
                // samples are shifted by 128 and scaled to half the view height (integer arithmetic)
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 and casting back to byte flips the sign bit; with height 200, sample
                // 0 becomes -128 and lands at y = 0, while sample -1 becomes 127 and lands at 100
                // + 127 * 100 / 128 = 199.
                points[i * 4 + 1] = bounds.height() / 2 + (byte)(waveform[i] + 128) * (bounds.height() / 2) / 128;
                points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2 + (byte)(waveform[i + 1] + 128) * (bounds.height() / 2) / 128;
            }

            // drawLines reads each group of four floats as a separate segment; with fewer than two
            // samples the loop fills nothing.
            canvas.drawLines(points, paint);
        }
    }
}
