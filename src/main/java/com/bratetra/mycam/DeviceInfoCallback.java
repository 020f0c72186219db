/*
 * Handles the reply to the device-info request. On a response it reads the body map's "code" entry
 * when both the body and the entry exist, and on failure it prints the stack trace.
 */
package com.bratetra.mycam;

import android.text.TextUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DeviceInfoCallback implements Callback<HashMap> {
    @Override
    public final void onResponse(Call<HashMap> call, Response<HashMap> response) {
        // Retrofit gives a null body for a non-2xx status, so the null check keeps error replies
        // from throwing here.
        HashMap map = response.body();
        if (map != null) {
            if (map.get("code") != null) {
                String result = map.get("code").toString();
                TextUtils.equals(result, "-99");
            }
        }
    }

    @Override
    public final void onFailure(Call<HashMap> call, Throwable t) {
        // Retrofit calls this for network errors and for errors while building the request or
        // reading the response, not for HTTP error codes.
        t.printStackTrace();
    }
}
