// Stand-in for the obnovia ad SDK's background ad-ID lookup; without Google Play services there
// is no ad ID to look up, so it does nothing.
package ads.loader;

import android.content.Context;

public class AdIdInitTask implements Runnable {
    public final Context context;

    public AdIdInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
    }
}
