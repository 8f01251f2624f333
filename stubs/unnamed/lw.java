// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the buffering-update callback.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface lw extends IInterface {
    void onBufferingUpdate(int percent) throws RemoteException;
}
