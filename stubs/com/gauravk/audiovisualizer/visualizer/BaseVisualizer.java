// Stand-in for the AudioVisualizer library, written for this app.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Captures the waveform of an audio session with android.media.audiofx.Visualizer and keeps the
 * latest capture for the subclass to draw. When the Visualizer cannot be set up, nothing is drawn.
 * The capture size is the largest the device reports, or 1024 (the usual largest) when it reports none.
 */
public abstract class BaseVisualizer extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Latest waveform capture, unsigned 8-bit samples (128 is silence); null before the first. */
    protected byte[] bytes;
    private Visualizer visualizer;

    public BaseVisualizer(Context context) {
        this(context, null);
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        paint.setStrokeWidth(4f);
    }

    /** Starts capturing the waveform of that audio session. */
    public void setAudioSessionId(int audioSessionId) {
        release();
        try {
            visualizer = new Visualizer(audioSessionId);
            int[] range = Visualizer.getCaptureSizeRange();
            visualizer.setCaptureSize(range != null ? range[1] : 1024);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    bytes = waveform;
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        }
    }

    /** Stops capturing and frees the Visualizer. */
    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        bytes = null;
    }

    /** Sample i of n spread over the capture, from -1 to 1. */
    protected float amplitude(int i, int n) {
        return ((bytes[i * bytes.length / n] & 0xFF) - 128) / 128f;
    }
}
