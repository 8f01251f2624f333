/*
 * Seek bar listener that passes the bar's progress to updateSeekChangeControl when a touch starts
 * and when it ends.
 */
package com.alvivel.voice.recorder;

import android.widget.SeekBar;

class FilePlayActivity$6 implements SeekBar.OnSeekBarChangeListener {
    final FilePlayActivity activity;

    FilePlayActivity$6(FilePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.updateSeekChangeControl(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.updateSeekChangeControl(seekBar.getProgress());
    }

    /**
     * Left empty, so progress steps during a drag trigger nothing; the position is applied only at
     * touch start and release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }
}
