// Stand-in for the AudioVisualizer library, written for this app.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/** Draws the waveform as a filled blob whose edge swells with the samples. */
public class BlobyVisualizer extends BaseVisualizer {
    public BlobyVisualizer(Context context) {
        super(context);
    }

    public BlobyVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null) {
            return;
        }
        int n = 36;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        Path blob = new Path();
        for (int i = 0; i < n; i++) {
            double angle = 2 * Math.PI * i / n;
            float r = radius * (1 + amplitude(i, n) / 2);
            float x = getWidth() / 2f + r * (float) Math.cos(angle);
            float y = getHeight() / 2f + r * (float) Math.sin(angle);
            if (i == 0) {
                blob.moveTo(x, y);
            } else {
                blob.lineTo(x, y);
            }
        }
        blob.close();
        canvas.drawPath(blob, paint);
    }
}
