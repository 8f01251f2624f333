/*
 * Holds four mutable playback and seek-bar settings behind getters and setters, and classifies a
 * position against the stored first duration into a code of 0, 1 or 2.
 */
package com.alvivel.voice.recorder.maker;

public class ObjectPlayMedia {

	private boolean isPlayFirst   = true;
	/**
	 * With the default of 0, any non-negative position falls into the second branch of
	 * caculatePlayMedia.
	 */
	private int     durationSeekBarFirst = 0;
	private boolean isSetDurationFirst = false;
	private boolean isEnableSeekBar    = false;
	
	public boolean isPlayFirst() {
		return isPlayFirst;
	}
	public void setPlayFirst(boolean isPlayFirst) {
		this.isPlayFirst = isPlayFirst;
	}
	public int getDurationSeekBarFirst() {
		return durationSeekBarFirst;
	}
	public void setDurationSeekBarFirst(int durationSeekBarFirst) {
		this.durationSeekBarFirst = durationSeekBarFirst;
	}
	public boolean isSetDurationFirst() {
		return isSetDurationFirst;
	}
	public void setDurationFirst(boolean isSetDurationFirst) {
		this.isSetDurationFirst = isSetDurationFirst;
	}
	public boolean isEnableSeekBar() {
		return isEnableSeekBar;
	}
	public void setEnableSeekBar(boolean isEnableSeekBar) {
		this.isEnableSeekBar = isEnableSeekBar;
	}

	public ObjectPlayMedia() {
		super();
	}

	
	
	/**
	 * The position is compared with durationSeekBarFirst, and isSetDurationFirst lowers the code
	 * by one: with a threshold of 500, position 200 gives 1 when the flag is false and 0 when it
	 * is true, while position 500 gives 2 or 1.
	 */
	public int caculatePlayMedia(int position) {
		int result = 0;

		if(position < durationSeekBarFirst) {
			if(isSetDurationFirst)
				result = 0;
			else 
				result = 1;
		} else {
			if(isSetDurationFirst)
				result = 1;
			else 
				result = 2;
		}
		
		return result;
	}
}
