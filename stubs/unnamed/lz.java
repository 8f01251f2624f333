// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the on-completion callback.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface lz extends IInterface {
    void onCompletion() throws RemoteException;
}
