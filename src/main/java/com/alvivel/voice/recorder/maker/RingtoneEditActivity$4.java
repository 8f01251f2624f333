/*
 * Seek bar listener that turns a user's drag into player seeks. In mode 0 the progress is a direct
 * player position. In modes 1 and 2 the bar spans a combined timeline: caculatePlayMedia picks a
 * segment, and the matching part is restarted when needed. seekInSegment then turns the bar
 * position into a player position.
 */
package com.alvivel.voice.recorder.maker;

import android.widget.SeekBar;

class RingtoneEditActivity$4
  implements SeekBar.OnSeekBarChangeListener
{
  final RingtoneEditActivity activity;
  
  RingtoneEditActivity$4(RingtoneEditActivity activity)
  {
    this.activity = activity;
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress changes made by code are ignored, so they don't cause seeks back into the player.
    if (fromUser)
    {
      // Which segment of the combined playback the progress falls into
      int segment = activity.objPlay.caculatePlayMedia(progress);
      switch (activity.kindEditor)
      {
      case 0: 
        activity.mPlayer.seekTo(progress);
        break;
      case 1: 
        // Segment 0 restarts the first part, from zero to the start marker, with the duration flag
        // cleared so the progress is used as it is.
        if (segment == 0)
        {
          activity.objPlay.setDurationFirst(false);
          activity.mIsPlaying = false;
          activity.objPlay.setPlayFirst(true);
          activity.onPlayFirst(activity.objPlay.isPlayFirst(), 0, 0, activity.mStartPos);
          seekInSegment(progress);
          break;
        }
        // Segment 1 seeks within the current playback without restarting it.
        if (segment == 1)
        {
          seekInSegment(progress);
          break;
        }
        // Segment 2 restarts the part from the end marker to mMaxPos, with the duration flag set
        // so the first part's length is subtracted.
        if (segment == 2)
        {
          activity.objPlay.setDurationFirst(true);
          activity.mIsPlaying = false;
          activity.objPlay.setPlayFirst(false);
          activity.onPlayFirst(activity.objPlay.isPlayFirst(), 0, activity.mEndPos, activity.mMaxPos);
          seekInSegment(progress);
        }
        break;
      // Mode 2 works like mode 1, but the first part ends at the end marker and the second starts
      // again at the start marker.
      case 2: 
        if (segment == 0)
        {
          activity.objPlay.setDurationFirst(false);
          activity.mIsPlaying = false;
          activity.objPlay.setPlayFirst(true);
          activity.onPlayDuplicate(activity.objPlay.isPlayFirst(), 0, 0, activity.mEndPos);
          seekInSegment(progress);
          break;
        }
        if (segment == 1)
        {
          seekInSegment(progress);
          break;
        }
        if (segment == 2)
        {
          activity.objPlay.setDurationFirst(true);
          activity.mIsPlaying = false;
          activity.objPlay.setPlayFirst(false);
          activity.onPlayDuplicate(activity.objPlay.isPlayFirst(), 0, activity.mStartPos, activity.mMaxPos);
          seekInSegment(progress);
        }
        break;
      // Other modes ignore the drag.
      default: 
        break;
      }
    }
  }
  
  /**
   * After the first part, its length is subtracted. Example: with getDurationSeekBarFirst at 5000
   * ms, progress 8000 seeks to 3000.
   */
  private void seekInSegment(int progress)
  {
    if (activity.objPlay.isSetDurationFirst())
    {
      activity.mPlayer.seekTo(progress - activity.objPlay.getDurationSeekBarFirst());
      return;
    }
    activity.mPlayer.seekTo(progress);
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
