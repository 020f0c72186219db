package app.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.bratetra.mycam.FirstFragment;
import com.bratetra.mycam.R;

/**
 * Navigates from FirstFragment to SecondFragment through the graph action. The fragment must be
 * inside a NavHostFragment, otherwise findNavController throws.
 */
public final class FirstToSecondClick implements View.OnClickListener {
    public final FirstFragment fragment;

    public FirstToSecondClick(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_FirstFragment_to_SecondFragment);
    }
}
