// Stand-in for the app store prompt's launch counter: it counts nothing, since no prompt is ever shown.
package unnamed;

import android.content.Context;

public class md {
    public static void c(Context context) {
    }
}
