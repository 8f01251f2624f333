package com.alvivel.voice.recorder;

public class Constants {
    /**
     * Key of the byte[] PCM frame in the "com.alvivel.voice.recorder.broadcast.name" broadcast.
     */
    public static final String BROADCAT_FFT_KEY = "BROADCAT_FFT_KEY";
}
