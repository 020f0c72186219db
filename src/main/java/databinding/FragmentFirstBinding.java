package databinding;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of fragment_first that FirstFragment binds. */
public final class FragmentFirstBinding {
    public final ConstraintLayout root;
    public final Button buttonFirst;

    public FragmentFirstBinding(ConstraintLayout root, Button buttonFirst) {
        this.root = root;
        this.buttonFirst = buttonFirst;
    }
}
