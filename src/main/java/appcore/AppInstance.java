package appcore;

import android.content.Context;

/**
 * The app-wide instance the push service is bound to; set up once in MainApp.
 */
public final class AppInstance {
    public static AppInstance instance;
    public final Context context;

    public AppInstance(Context context) {
        this.context = context;
    }

    public static synchronized AppInstance initialize(Context context) {
        instance = new AppInstance(context.getApplicationContext());
        return instance;
    }

    public static synchronized AppInstance getInstance() {
        return instance;
    }
}
