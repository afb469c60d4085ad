// Stand-in for the AudioVisualizer library, written for this app.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** Draws the waveform as lines pointing out from a circle in the middle of the view. */
public class CircleLineVisualizer extends BaseVisualizer {
    public CircleLineVisualizer(Context context) {
        super(context);
    }

    public CircleLineVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null) {
            return;
        }
        int n = 90;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        for (int i = 0; i < n; i++) {
            double angle = 2 * Math.PI * i / n;
            float out = radius * (1 + Math.abs(amplitude(i, n)));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(getWidth() / 2f + radius * cos, getHeight() / 2f + radius * sin,
                    getWidth() / 2f + out * cos, getHeight() / 2f + out * sin, paint);
        }
    }
}
