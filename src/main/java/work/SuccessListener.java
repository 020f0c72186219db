package work;

/**
 * Told on the main thread with the result when a task succeeds.
 */
public interface SuccessListener {
    void onSuccess(Object result);
}
