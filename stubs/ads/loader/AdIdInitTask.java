// Stand-in for the obnovia ad SDK's background ad-ID lookup, which fills the SDK's properties
// file; that file does not exist here (AdUtils.loadProperties), so it does nothing.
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
