// Stand-in for the ads SDK's interstitial ad: no ad ever loads.
package unnamed;

import com.google.android.gms.ads.AdRequest;

public class nm {
    public void a(AdRequest request) {
    }
}
