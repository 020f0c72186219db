/*
 * Builds the second screen by binding button_second and textview_second from fragment_second by
 * hand. If a view is missing it throws a NullPointerException that names the first missing id. The
 * binding is made in onCreateView, used in onViewCreated to send button clicks to
 * SecondToFirstClick, and cleared in onDestroyView.
 */
package com.bratetra.mycam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import binding.FragmentSecondBinding;

import app.ui.SecondToFirstClick;

public class SecondFragment extends Fragment {

    public FragmentSecondBinding binding;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding means the destroyed view hierarchy is not held while the fragment
        // itself stays alive.
        binding = null;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        // missingId starts at the button's id and switches to the text view's id before the second
        // lookup, so the message names whichever view was not found first.
        int missingId = R.id.button_second;
        Button button = ViewBindings.findChildViewById(view, R.id.button_second);
        if (button != null) {
            missingId = R.id.textview_second;
            TextView textView = ViewBindings.findChildViewById(view, R.id.textview_second);
            if (textView != null) {
                binding = new FragmentSecondBinding((ConstraintLayout) view, button, textView);
                return binding.root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView has returned, so binding is already set here.
        binding.buttonSecond.setOnClickListener(new SecondToFirstClick(this));
    }
}
