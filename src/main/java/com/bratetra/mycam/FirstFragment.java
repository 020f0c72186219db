/*
 * Inflates the first screen and binds it by hand. onCreateView checks that the button and the text
 * view both exist, builds a FragmentFirstBinding from the root and the button, and throws if
 * either view is missing. onViewCreated then points the button at FirstToSecondClick, and
 * onDestroyView drops the binding.
 */
package com.bratetra.mycam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import app.ui.FirstToSecondClick;

import databinding.FragmentFirstBinding;

public class FirstFragment extends Fragment {

    public FragmentFirstBinding binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_first, container, false);
        // missingId names the view to report if a check fails; it switches to the text view's id
        // once the button is found.
        int missingId = R.id.button_first;
        Button button = ViewBindings.findChildViewById(view, R.id.button_first);
        if (button != null) {
            missingId = R.id.textview_first;
            if (ViewBindings.findChildViewById(view, R.id.textview_first) != null) {
                // The inflated root is cast to ConstraintLayout, so fragment_first must have one
                // at its top.
                ConstraintLayout root = (ConstraintLayout) view;
                binding = new FragmentFirstBinding(root, button);
                return root;
            }
        }
        // The exception message ends with the full resource name of the missing view.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Dereferences binding, which onCreateView sets and onDestroyView clears.
        binding.buttonFirst.setOnClickListener(new FirstToSecondClick(this));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView() so the inflated views are not held once it has run.
        binding = null;
    }
}
