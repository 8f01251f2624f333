/*
 * Draws an audio level meter as a row of bars centred on the canvas. On each FFT frame, onRender
 * turns the frame's bytes into per-bar levels from 0 to 1 and stores them in dbValueArray. Without
 * record mode the levels come from FFT real/imaginary pairs; in record mode they come from
 * little-endian 16-bit samples. kDrawWaveProgress then lays the bars out around the canvas centre,
 * and cropBitmap cuts each bar's filled bitmap to a height that follows its level.
 * calculateNumberOfBar sizes the row from the canvas width, so the bar count follows the canvas on
 * every frame.
 */
package com.alvivel.voice.recorder.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.visualizer.AudioData;
import com.alvivel.voice.recorder.visualizer.FFTData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BarGraphRenderer extends Renderer {
	/**
	 * Stride in bytes between the FFT pairs read for consecutive bars: bar i reads bytes
	 * mDivisions*i and mDivisions*i+1.
	 */
	private int mDivisions;
	Drawable mBgProgressDrawable;
	Drawable mProgresssDrawable;
	Drawable mViewBgDrawable;
	/**
	 * Recomputed on every FFT frame as the number of bars that fit plus 14.
	 */
	int mMaxNumberOfBar;
	Bitmap mProgressBitmap,mProgressBitmapEmpty;
	/**
	 * Set once in the constructor: false reads FFT pairs, true reads raw PCM samples.
	 */
	private boolean mIsRecord=false;
	/**
	 * Per-bar levels that persist between frames, indexed directly by bar number, so the bar count
	 * has to stay within these 200 slots.
	 */
	float dbValueArray[] = new float[200];
	/**
	 * Pixel gaps: itemPadding between bars, and leftRightPadding on each side when estimating the
	 * bar count. The constructor replaces bottomPadding.
	 */
	int itemPadding = 20, bottomPadding = 20, leftRightPadding = 30;
		
	/**
	 * Renders the FFT data as a series of bars, in histogram form
	 * 
	 * @param divisions - step between the FFT samples used for each bar
	 */
	public BarGraphRenderer(Context context,int divisions, boolean record) {
		super();
		 mDivisions = divisions;
		 mBgProgressDrawable = context.getResources().getDrawable(R.drawable.wave_progress_bg);
		 mProgresssDrawable =  context.getResources().getDrawable(R.drawable.wave_progress);
		 mViewBgDrawable = context.getResources().getDrawable(R.drawable.white_bg_shadow);
		 // The bottom inset scales with the background drawable, so a 400-pixel-tall background
		 // gives 20 pixels.
		 bottomPadding = mViewBgDrawable.getIntrinsicHeight()/20;
		 mProgressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wave_progress);
		 mProgressBitmapEmpty = BitmapFactory.decodeResource(context.getResources(), R.drawable.wave_progress_bg);
		 mIsRecord = record;
	}

	/**
	 * Waveform frames draw nothing; only FFT frames update the bars.
	 */
	@Override
	public void onRender(Canvas canvas, AudioData data, Rect rect) {
	}

	@Override
	public void onRender(Canvas canvas, FFTData data, Rect rect) {
		// For example, 27 fitting bars gives 41. The extra 14 are the 7 flat bars at each end of
		// the row.
		mMaxNumberOfBar = calculateNumberOfBar( canvas)+14;
        for (int i = 0; i < mMaxNumberOfBar; i++) {
        	float dbfs=0.0f;
        	// Calculate the magnitude
        	if(!mIsRecord){
				byte rfk = data.bytes[mDivisions * i];
				byte ifk = data.bytes[(mDivisions * i) + 1];
				// Squared magnitude of the complex bin. A zero bin gives log10(0) = -Infinity,
				// which the int cast turns into Integer.MIN_VALUE and the clamp below turns into
				// 0. Example: rfk=3 and ifk=4 give 25, and 10*log10 is 13.97, truncated to 13;
				// 13/45+0.42 is about 0.71.
				float magnitude = (rfk * rfk + ifk * ifk);
				int dbValue = (int) (10 * Math.log10(magnitude));
				dbfs = dbValue / 45.0f+0.42f;
			}else{
				// The whole buffer is decoded again for every bar; sample i feeds bar i.
				short[] rawAudioBytes = new short[data.bytes.length/2];
				ByteBuffer.wrap(data.bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rawAudioBytes);
				// The square is computed in int, so even -32768 squared fits. Example: sample 1000
				// gives 1000000/32767 = 30.5, and 20*log10 is 29.7, truncated to 29; 29/120+0.42
				// is about 0.66.
				int dbValue = (int) (20 * Math.log10(rawAudioBytes[i]*rawAudioBytes[i] / (double) Short.MAX_VALUE));
				dbfs = dbValue/ 120.0f+0.42f;
			}
        	
        	
        	
			// The clamp keeps dbfs within 0..1, so cropBitmap's start row stays inside the source
			// bitmap.
			if (dbfs > 1.0f) {// max out db value to 1.0
				dbfs = 1.0f;
			}
			if (dbfs <= 0.0f) {
				dbfs = 0.0f;
			}
			
			// Bars 0 to 6 are forced flat. Bars from 7 on take this frame's level; the loop below
			// flattens the last 7 again.
			if (i == 0) {
				dbValueArray[0] = 0.0f;
			} else if (i == 1) {
				dbValueArray[1] = 0.0f;
			} else if (i == 2) {
				dbValueArray[2] = 0.0f;
			} else if (i == 3) {
				dbValueArray[3] = 0.0f;
			} else if (i == 4) {
				dbValueArray[4] = 0.0f;
			} else if (i == 5) {
				dbValueArray[5] = 0.0f;
			} else if (i == 6) {
				dbValueArray[6] = 0.0f;
			} else if (i == 7) {
				dbValueArray[7] = dbfs;
			} else if (i == 8) {
				dbValueArray[8] = dbfs;
			} else if (i == 9) {
				dbValueArray[9] = dbfs;
			} else if (i == 10) {
				dbValueArray[10] = dbfs;
			} else if (i == 11) {
				dbValueArray[11] = dbfs;
			} else if (i == 12) {
				dbValueArray[12] = dbfs;
			} else if (i == 13) {
				dbValueArray[13] = dbfs;
			} else if (i == 14) {
				dbValueArray[14] = dbfs;
			} else if (i == 15) {
				dbValueArray[15] = dbfs;
			} else if (i == 16) {
				dbValueArray[16] = dbfs;
			} else if (i == 17) {
				dbValueArray[17] = dbfs;
			} else if (i == 18) {
				dbValueArray[18] = dbfs;
			} else if (i == 19) {
				dbValueArray[19] = dbfs;
			} else if (i == 20) {
				dbValueArray[20] = dbfs;
			} else if (i == 21) {
				dbValueArray[21] = dbfs;
			} else if (i == 22) {
				dbValueArray[22] = dbfs;
			} else if (i == 23) {
				dbValueArray[23] = dbfs;
			} else if (i == 24) {
				dbValueArray[24] = dbfs;
			} else if (i == 25) {
				dbValueArray[25] = dbfs;
			} else if (i == 26) {
				dbValueArray[26] = dbfs;
			} else if (i == 27) {
				dbValueArray[27] = dbfs;
			} else if (i == 28) {
				dbValueArray[28] = dbfs;
			} else if (i == 29) {
				dbValueArray[29] = dbfs;
			} else if (i == 30) {
				dbValueArray[30] = dbfs;
			} else {
				dbValueArray[i] = dbfs;
			}
			for (int j = calculateNumberOfBar(canvas) + 7; j < mMaxNumberOfBar; j++) {
				dbValueArray[j] = 0.0f;
			}
		}
		kDrawWaveProgress(mMaxNumberOfBar, canvas, rect, dbValueArray);
	}

	/**
	 * Starts from (width - 60) / bar width, then cuts back to one less than the first count whose
	 * bars plus gaps reach the full canvas width. Example: width 1080 and bar width 20 start at
	 * 51; 20*i + 20*(i-1) first reaches 1080 at i=28, so the method returns 27.
	 */
	private int calculateNumberOfBar(Canvas canvas) {
		int result = 0;
		result = (canvas.getWidth() - leftRightPadding * 2)
				/ mBgProgressDrawable.getIntrinsicWidth();
		for (int i = 1; i <= result; i++) {
			if (mBgProgressDrawable.getIntrinsicWidth() * i + (i - 1)
					* itemPadding >= canvas.getWidth()) {
				result = i - 1;
				break;
			}
		}
		return result;
	}

	
	/**
	 * Keeps the lower part of the source bitmap, starting at row round(H*(1-dbfs)), so the kept
	 * part is about dbfs of the height H. When the view is shorter than the bitmap, the kept
	 * height is scaled by viewHeight/H and taken from the top of that part. Example: H=100 and
	 * dbfs=0.7 start at row 30 and keep 70 rows, or 35 rows with a 50-pixel view.
	 */
	private Bitmap cropBitmap(int viewHeight, Bitmap sourceBitmap,
			float dbfs) {
		Bitmap result = null;
		float viewHeightF = (float)viewHeight;
		int srcHeight = sourceBitmap.getHeight();
		try {
			float scale = viewHeightF / srcHeight;
			if (scale <= 1.f) {
				result = Bitmap.createBitmap(sourceBitmap, 0, Math
						.round(sourceBitmap.getHeight() * (1 - dbfs)),
						sourceBitmap.getWidth(), Math.round(scale
								* (sourceBitmap.getHeight() - Math
										.round(sourceBitmap.getHeight()
												* (1 - dbfs)))));
			} else {
				result = Bitmap.createBitmap(sourceBitmap, 0, Math
						.round(sourceBitmap.getHeight() * (1 - dbfs)),
						sourceBitmap.getWidth(), sourceBitmap.getHeight()
								- Math.round(sourceBitmap.getHeight()
										* (1 - dbfs)));
			}

		} catch (Exception e) {
			// A level of 0 asks for a zero-height crop, which Bitmap.createBitmap rejects with an
			// exception. Silent bars therefore draw the whole empty-bar bitmap.
			result = mProgressBitmapEmpty;
		}

		return result;
	}

	/**
	 * Draw wave progress
	 */
	private void kDrawWaveProgress(int mMaxNumberOfBar, Canvas canvas,
			Rect rect, float[] dbArray) {
		// With an even count there is no centre bar: the two middle bars sit itemPadding/2 on each
		// side of the centre line. Example with width 1080, bar width 20 and padding 20: bar
		// kBarsHalf-1 spans 510..530 and bar kBarsHalf spans 550..570.
		if (mMaxNumberOfBar % 2 == 0) {
			int kBarsHalf = mMaxNumberOfBar / 2;
			for (int i = 0; i < mMaxNumberOfBar; i++) {
				if (i < kBarsHalf) {
					// A bar's top sits its cropped height plus 20 pixels above the bottom of rect,
					// and its bottom sits bottomPadding above it. The cropped bitmap is stretched
					// to fill that box. cropBitmap runs once to get the height and again for the
					// bitmap that is drawn.
					Rect barRect = new Rect(canvas.getWidth()
							/ 2
							- ((kBarsHalf - i)
									* mBgProgressDrawable.getIntrinsicWidth()
									+ (kBarsHalf - (i + 1)) * itemPadding + (itemPadding / 2)),
							rect.height()
									- cropBitmap(canvas
											.getHeight(),
											mProgressBitmap, dbArray[i])
											.getHeight()
									- 20,
							canvas.getWidth()
									/ 2
									- ((kBarsHalf - (i + 1))
											* mBgProgressDrawable
													.getIntrinsicWidth()
											+ (kBarsHalf - (i + 1))
											* itemPadding + (itemPadding / 2)),
							rect.height() - bottomPadding);
					canvas.drawBitmap(cropBitmap(canvas.getHeight(),
							mProgressBitmap, dbArray[i]), null, barRect, null);
				} else {
					Rect barRect = new Rect(canvas.getWidth()
							/ 2
							+ ((i - kBarsHalf)
									* mBgProgressDrawable.getIntrinsicWidth()
									+ (i - kBarsHalf) * itemPadding + itemPadding / 2),
							rect.height()
									- cropBitmap(canvas
											.getHeight(),
											mProgressBitmap, dbArray[i])
											.getHeight()
									- 20,
							canvas.getWidth()
									/ 2
									+ (itemPadding / 2 + (i - (kBarsHalf - 1))
											* mBgProgressDrawable
													.getIntrinsicWidth())
									+ (i - kBarsHalf) * itemPadding,
							rect.height() - bottomPadding);
					canvas.drawBitmap(cropBitmap(canvas.getHeight(),
							mProgressBitmap, dbArray[i]), null, barRect, null);
				}
			}
		} else {
			// DRAW odd array waveform
			int kBarsHalf = mMaxNumberOfBar / 2;
			// With an odd count, bar kBarsHalf is centred on the centre line. Example with width
			// 1080, bar width 20, padding 20 and kBarsHalf 20: bar 20 spans 530..550, bar 19 spans
			// 490..510 and bar 21 spans 570..590, so each gap equals itemPadding.
			for (int i = 0; i < mMaxNumberOfBar; i++) {
				if (i < kBarsHalf) {// Draw from middle to left 
					Rect barRect = new Rect(canvas.getWidth()
							/ 2
							- (mBgProgressDrawable.getIntrinsicWidth()
									/ 2
									+ (kBarsHalf - i)
									* mBgProgressDrawable.getIntrinsicWidth() + (kBarsHalf - i)
									* itemPadding),
							rect.height() - cropBitmap(canvas.getHeight(), mProgressBitmap, dbArray[i]).getHeight()- 20,
							canvas.getWidth() / 2 - (mBgProgressDrawable.getIntrinsicWidth()
											/ 2
											+ (kBarsHalf - (i + 1))
											* mBgProgressDrawable.getIntrinsicWidth()
											+ (kBarsHalf - i)
											* itemPadding),
							rect.height() - bottomPadding);
					canvas.drawBitmap(cropBitmap(canvas.getHeight(),
							mProgressBitmap, dbArray[i]), null, barRect, null);

				} else {
					// Draw middle wave
					if (i == kBarsHalf) {
						Rect barRect = new Rect(canvas.getWidth()
								/ 2
								- mBgProgressDrawable.getIntrinsicWidth()
								/ 2,
								rect.height()
										- cropBitmap(canvas
												.getHeight(),
												mProgressBitmap, dbArray[i])
												.getHeight()
										- 20,
								canvas.getWidth()
										/ 2
										+ mBgProgressDrawable
												.getIntrinsicWidth() / 2,
								rect.height() - bottomPadding);
						canvas.drawBitmap(cropBitmap(canvas.getHeight(),
								mProgressBitmap, dbArray[i]), null, barRect,
								null);
					}

					// draw right of wave
					else {
						Rect barRect = new Rect(canvas.getWidth()
								/ 2
								+ (mBgProgressDrawable.getIntrinsicWidth() / 2
										+ (i - (kBarsHalf + 1))
										* mBgProgressDrawable.getIntrinsicWidth() + (i - kBarsHalf)
										* itemPadding),
								rect.height() - cropBitmap(canvas.getHeight(), mProgressBitmap, dbArray[i]).getHeight()- 20,
								canvas.getWidth() / 2 + (mBgProgressDrawable.getIntrinsicWidth()/ 2 + (i - kBarsHalf) * mBgProgressDrawable.getIntrinsicWidth() + ((i - kBarsHalf) * itemPadding)),
								rect.height() - bottomPadding);
						canvas.drawBitmap(cropBitmap(canvas.getHeight(),
								mProgressBitmap, dbArray[i]), null, barRect, null);

					}
				}
			}

		}
	}

}
