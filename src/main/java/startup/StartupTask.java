/*
 * Posts a single onFinished call to the main thread's looper; listener must be assigned before
 * that posted task runs.
 */
package startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import camera.photo.PhotoCallbacks;

/**
 * Ends the push-token step: the listener is told on the main thread.
 */
public final class StartupTask {
    public final Context context;
    public PhotoCallbacks.Callback listener;

    public StartupTask(Context context) {
        this.context = context;
    }

    public final void execute() {
        // The listener field is read when the posted task runs, not here, so a listener assigned
        // just after execute but before the main looper gets to the task is still used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }
}
