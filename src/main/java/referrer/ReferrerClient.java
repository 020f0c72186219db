/*
 * Tracks a connection to a bound install-referrer service. When the service binds, Connection
 * stores its interface, sets state to 2 and reports 0 to the listener. Disconnection clears the
 * service and returns state to 0. getInstallReferrer wraps the service's Bundle in ReferrerDetails
 * and can only work after binding, since service is null until then and the call would throw
 * NullPointerException.
 */
package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client of the store's install-referrer service. state: 0 disconnected, 1 connecting,
 * 2 connected, 3 closed.
 */
public final class ReferrerClient {
    public int state = 0;
    public ReferrerService service;
    public Connection connection;
    public final Context context;

    public ReferrerClient(Context context) {
        // The application context is kept, so the client does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public final ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(service.getInstallReferrer());
    }

    /**
     * Bound to the store's service; reports 0 to the listener once connected.
     */
    public final class Connection implements ServiceConnection {
        public final ReferrerStateListener listener;

        public Connection(ReferrerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            service = (ReferrerService) binder.queryLocalInterface(ReferrerService.DESCRIPTOR);
            state = 2;
            listener.onSetupFinished(0);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            service = null;
            // A dropped connection goes back to 0, disconnected, not to 3, closed.
            state = 0;
        }
    }
}
