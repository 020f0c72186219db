package app.ui;

import android.view.View;

import com.bratetra.mycam.ConfigActivity;

/**
 * Passes the view captured at construction, not the clicked one, to the ConfigActivity record-time
 * handler.
 */
public final class RecordTime5MinClick implements View.OnClickListener {
    public final ConfigActivity activity;
    public final View view;

    public RecordTime5MinClick(ConfigActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onRecordTime5MinClick(this.view);
    }
}
