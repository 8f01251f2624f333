package com.alvivel.voice.recorder.visualizer;

/**
 * One frame of FFT (or, for the recorder, PCM) bytes for a renderer.
 */
public class FFTData {
    public byte[] bytes;

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}
