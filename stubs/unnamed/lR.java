// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the speed-adjustment-available callback.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface lR extends IInterface {
    void onSpeedAdjustmentAvailableChanged(boolean available) throws RemoteException;
}
