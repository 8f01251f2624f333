/*
 * Caches one bar height per frame from the sound file's gains and draws one vertical line per
 * pixel column. Each line takes the selected or unselected paint by comparing the column's
 * absolute position with the start and end markers. setSoundFile must come before
 * recomputeHeights, and nothing but the listener call is drawn until recomputeHeights has run. The
 * conversion methods move between pixels, seconds, milliseconds and frames at the current zoom.
 * zoomIn and zoomOut rescale the stored positions so they stay on the same audio.
 */
package com.alvivel.voice.recorder.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The waveform of a CheapSoundFile, one bar per pixel column from the scroll offset on, with the
 * selection between the markers highlighted and a playback line. Positions are pixels at the
 * current zoom; zoom level z shows 2^(z-2) pixels per frame, and a new view starts at level 2.
 * The activity drives scrolling, selection and playback through setParameters and setPlayback.
 */
public class WaveformView extends View {
	public interface WaveformListener {
		void waveformTouchStart(float x);
		void waveformTouchMove(float x);
		void waveformTouchEnd();
		void waveformFling(float x);
		void waveformDraw();
	}

	/**
	 * Levels run 0 to 4, which is 2^(0-2)=1/4 up to 2^(4-2)=4 pixels per frame.
	 */
	public static final int MAX_ZOOMS = 5;
	private static final int DEFAULT_ZOOM = 2;
	// gains this far below the loudest frame (8 doublings) draw as silence
	private static final int GAIN_RANGE = 32;

