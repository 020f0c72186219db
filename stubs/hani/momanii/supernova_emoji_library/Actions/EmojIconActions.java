// Stand-in for the SuperNova emoji library (hani.momanii.supernova_emoji_library, not served):
// EmojIconActions ties an emoji button to an EmojiconEditText. ShowEmojIcon() opens the emoji
// panel, a popup over the bottom of the root view with a few emoji; a tap inserts one into the
// field at the cursor.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final String[] EMOJI = {"😀", "😂", "😍", "👍", "❤", "🎉"};

    private final View rootView;
    private final EmojiconEditText editText;
    private final PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.rootView = rootView;
        this.editText = editText;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(0xFFEEEEEE);
        for (final String emoji : EMOJI) {
            TextView key = new TextView(context);
            key.setText(emoji);
            key.setTextSize(28);
            key.setPadding(16, 16, 16, 16);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(EmojIconActions.this.editText.getSelectionStart(), 0);
                    EmojIconActions.this.editText.getText().insert(start, emoji);
                }
            });
            panel.addView(key);
        }
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
    }

    public void ShowEmojIcon() {
        if (!popup.isShowing()) {
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }
}
