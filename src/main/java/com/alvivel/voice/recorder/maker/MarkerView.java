/*
 * Turns touches and D-pad keys on a focusable image into MarkerListener callbacks for one marker
 * handle. Touch positions are raw screen x, so they stay comparable while the marker moves under
 * the finger. Each key-down raises mVelocity, which sets the step passed to markerLeft or
 * markerRight, and any key-up resets it and calls markerKeyUp. Gaining focus reports markerFocus,
 * and every draw reports markerDraw.
 */
package com.alvivel.voice.recorder.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable, focusable marker handle. Touches report the screen x (the marker itself moves
 * while it is dragged); left/right keys report a step that grows while the key is held.
 */
public class MarkerView extends ImageView {
	public interface MarkerListener {
		void markerTouchStart(MarkerView marker, float pos);
		void markerTouchMove(MarkerView marker, float pos);
		void markerTouchEnd(MarkerView marker);
		void markerFocus(MarkerView marker);
		void markerLeft(MarkerView marker, int velocity);
		void markerRight(MarkerView marker, int velocity);
		void markerEnter(MarkerView marker);
		void markerKeyUp();
		void markerDraw();
	}

	private MarkerListener mListener;
	/**
	 * Counts key-downs since the last key-up, auto-repeats of a held key included, and only feeds
	 * the step size.
	 */
	private int mVelocity;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Focusable so the D-pad can reach the marker and its key events arrive in onKeyDown.
		setFocusable(true);
	}

	public void setListener(MarkerListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Asks for focus so the touched marker is also the one that receives keys afterwards.
			requestFocus();
			mListener.markerTouchStart(this, event.getRawX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.markerTouchMove(this, event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			mListener.markerTouchEnd(this);
			break;
		}
		// Returning true for every action, unhandled ones included, keeps the later MOVE and UP
		// events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && mListener != null) {
			mListener.markerFocus(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mVelocity++;
		// Integer halving, then a truncated square root: velocity 1 gives sqrt(1)=1, 6 gives
		// sqrt(4)=2, and 16 gives sqrt(9)=3, so a held key moves faster but only slowly.
		int step = (int) Math.sqrt(1 + mVelocity / 2);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mListener.markerLeft(this, step);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mListener.markerRight(this, step);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mListener.markerEnter(this);
			return true;
		}
		// Other keys go to ImageView, though they have already raised mVelocity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release, not just left or right, restarts the step at 1.
		mVelocity = 0;
		mListener.markerKeyUp();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mListener != null) {
			mListener.markerDraw();
		}
	}
}
