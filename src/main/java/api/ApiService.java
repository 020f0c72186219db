package api;

import com.bratetra.mycam.model.BasicResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * Asks for the banner of a package; code 1 comes with the page url.
     */
    @FormUrlEncoded
    @POST("banner")
    Call<BasicResponse> getBanner(@FieldMap HashMap<String, String> params);
}
