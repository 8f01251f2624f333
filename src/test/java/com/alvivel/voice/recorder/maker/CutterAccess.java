package com.alvivel.voice.recorder.maker;

import android.media.MediaPlayer;

/**
 * For CutterTest: what the cutter keeps in package-private fields (its player and whether it plays).
 */
public final class CutterAccess {
    private CutterAccess() {
    }

    public static MediaPlayer player(RingtoneEditActivity a) {
        return a.mPlayer;
    }

    /** Where the player is in the file (a byte-range player starts at its range's start). */
    public static int position(RingtoneEditActivity a) {
        return a.mPlayer.getCurrentPosition() + a.mPlayStartOffset;
    }

    public static boolean playing(RingtoneEditActivity a) {
        return a.mIsPlaying;
    }
}
