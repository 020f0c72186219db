/*
 * Binds a list of ImageSize records to TextView rows built in code for a RecyclerView. Each bind
 * writes the label with its ratio, marks the selected row in yellow and sets a click handler. A
 * tap passes the tapped item and the whole list to SizeSelectListener. The adapter keeps the
 * caller's list, not a copy, so changes to it show only after the adapter is notified.
 */
package imagesize;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the save sizes as "W X H (ratio)" rows; the selected one is highlighted and a tap goes to
 * the listener.
 */
public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeHolder> {
    public final Context context;
    public final List<ImageSize> list;
    public final SizeSelectListener listener;

    public SizeAdapter(Context context, List<ImageSize> list, SizeSelectListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public SizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built without a layout file; setPadding takes raw pixels, while setTextSize(16)
        // is in sp.
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(40, 30, 40, 30);
        textView.setTextSize(16);
        return new SizeHolder(textView);
    }

    @Override
    public void onBindViewHolder(SizeHolder holder, int position) {
        final ImageSize item = list.get(position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(item.label + " (" + item.ratio + ")");
        // Selected state and colour are both set on every bind, because a recycled row keeps the
        // values of the item it showed before.
        textView.setSelected(item.selected);
        textView.setTextColor(item.selected ? Color.YELLOW : Color.WHITE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler reports the item captured at bind time; binding the row again
                // replaces the handler.
                listener.onItemClick(item, list);
            }
        });
    }

    public static class SizeHolder extends RecyclerView.ViewHolder {
        public SizeHolder(View itemView) {
            super(itemView);
        }
    }

    public interface SizeSelectListener {
        void onItemClick(ImageSize imageSize, List<ImageSize> list);
    }
}
