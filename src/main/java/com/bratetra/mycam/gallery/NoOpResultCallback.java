/*
 * Result callback for a launch whose outcome is ignored; it only checks that the delivered result
 * is non-null.
 */
package com.bratetra.mycam.gallery;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

public final class NoOpResultCallback implements ActivityResultCallback<ActivityResult> {
    @Override
    public final void onActivityResult(ActivityResult result) {
        Objects.requireNonNull(result);
    }
}
