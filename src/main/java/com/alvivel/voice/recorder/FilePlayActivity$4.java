/*
 * Runnable whose only work, each time it runs, is calling the activity's seekUpdationControl.
 */
package com.alvivel.voice.recorder;

class FilePlayActivity$4 implements Runnable {
    final FilePlayActivity activity;

    FilePlayActivity$4(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.seekUpdationControl();
    }
}
