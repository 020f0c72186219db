package app.ui;

import android.os.Message;

/**
 * Target for WeakHandler; handleMessage is always called on the main looper.
 */
public interface MessageReceiver {
    void handleMessage(Message msg);
}
