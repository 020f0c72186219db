package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import logs.ReferrerLog;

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
        this.context = context.getApplicationContext();
    }

    public final ReferrerDetails getInstallReferrer() throws RemoteException {
        if (state != 2 || service == null || connection == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        Bundle params = new Bundle();
        params.putString("package_name", context.getPackageName());
        return new ReferrerDetails(service.getInstallReferrer(params));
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
            ReferrerLog.verbose("Install Referrer service connected.");
            service = (ReferrerService) binder.queryLocalInterface(ReferrerService.DESCRIPTOR);
            state = 2;
            listener.onSetupFinished(0);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            ReferrerLog.warn("Install Referrer service disconnected.");
            service = null;
            state = 0;
        }
    }
}