	private final Paint mSelectedPaint = new Paint();
	private final Paint mUnselectedPaint = new Paint();
	private final Paint mPlaybackPaint = new Paint();
	private final GestureDetector mGestureDetector;
	private WaveformListener mListener;
	private CheapSoundFile mSoundFile;
	private float[] mHeights;
	private double mFramesPerSecond;
	private int mZoomLevel = DEFAULT_ZOOM;
	private int mStart;
	private int mEnd;
	/**
	 * The absolute pixel position shown at column 0; markers and playback use the same absolute
	 * positions.
	 */
	private int mOffset;
	/**
	 * -1 hides the playback line, since onDraw draws it only inside the visible columns.
	 */
	private int mPlayback = -1;
	/**
	 * Set only by recomputeHeights and cleared by setSoundFile, so a new file is never drawn with
	 * the old heights.
	 */
	private boolean mInitialized;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		mSelectedPaint.setColor(0xff4fc3f7);
		mUnselectedPaint.setColor(0xff78909c);
		mPlaybackPaint.setColor(0xffffeb3b);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Returning true makes onTouchEvent skip its own handling for the final event of a
				// fling, so waveformTouchEnd isn't sent for it.
				mListener.waveformFling(vx);
				return true;
			}
		});
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	public void setSoundFile(CheapSoundFile soundFile) {
		mSoundFile = soundFile;
		// Frames per second, e.g. 44100 samples/s over 1152 samples per frame gives about 38.28.
		mFramesPerSecond = (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
		mZoomLevel = DEFAULT_ZOOM;
		mInitialized = false;
	}

	/**
	 * Turns the frame gains into bar heights (0 to 1 of half the view height), one per frame;
	 * onDraw shows the loudest frame of a column that covers several.
	 */
	public void recomputeHeights(float density) {
		int[] gains = mSoundFile.getFrameGains();
		int numFrames = mSoundFile.getNumFrames();
		int maxGain = 0;
		for (int i = 0; i < numFrames; i++) {
			maxGain = Math.max(maxGain, gains[i]);
		}
		mHeights = new float[numFrames];
		for (int i = 0; i < numFrames; i++) {
			// Linear over the top GAIN_RANGE gain units: with maxGain 100, gain 100 gives 1, 84
			// gives 0.5, and 68 or less gives 0 or below before the clamp.
			float h = (gains[i] - (maxGain - GAIN_RANGE)) / (float) GAIN_RANGE;
			// Zero gain draws as nothing; any other gain is clamped to 0.05..1, so quiet frames
			// stay visible.
			mHeights[i] = gains[i] == 0 ? 0f : Math.max(0.05f, Math.min(1f, h));
		}
		mPlaybackPaint.setStrokeWidth(2 * density);
		mInitialized = true;
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	private double pixelsPerFrame() {
		// Level 2 is one pixel per frame, and each level up or down doubles or halves it.
		return Math.pow(2, mZoomLevel - DEFAULT_ZOOM);
	}

	private double pixelsPerSecond() {
		return mFramesPerSecond * pixelsPerFrame();
	}

	public int maxPos() {
		return mSoundFile == null ? 0 : (int) (mSoundFile.getNumFrames() * pixelsPerFrame());
	}

	public int secondsToPixels(double seconds) {
		// Adding 0.5 before truncation rounds non-negative values to the nearest pixel.
		return (int) (seconds * pixelsPerSecond() + 0.5);
	}

	public double pixelsToSeconds(int pixels) {
		// Gives 0 before a sound file is set, instead of dividing by zero.
		return mFramesPerSecond == 0 ? 0 : pixels / pixelsPerSecond();
	}

	public int millisecsToPixels(int msecs) {
		return (int) (msecs * pixelsPerSecond() / 1000.0 + 0.5);
	}

	public int pixelsToMillisecs(int pixels) {
		return mFramesPerSecond == 0 ? 0 : (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
	}

	public int secondsToFrames(double seconds) {
		return (int) (seconds * mFramesPerSecond + 0.5);
	}

	public void setParameters(int start, int end, int offset) {
		mStart = start;
		mEnd = end;
		mOffset = offset;
	}

	public void setPlayback(int pos) {
		mPlayback = pos;
	}

	public boolean canZoomIn() {
		return mZoomLevel < MAX_ZOOMS - 1;
	}

	public boolean canZoomOut() {
		return mZoomLevel > 0;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	/** Doubles the scale; markers and offset follow. */
	public void zoomIn() {
		if (canZoomIn()) {
			mZoomLevel++;
			// Doubling keeps positions on the same frames; zoomOut's integer halving can drop a
			// pixel, so 7 becomes 3 and then 6 after zooming out and back in.
			mStart *= 2;
			mEnd *= 2;
			mOffset *= 2;
			invalidate();
		}
	}

	public void zoomOut() {
		if (canZoomOut()) {
			mZoomLevel--;
			mStart /= 2;
			mEnd /= 2;
			mOffset /= 2;
			invalidate();
		}
	}

	/** The scroll offset. */
	public int getStart() {
		return mOffset;
	}

	public int getmStartPos() {
		return mStart;
	}

	public int getmEndPos() {
		return mEnd;
	}

	public int getEnd() {
		return mEnd;
	}

	public int getOffset() {
		return mOffset;
	}

	/** Colours the selection by edit kind: 0 trim, 1 middle, 2 duplicate. */
	public void setColorMask(int kind) {
		// Kind 1 and 2 get their own colours; any other value uses the default selection colour.
		mSelectedPaint.setColor(kind == 1 ? 0xffef9a9a : kind == 2 ? 0xffa5d6a7 : 0xff4fc3f7);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, whatever the spec mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector consumes, such as the end of a fling, skip the start, move and end
		// callbacks.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mListener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.waveformTouchMove(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			mListener.waveformTouchEnd();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mInitialized) {
			int width = getMeasuredWidth();
			int center = getMeasuredHeight() / 2;
			// Below level 2 a column spans several frames (4 at level 0); above it, several
			// columns share one frame.
			double framesPerPixel = 1 / pixelsPerFrame();
			int maxPos = maxPos();
			for (int x = 0; x < width && mOffset + x < maxPos; x++) {
				int pos = mOffset + x;
				// At level 0, pos 10 covers frames 40..43; at level 4, framesPerPixel is 0.25, so
				// pos 10 gives first 2 and last max(3, 2)=3, just frame 2.
				int first = (int) (pos * framesPerPixel);
				int last = Math.max(first + 1, (int) ((pos + 1) * framesPerPixel));
				float h = 0;
				for (int f = first; f < last && f < mHeights.length; f++) {
					h = Math.max(h, mHeights[f]);
				}
				// At least one pixel on each side of the centre, so a silent column still shows a
				// short line in its paint.
				float half = Math.max(1, h * (center - 1));
				canvas.drawLine(x, center - half, x, center + half,
						pos >= mStart && pos < mEnd ? mSelectedPaint : mUnselectedPaint);
			}
			// mPlayback is an absolute position, so it is shifted by the scroll offset to a
			// column.
			if (mPlayback >= mOffset && mPlayback < mOffset + width) {
				canvas.drawLine(mPlayback - mOffset, 0, mPlayback - mOffset, getMeasuredHeight(), mPlaybackPaint);
			}
		}
		if (mListener != null) {
			// The listener is told of every draw, initialized or not.
			mListener.waveformDraw();
		}
	}
}
