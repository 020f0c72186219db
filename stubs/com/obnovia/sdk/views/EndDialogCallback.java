// Stand-in for the obnovia ad SDK's end-dialog callback: OK leaves the app, cancel stays.
package com.obnovia.sdk.views;

public interface EndDialogCallback {
    void okBtn();

    void cancelBtn();
}
