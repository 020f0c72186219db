// Stand-in for the advertising-ID client of Google Play services (not on these machines). Like a
// device's ad ID, the ID is a random one, made on first use and kept (preferences file "ad_id").
package adclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import adinfo.AdIdInfo;
import work.PendingTask;
import work.TaskSource;

public class AdIdClient {
    public final Context context;

    public AdIdClient(Context context) {
        this.context = context;
    }

    public PendingTask getAdIdInfo() {
        SharedPreferences prefs = context.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        TaskSource<AdIdInfo> source = new TaskSource<>();
        source.setResult(new AdIdInfo(id));
        return source.task;
    }
}
