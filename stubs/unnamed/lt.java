// Stands for a callback interface of the speed-playback library (com.falconware.prestissimo),
// which can't be had: the death token a client hands over when it opens a session.
package unnamed;

import android.os.IInterface;

public interface lt extends IInterface {
}
