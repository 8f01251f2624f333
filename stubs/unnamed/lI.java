// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the pitch-adjustment-available callback.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface lI extends IInterface {
    void onPitchAdjustmentAvailableChanged(boolean available) throws RemoteException;
}
