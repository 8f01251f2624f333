package com.alvivel.voice.recorder.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.alvivel.voice.recorder.visualizer.AudioData;
import com.alvivel.voice.recorder.visualizer.FFTData;

/**
 * Draws one frame of audio data on the visualizer's canvas.
 */
public abstract class Renderer {
    public abstract void onRender(Canvas canvas, AudioData data, Rect rect);

    public abstract void onRender(Canvas canvas, FFTData data, Rect rect);
}
