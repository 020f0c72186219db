package binding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of fragment_second that SecondFragment binds. */
public final class FragmentSecondBinding {
    public final ConstraintLayout root;
    public final Button buttonSecond;
    public final TextView textviewSecond;

    public FragmentSecondBinding(ConstraintLayout root, Button buttonSecond, TextView textviewSecond) {
        this.root = root;
        this.buttonSecond = buttonSecond;
        this.textviewSecond = textviewSecond;
    }
}
