// Stand-in for Firebase Cloud Messaging (push), whose server these machines lack. There is no push
// server: a token request fails unless a test hands this object a token (field token).
package com.google.firebase.messaging;

import java.io.IOException;
import java.util.concurrent.Executor;

import appcore.AppInstance;
import iid.InstanceIdSource;

public class FirebaseMessaging {
    public static FirebaseMessaging instance;

    /** No older instance-ID service here. */
    public InstanceIdSource instanceIdSource;
    /** No network here: a token request runs at once on the caller's thread. */
    public final Executor tokenExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    /** The token the push server would give; null while there is no server. */
    public String token;

    public static synchronized FirebaseMessaging getInstance(AppInstance app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public String blockingGetToken() throws IOException {
        if (token == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return token;
    }
}
