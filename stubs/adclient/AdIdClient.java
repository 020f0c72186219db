// Stand-in for the advertising-ID client of Google Play services (not on these machines). Like a
// device's ad ID, the ID is a random one, made on first use and kept (preferences file "ad_id").
package adclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import adinfo.AdIdInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class AdIdClient {
    public final Context context;

    public AdIdClient(Context context) {
        this.context = context;
    }

    public Task getAdIdInfo() {
        SharedPreferences prefs = context.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        TaskCompletionSource<AdIdInfo> source = new TaskCompletionSource<>();
        source.setResult(new AdIdInfo(id));
        return source.getTask();
    }
}
