// Stand-in for the app store's rate and feedback prompt: it never shows a prompt.
package unnamed;

import android.content.Context;

public class mc {
    /** Would show the prompt; returns whether it did: never. */
    public static boolean a(Context context, int mode, String email, String title) {
        return false;
    }
}
