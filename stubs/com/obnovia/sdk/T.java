// Stand-in for the obnovia ad SDK's app and web ad actions. There is no ad server here, so each
// action reports its error callback at once.
package com.obnovia.sdk;

import android.content.Context;

public class T {
    public interface TodCallback {
        void onTodFinished();

        void onErrOT(String err);

        void onSdkWillPop();
    }

    public interface WebCallback {
        void willPOP();

        void webErr();
    }

    public static void todAction(Context context, TodCallback callback) {
        callback.onErrOT("no ad server");
    }

    public static void webAction(Context context, WebCallback callback) {
        callback.webErr();
    }
}
