/*
 * Keeps the most recent byte frame passed to updateVisualizerFFT and, on each draw, hands it with
 * the full view bounds to every renderer in the order they were added. Frames that arrive while
 * paused are dropped, so the last picture stays on screen. release clears the frame, and the view
 * then draws nothing until a new frame comes.
 */
package com.alvivel.voice.recorder.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvivel.voice.recorder.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest frame of recorder bytes through its renderers; while paused it keeps the last picture.
 */
public class VisualizerView extends View {
    private final List<Renderer> mRenderers = new ArrayList<Renderer>();
    /**
     * Reused on every draw instead of allocating inside onDraw.
     */
    private final Rect mRect = new Rect();
    private FFTData mFFTData;
    private boolean mPause;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pauseRenderer(boolean pause) {
        // Only stops taking new frames and doesn't redraw, so the current picture stays.
        mPause = pause;
    }

    public void clearRenderers() {
        mRenderers.clear();
        invalidate();
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            // Null renderers are skipped here, so onDraw never meets one.
            mRenderers.add(renderer);
        }
    }

    public void updateVisualizerFFT(byte[] bytes) {
        if (mPause) {
            return;
        }
        mFFTData = new FFTData(bytes);
        invalidate();
    }

    /**
     * Drops the last frame, so the view is empty until the next one.
     */
    public void release() {
        mFFTData = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFFTData == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : mRenderers) {
            renderer.onRender(canvas, mFFTData, mRect);
        }
    }
}
