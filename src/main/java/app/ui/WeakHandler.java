package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the receiver weakly so queued messages do not keep it alive. Messages that arrive after it
 * is collected are dropped.
 */
public final class WeakHandler extends Handler {

    public final WeakReference<MessageReceiver> activityRef;

    public WeakHandler(MessageReceiver activity) {
        // Always runs on the main thread, whatever thread creates it.
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    public Context context;

    @Override
    public final void handleMessage(Message msg) {
        MessageReceiver activity = activityRef.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }
    }
}
