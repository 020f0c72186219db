package camera.photo;

/**
 * Callbacks for work that ends later on the main thread.
 */
public final class PhotoCallbacks {

    /**
     * Told once the work has ended.
     */
    public interface Callback {
        void onFinished();
    }
}
