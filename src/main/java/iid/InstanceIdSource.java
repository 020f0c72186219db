package iid;

import work.PendingTask;

/**
 * An older instance-ID service that already holds the push token.
 */
public interface InstanceIdSource {
    PendingTask getTokenTask();
}
