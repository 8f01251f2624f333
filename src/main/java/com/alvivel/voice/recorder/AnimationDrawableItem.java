/*
 * Builds a looping animation from the six iconrecord drawables, showing each for 100 ms, and
 * installs it as the given ImageView's background. The start and stop methods drive that inner
 * animation rather than this object.
 */
package com.alvivel.voice.recorder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class AnimationDrawableItem extends AnimationDrawable {
	/**
	 * Holds the frames and is the drawable set on the view, so start and stop act on it rather
	 * than on this object's inherited animation state.
	 */
	private AnimationDrawable animation = new AnimationDrawable();
	

	
	public AnimationDrawableItem(Context context, ImageView ivItem) {
		BitmapDrawable frame1 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.iconrecord1);
		BitmapDrawable frame2 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.iconrecord2);
		BitmapDrawable frame3 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.iconrecord3);
		BitmapDrawable frame4 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.iconrecord4);
		BitmapDrawable frame5 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.iconrecord5);
		BitmapDrawable frame6 = (BitmapDrawable) context.getResources().getDrawable(R.drawable.iconrecord6);
		
		animation.addFrame(frame1, 100);
		animation.addFrame(frame2, 100);
		animation.addFrame(frame3, 100);
		animation.addFrame(frame4, 100);
		animation.addFrame(frame5, 100);
		animation.addFrame(frame6, 100);
		// Not one-shot, so the six frames cycle every 600 ms until stop is called.
		animation.setOneShot(false);
		ivItem.setBackgroundDrawable(animation);
		
	}
	
	public void start(){
		animation.start();
	}
	
	public void stop(){
		animation.stop();
	}
}
