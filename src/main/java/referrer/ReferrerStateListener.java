/*
 * Callback that receives one integer result code when the set-up of the install-referrer
 * connection ends.
 */
package referrer;

/**
 * Told how the set-up of the install-referrer connection ended: 0 connected, 1 blocked, 2 service
 * unavailable, 3 not ready (connecting or closed), 4 no permission.
 */
public interface ReferrerStateListener {
    void onSetupFinished(int responseCode);
}
