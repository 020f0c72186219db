/*
 * Runnable that blocks on the messaging library's token fetch and completes a TaskCompletionSource
 * with the token or with the exception thrown. Because the call blocks, it belongs on a background
 * thread.
 */
package tokens;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Asks the push service for the token and ends the task with it, or with the error.
 */
public final class TokenFetchTask implements Runnable {
    public final FirebaseMessaging messaging;
    public final TaskCompletionSource taskSource;

    public TokenFetchTask(FirebaseMessaging messaging, TaskCompletionSource taskSource) {
        this.messaging = messaging;
        this.taskSource = taskSource;
    }

    @Override
    public final void run() {
        try {
            // A TaskCompletionSource completes only once, so running this task a second time on
            // the same source throws from setResult.
            taskSource.setResult(messaging.blockingGetToken());
        } catch (Exception e) {
            taskSource.setException(e);
        }
    }
}
