package com.alvivel.voice.recorder.visualizer;

/**
 * One frame of waveform bytes for a renderer.
 */
public class AudioData {
    public byte[] bytes;

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
