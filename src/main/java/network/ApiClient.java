/*
 * Holds one shared Retrofit instance with a Gson converter, built once when the class loads, and
 * hands out fresh empty parameter maps for requests.
 */
package network;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app's API server. Its address is the setting "mycam.api.url"
 * (a system property); by default the API server on this machine.
 */
public final class ApiClient {
    /**
     * Read only once, at class load. Retrofit rejects a base URL that does not end in a slash, so
     * an overriding property value must end with one.
     */
    public static final String BASE_URL = System.getProperty("mycam.api.url", "http://127.0.0.1:18089/");

    public static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * A fresh parameter map for one request.
     */
    public static HashMap<String, String> newParams() {
        return new HashMap<>();
    }
}
