package com.bratetra.mycam;

import android.text.TextUtils;

import java.util.HashMap;

import http.HttpCall;
import http.HttpCallback;
import http.HttpResponse;

/**
 * Only reads the reply. IntroActivity has already moved on without waiting for it.
 */
public final class DeviceInfoCallback implements HttpCallback<HashMap> {
    @Override
    public final void onResponse(HttpCall<HashMap> call, HttpResponse<HashMap> response) {
        HashMap map = response.body;
        if (map != null) {
            if (map.get("code") != null) {
                String result = map.get("code").toString();
                TextUtils.equals(result, "-99");
            }
        }
    }

    @Override
    public final void onFailure(HttpCall<HashMap> call, Throwable t) {
        t.printStackTrace();
    }
}
