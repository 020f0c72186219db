/*
 * Receives the result of a Retrofit call that returns a BasicResponse. A non-null body is passed
 * to the gallery activity's presenter as message 100. Failures are only logged under the
 * activity's tag.
 */
package app.callbacks;

import android.util.Log;

import com.bratetra.mycam.gallery.MyGalleryActivity;
import com.bratetra.mycam.model.BasicResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BasicResponseCallback implements Callback<BasicResponse> {
    public final MyGalleryActivity activity;

    public BasicResponseCallback(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<BasicResponse> call, Throwable throwable) {
        throwable.printStackTrace();
        // Concatenating with an empty string turns a null message into the text "null" rather than
        // passing null to the log.
        Log.e(this.activity.tag, "" + throwable.getMessage());
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
        BasicResponse basicResponse = response.body();
        // Retrofit gives a null body for unsuccessful responses, so those end here with no message
        // sent.
        if (basicResponse != null) {
            this.activity.presenter.sendMessage(this.activity.presenter.obtainMessage(100, basicResponse));
        }
    }
}
