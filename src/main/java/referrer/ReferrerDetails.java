/*
 * Immutable holder of the Bundle returned by the install-referrer service, kept unparsed.
 */
package referrer;

import android.os.Bundle;

/**
 * The install referrer as the store's service returned it.
 */
public final class ReferrerDetails {
    public final Bundle bundle;

    public ReferrerDetails(Bundle bundle) {
        this.bundle = bundle;
    }
}
