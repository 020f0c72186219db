package app.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.bratetra.mycam.R;
import com.bratetra.mycam.SecondFragment;

/**
 * Navigates from SecondFragment to FirstFragment through the graph action. The fragment must be
 * inside a NavHostFragment, otherwise findNavController throws.
 */
public final class SecondToFirstClick implements View.OnClickListener {
    public final SecondFragment fragment;

    public SecondToFirstClick(SecondFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_SecondFragment_to_FirstFragment);
    }
}
