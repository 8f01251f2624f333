// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the on-prepared callback.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface lL extends IInterface {
    void onPrepared() throws RemoteException;
}
