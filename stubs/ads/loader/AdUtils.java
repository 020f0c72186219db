// Stand-in for the obnovia ad SDK's loader utilities: its preference store (the SharedPreferences
// file "jjp") and its properties file, which does not exist here.
package ads.loader;

import android.content.Context;

import java.util.Properties;

public class AdUtils {
    public static void putLongPref(Context context, String key, long value) {
        context.getSharedPreferences("jjp", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static Properties loadProperties(Context context) {
        return null;
    }
}
