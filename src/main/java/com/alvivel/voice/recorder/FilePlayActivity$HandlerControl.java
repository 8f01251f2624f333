package com.alvivel.voice.recorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for player messages. Every message is dropped once the activity is marked destroyed.
 */
class FilePlayActivity$HandlerControl extends Handler {
    final FilePlayActivity activity;

    public FilePlayActivity$HandlerControl(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.mIsDestroyed)
            return;
        switch (msg.what) {

        // playback finished
        case 0: {
            activity.onCompleteControl(false);
            break;
        }

        // position picked from the file list
        case 29: {
            activity.currentPosition = msg.arg1;
            break;
        }

        // path of the file to play
        case 30: {
            // Current playback stops before absolutePath is replaced by the new path.
            activity.stopFileControl();
            Bundle bun = msg.getData();
            FilePlayActivity.absolutePath = bun
                    .getString("key_path_play");
            activity.updateButtonFirstLast();
            activity.startStopAnimationPause(1);

            // Playback starts only if checkFileExit passes. Otherwise the player stays stopped on
            // the new path.
            if (activity.checkFileExit())
                activity.playFileControl(FilePlayActivity.absolutePath);
            break;
        }
        default:
            break;
        }
    }
}
