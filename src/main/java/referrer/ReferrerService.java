/*
 * Binder interface of the install-referrer service. DESCRIPTOR is the key ReferrerClient passes to
 * queryLocalInterface to obtain it.
 */
package referrer;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's install-referrer service as the client sees it once bound.
 */
public interface ReferrerService extends IInterface {
    String DESCRIPTOR = "referrer.ReferrerService";

    Bundle getInstallReferrer() throws RemoteException;
}
