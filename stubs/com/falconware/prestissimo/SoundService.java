// Stands for com.falconware.prestissimo.SoundService, the speed-playback service library, which
// can't be had. This replacement is an in-process service: its binder (unnamed.lV) plays files
// through android.media.MediaPlayer, with the speed set by PlaybackParams.
package com.falconware.prestissimo;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.IBinder;
import android.os.RemoteException;

import unnamed.lC;
import unnamed.lI;
import unnamed.lL;
import unnamed.lR;
import unnamed.lV;
import unnamed.lt;
import unnamed.lw;
import unnamed.lz;

public class SoundService extends Service {
    MediaPlayer player;
    String path;
    float speed = 1f;
    /** True while the player holds a prepared file: prepared, started, paused or completed. */
    boolean ready;
    lL onPrepared;
    lz onCompletion;
    lC onError;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so completion arrives on the main looper, where the client
        // may reset the player.
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    if (onCompletion != null)
                        onCompletion.onCompletion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // An error the client does not handle ends the file: MediaPlayer then reports completion.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ready = false;
                try {
                    return onError != null && onError.onError(what, extra);
                } catch (RemoteException e) {
                    return false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static RemoteException failure(Exception e) {
        return new RemoteException(e.toString());
    }

    void applySpeed() {
        // Only while playing: a speed set on a paused player would start it.
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    private final lV binder = new lV() {
        @Override
        public long a(lt deathToken) {
            return 0;
        }

        @Override
        public void a(long session, lL cb) {
            onPrepared = cb;
        }

        @Override
        public void a(long session, lz cb) {
            onCompletion = cb;
        }

        // The pitch stays at 1.0, speed can always be changed and local files don't buffer:
        // these three have nothing to report.
        @Override
        public void a(long session, lI cb) {
        }

        @Override
        public void a(long session, lw cb) {
        }

        @Override
        public void a(long session, lR cb) {
        }

        @Override
        public void a(long session, lC cb) {
            onError = cb;
        }

        @Override
        public void j(long session) {
            player.reset();
            ready = false;
        }

        @Override
        public void a(long session, String file) throws RemoteException {
            path = file;
            try {
                player.setDataSource(file);
            } catch (Exception e) {
                throw failure(e);
            }
        }

        @Override
        public void g(long session) throws RemoteException {
            try {
                player.prepare();
            } catch (Exception e) {
                throw failure(e);
            }
            ready = true;
            if (onPrepared != null)
                onPrepared.onPrepared();
        }

        @Override
        public void k(long session) throws RemoteException {
            // After a stop, a reset or an error, start plays the last file again from the start.
            if (!ready) {
                j(session);
                a(session, path);
                g(session);
            }
            player.start();
            applySpeed();
        }

        @Override
        public void b(long session, float newSpeed) {
            // Kept for the next start when paused or stopped.
            speed = newSpeed;
            if (e(session))
                applySpeed();
        }

        @Override
        public boolean e(long session) {
            return ready && player.isPlaying();
        }

        @Override
        public void f(long session) {
            player.pause();
        }

        @Override
        public void l(long session) {
            if (ready)
                player.stop();
            ready = false;
        }

        @Override
        public int b(long session) {
            return ready ? player.getCurrentPosition() : 0;
        }

        @Override
        public int d(long session) {
            return ready ? player.getDuration() : 0;
        }

        @Override
        public void a(long session, int msec) {
            if (ready)
                player.seekTo(msec);
        }
    };
}
