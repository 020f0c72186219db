package work;

/**
 * Told on the main thread when a task ends, whether it succeeded or failed.
 */
public interface CompleteListener {
    void onComplete(PendingTask task);
}
