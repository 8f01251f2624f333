/*
 * Wraps a bound SoundService so callers can play one audio file at an adjustable speed and query
 * or control that playback. The constructor starts the binding and publishes itself in the static
 * control field. The binder field stays null until onServiceConnected runs, and every public
 * method that uses it, apart from startMediaControl, checks for null first and then does nothing
 * or returns false or 0. On completion, one MSG_FILE_COMPLETE message goes to FilePlayActivity,
 * and mComplete suppresses repeats until the next startMediaControl.
 */
package com.alvivel.voice.recorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.falconware.prestissimo.SoundService;

import unnamed.lC;
import unnamed.lI;
import unnamed.lL;
import unnamed.lR;
import unnamed.lV;
import unnamed.lt;
import unnamed.lw;
import unnamed.lz;

public class ControlSpeedMedia {
	private Context context;
	/**
	 * Assigned only in onServiceConnected, so it is null before the connection is made.
	 */
	lV binder;
	/**
	 * Last instance constructed, reachable by other classes without passing a reference.
	 */
	public static ControlSpeedMedia control;
	// what codes of FilePlayActivity's handler: a file finished / a file picked on the list page
	public static final int MSG_FILE_COMPLETE = 0;
	public static final int MSG_FILE_PLAY = 30;
	/**
	 * True once completion has been reported for the current file; startMediaControl clears it.
	 */
	boolean mComplete;
	public ControlSpeedMedia(Context context) {
		super();
		this.context = context;
		// Binding is asynchronous, so binder is still null when the constructor returns.
		bindServicePlay();
		control = this;
	}
	private void bindServicePlay() {
		try {
			Intent bindServicePlay = new Intent(context, SoundService.class);
			context.bindService(bindServicePlay, conn,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {

			// Chuyen service thanh binder
			binder = (lV) service;
			if (binder != null) {
				try {
					binder.a(new lt() {
						@Override
						public IBinder asBinder() {
							return (lV) service;
						}
					});
					// lang nghe su kien dat media trinh phat
					binder.a(0, new lL() {
						@Override
						public IBinder asBinder() {
							return (lV) service;
						}

						@Override
						public void onPrepared() throws RemoteException {

						}
					});

					// Lang nghe su kien trinh phat hoan thanh
					binder.a(0, new lz() {
						@Override
						public IBinder asBinder() {
							return (lV) service;
						}

						@Override
						public void onCompletion() throws RemoteException {
							// j(0) runs on every completion, before the duplicate check, so only
							// the message is deduplicated.
							binder.j(0);
						
							try {
								// Posts MSG_FILE_COMPLETE with argument 1 only for the first
								// completion after a start; later completions before the next
								// startMediaControl send nothing.
								if (!mComplete)
									FilePlayActivity.sendMessageRecording(MSG_FILE_COMPLETE, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mComplete = true;
						}
					});

					// PitchAdjustmentAvailableChangedCallback
					binder.a(0, new lI() {
						@Override
						public IBinder asBinder() {
							return (lV) service;
						}

						@Override
						public void onPitchAdjustmentAvailableChanged(
								boolean available) throws RemoteException {
							Log.e("TAG", "Alex: registerOnPitchAdjustmentAvailableChangedCallback");

						}
					});

					// OnBufferingUpdateCallback
					binder.a(0, new lw() {
						@Override
						public IBinder asBinder() {

							return (lV) service;
						}

						@Override
						public void onBufferingUpdate(int percent)
								throws RemoteException {
							Log.e("TAG", "Alex: registerOnBufferingUpdateCallback : " + percent);

						}
					});

					// registerOnSpeedAdjustmentAvailableChangedCallback
					binder.a(0, new lR() {
						@Override
						public IBinder asBinder() {

							return (lV) service;
						}

						@Override
						public void onSpeedAdjustmentAvailableChanged(
								boolean available) throws RemoteException {

							Log.e("TAG", "Alex: registerOnSpeedAdjustmentAvailableChangedCallback : " + available);

						}
					});

					// OnError
					binder.a(0, new lC() {
						@Override
						public IBinder asBinder() {
							return (lV) service;
						}

						@Override
						public boolean onError(int what, int extra)
								throws RemoteException {

							return false;
						}
					});

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}

	};
	/**
	 * Needs the service already connected, because binder is used here without a null check. The
	 * five calls run in this fixed order for each new file, and mComplete is reset last so the
	 * coming completion gets reported.
	 */
	public void startMediaControl(String path, float speed) throws RemoteException {
		binder.j(0);
		binder.a(0, path);
		binder.g(0);
		binder.k(0);
		binder.b(0, speed);
		mComplete = false;
	}
	
	
	public void resumeMediaControl(){
		if(binder != null){
			try {
				binder.k(0);
			} catch (RemoteException e) {	
				e.printStackTrace();
			}
		}
	}
	public void pauseMediaControl(){
		try {
			// Calls f(0) only while e(0), the value isPlay returns, is true; otherwise nothing
			// happens.
			if (binder != null && binder.e(0)) {
					binder.f(0);
			}
		} catch (RemoteException e) {		
			e.printStackTrace();
		}
	}
	public void stopMediaControl(){
		try {
			if (binder != null && binder.e(0)) {
					binder.l(0);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike stopMediaControl, calls l(0) without first checking e(0), so it also acts when isPlay
	 * would return false.
	 */
	public void stopMediaControlSpecial(){
		try {
			if (binder != null) {
					binder.l(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void unbindServicePlay() {
		if(conn != null){
			context.unbindService(conn);
		}
	}
	
	public void changeSpeed(float speed){
		try {
			// The service keeps a speed set while paused for the next start.
			if (binder != null)
				binder.b(0, speed);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPlay(){
		if(binder != null){
			try {
				return binder.e(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Also reached after a RemoteException, so false means either not playing or not
		// reachable.
		return false;
	}
	
	public int getCurrentPosition(){
		if(binder != null){
			try {
				return binder.b(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Returns 0 both before the service connects and when the remote call fails, so 0 does not
		// prove the position is at the start.
		return 0;
	}
	
	public int getDuration(){
		if(binder != null){
			try {
				return binder.d(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void seekTo(int time){
		if(binder != null){
			try {
				binder.a(0, time);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
