package work;

/**
 * Producer side of a PendingTask: whoever does the work ends the task with a result or an error.
 */
public class TaskSource<T> {
    public final PendingTask<T> task = new PendingTask<>();

    public void setResult(T result) {
        task.finish(result, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }
}
