/*
 * Sets up AppInstance with this application on start and keeps a static reference to it in
 * instance.
 */
package com.bratetra.mycam;

import appcore.AppInstance;

public class MainApp extends appbase.BaseApplication {
    public static MainApp instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        AppInstance.initialize(this);
        instance = this;
    }
}
