package work;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of work that ends later. Listeners are always posted to the main thread, also when
 * they are added after the task has ended.
 */
public class PendingTask<T> {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final List<Runnable> waiting = new ArrayList<>();
    public boolean complete;
    public T result;
    public Exception exception;

    public PendingTask<T> addCompleteListener(final CompleteListener listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(PendingTask.this);
            }
        });
    }

    public PendingTask<T> addSuccessListener(final SuccessListener listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public PendingTask<T> addFailureListener(final FailureListener listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized PendingTask<T> whenDone(Runnable action) {
        if (complete) {
            mainHandler.post(action);
        } else {
            waiting.add(action);
        }
        return this;
    }

    public synchronized void finish(T result, Exception exception) {
        this.complete = true;
        this.result = result;
        this.exception = exception;
        for (Runnable action : waiting) {
            mainHandler.post(action);
        }
        waiting.clear();
    }
}
