// Stands for the binder of the speed-playback library's service (com.falconware.prestissimo),
// which can't be had: an in-process Binder whose methods drive one player. The first argument of
// each method is a session id; com.falconware.prestissimo.SoundService implements them.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public abstract class lV extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Opens a session; returns its id. */
    public abstract long a(lt deathToken) throws RemoteException;

    public abstract void a(long session, lL onPrepared) throws RemoteException;

    public abstract void a(long session, lz onCompletion) throws RemoteException;

    public abstract void a(long session, lI onPitchAdjustmentAvailable) throws RemoteException;

    public abstract void a(long session, lw onBufferingUpdate) throws RemoteException;

    public abstract void a(long session, lR onSpeedAdjustmentAvailable) throws RemoteException;

    public abstract void a(long session, lC onError) throws RemoteException;

    /** Reset. */
    public abstract void j(long session) throws RemoteException;

    /** Set the data source (a file path). */
    public abstract void a(long session, String path) throws RemoteException;

    /** Prepare, blocking. */
    public abstract void g(long session) throws RemoteException;

    /** Start or resume. */
    public abstract void k(long session) throws RemoteException;

    /** Set the playback speed. */
    public abstract void b(long session, float speed) throws RemoteException;

    /** Is playing. */
    public abstract boolean e(long session) throws RemoteException;

    /** Pause. */
    public abstract void f(long session) throws RemoteException;

    /** Stop. */
    public abstract void l(long session) throws RemoteException;

    /** Current position in ms. */
    public abstract int b(long session) throws RemoteException;

    /** Duration in ms. */
    public abstract int d(long session) throws RemoteException;

    /** Seek to ms. */
    public abstract void a(long session, int msec) throws RemoteException;
}
