// Stand-in for the advertising-ID client of Google Play services (not on these machines). It
// answers at once with the all-zero ID that a device gives when ad personalisation is off.
package adclient;

import android.content.Context;

import adinfo.AdIdInfo;
import work.PendingTask;
import work.TaskSource;

public class AdIdClient {
    public static final String NO_AD_ID = "00000000-0000-0000-0000-000000000000";
    public final Context context;

    public AdIdClient(Context context) {
        this.context = context;
    }

    public PendingTask getAdIdInfo() {
        TaskSource<AdIdInfo> source = new TaskSource<>();
        source.setResult(new AdIdInfo(NO_AD_ID));
        return source.task;
    }
}
