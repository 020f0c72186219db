// Stand-in for the SuperNova emoji library (hani.momanii.supernova_emoji_library, not served):
// the text field that receives emoji, here a plain AppCompat edit text.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Plain AppCompat edit text with no emoji handling.
 */
public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
