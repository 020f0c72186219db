package work;

/**
 * Told on the main thread with the cause when a task fails.
 */
public interface FailureListener {
    void onFailure(Exception e);
}
