package api;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceApi {
    /**
     * Posts the device info as a form; the reply is a JSON object with "code".
     */
    @FormUrlEncoded
    @POST("device_info")
    Call<HashMap> sendDeviceInfo(@FieldMap HashMap<String, String> params);
}
