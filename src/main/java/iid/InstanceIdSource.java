/*
 * Exposes one asynchronous task whose result is a push token that another instance-ID service
 * already holds.
 */
package iid;

import com.google.android.gms.tasks.Task;

/**
 * An older instance-ID service that already holds the push token.
 */
public interface InstanceIdSource {
    Task getTokenTask();
}
