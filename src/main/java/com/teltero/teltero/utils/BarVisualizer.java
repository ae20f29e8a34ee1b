/*
 * Draws bars from the waveform of a MediaPlayer. setPlayer first releases any earlier capture,
 * then attaches a Visualizer to the player's audio session. Each capture stores its bytes and asks
 * for a redraw, and onDraw turns them into density bars. release clears both, so the next draw is
 * blank.
 */
package com.teltero.teltero.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws bars that follow the waveform of the playing clip. Without a player, or when the
 * audio session cannot be captured, the bars stay flat.
 */
public class BarVisualizer extends View {
    private final Paint paint = new Paint();
    private int density = 50;
    private Visualizer visualizer;
    private byte[] bytes;

    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Number of bars. */
    public void setDensity(float density) {
        // Fractions are cut off and values under 1 become 1, so onDraw never divides by zero.
        this.density = Math.max(1, (int) density);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPlayer(MediaPlayer player) {
        release();
        try {
            visualizer = new Visualizer(player.getAudioSessionId());
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Only waveform capture is turned on (the two booleans), at half the maximum capture
            // rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    bytes = waveform;
                    // The listener may be called off the UI thread, hence postInvalidate rather
                    // than invalidate.
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            release();
        }
    }

    /** Stops following the player; safe to call when no player was set. */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        bytes = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0) return;
        float barWidth = (float) getWidth() / density;
        for (int i = 0; i < density; i++) {
            // 8-bit unsigned samples: 128 is silence.
            int sample = (bytes[i * bytes.length / density] & 0xFF) - 128;
            // Bar height follows distance from silence: in a 200 px view, sample 64 gives top 100,
            // which is half height.
            float top = getHeight() - getHeight() * Math.abs(sample) / 128f;
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, getHeight(), paint);
        }
    }
}
