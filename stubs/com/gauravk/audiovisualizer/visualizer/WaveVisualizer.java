// Stand-in for the AudioVisualizer library, written for this app.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/** Draws the waveform as one line across the middle of the view. */
public class WaveVisualizer extends BaseVisualizer {
    public WaveVisualizer(Context context) {
        this(context, null);
    }

    public WaveVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null) {
            return;
        }
        int n = 128;
        Path wave = new Path();
        for (int i = 0; i < n; i++) {
            float x = getWidth() * i / (n - 1f);
            float y = getHeight() / 2f * (1 + amplitude(i, n));
            if (i == 0) {
                wave.moveTo(x, y);
            } else {
                wave.lineTo(x, y);
            }
        }
        canvas.drawPath(wave, paint);
    }
}
