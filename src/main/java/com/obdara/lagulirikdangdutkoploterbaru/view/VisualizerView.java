/*
 * Draws waveform bytes as a chain of line segments across the view, one segment between each pair
 * of neighbouring samples.
 */
package com.obdara.lagulirikdangdutkoploterbaru.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class VisualizerView extends View {
	private byte[] waveform;
	private Paint paint;
	private Rect bounds;
	private float[] points;

	public VisualizerView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (waveform == null)
			return;

		// Four floats per segment, x0 y0 x1 y1; the array is reused unless it is too small.
		if (points == null || points.length < waveform.length * 4)
			points = new float[waveform.length * 4];

		bounds.set(0, 0, getWidth(), getHeight());

		for (int i = 0; i < waveform.length - 1; i++) {
			points[i * 4] = bounds.width() * i / (waveform.length - 1);
			// Adding 128 and casting back to byte shifts and wraps the sample: -128 becomes 0 at
			// mid-height, and 0 becomes -128 at the top.
			points[i * 4 + 1] = bounds.height() / 2 + ((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128;
			points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
			points[i * 4 + 3] = bounds.height() / 2 + ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
		}

		canvas.drawLines(points, paint);

	}
}
