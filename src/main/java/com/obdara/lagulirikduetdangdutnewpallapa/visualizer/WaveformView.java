/*
 * Draws the latest waveform capture as a connected line across the whole view. Each
 * updateVisualizer call stores the bytes and requests a redraw.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {

    private byte[] mWaveform;
    private float[] mPoints;
    private Rect mBounds = new Rect();

    private Paint mPaint;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(Color.rgb(255, 152, 0));
    }

    /**
     * Shows a new waveform capture, one unsigned 8-bit sample per byte.
     */
    public void updateVisualizer(byte[] waveform) {
        mWaveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWaveform != null) {
            // Each segment takes four floats: start x, start y, end x and end y. The buffer is
            // reallocated only when a longer capture arrives.
            if (mPoints == null || mPoints.length < mWaveform.length * 4) {
                mPoints = new float[mWaveform.length * 4];
            }

            mBounds.set(0, 0, getWidth(), getHeight());

            for (int i = 0; i < mWaveform.length - 1; i++) {
                // x runs from 0 to the width in integer steps. With width 1000 and 501 samples,
                // point i sits at 1000 * i / 500 = 2i.
                mPoints[i * 4] =
                        mBounds.width() * i / (mWaveform.length - 1);
                // Adding 128 and casting to byte turns the unsigned sample into a signed offset
                // from the middle. With height 200, sample 128 lands at 100, sample 255 at 100 +
                // 127 * 100 / 128 = 199, and sample 0 at 0.
                mPoints[i * 4 + 1] = mBounds.height() / 2
                        + ((byte) (mWaveform[i] + 128)) * (mBounds.height() / 2) / 128;
                mPoints[i * 4 + 2] =
                        mBounds.width() * (i + 1) / (mWaveform.length - 1);
                mPoints[i * 4 + 3] = mBounds.height() / 2
                        + ((byte) (mWaveform[i + 1] + 128)) * (mBounds.height() / 2) / 128;
            }
            canvas.drawLines(mPoints, mPaint);
        }
    }

}
