// Stand-in for the AudioVisualizer library, written for this app.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** Draws the waveform as vertical bars growing from the bottom. */
public class HiFiVisualizer extends BaseVisualizer {
    public HiFiVisualizer(Context context) {
        super(context);
    }

    public HiFiVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null) {
            return;
        }
        int n = 48;
        float barWidth = getWidth() / (float) n;
        for (int i = 0; i < n; i++) {
            float height = Math.abs(amplitude(i, n)) * getHeight();
            canvas.drawRect(i * barWidth + 2, getHeight() - height, (i + 1) * barWidth - 2, getHeight(), paint);
        }
    }
}
