// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the error callback.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface lC extends IInterface {
    boolean onError(int what, int extra) throws RemoteException;
}
