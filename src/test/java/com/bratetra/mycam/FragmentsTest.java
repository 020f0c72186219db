/*
 * Checks that the two fragments of the navigation graph swap places when their buttons are tapped.
 * A plain activity hosts the graph, each click navigates, and the fragment on screen is read back
 * from the host once the main looper has drained.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    @Test
    public void buttonsNavigateBetweenTheFragments() {
        // No screen of the app hosts the graph: a bare activity holds it in a NavHostFragment.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavHostFragment host = NavHostFragment.create(R.xml.nav_graph);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow();
        // The graph must come up on FirstFragment as soon as the host is committed, before any
        // click.
        assertTrue(shown(host) instanceof FirstFragment);

        activity.findViewById(R.id.button_first).performClick();
        // Navigation commits its fragment change through the main looper, so until the looper is
        // idled the host may still report the old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(host) instanceof SecondFragment);

        activity.findViewById(R.id.button_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(host) instanceof FirstFragment);
    }

    /**
     * The child manager's primary navigation fragment is where the host keeps the destination it
     * shows.
     */
    private static Fragment shown(NavHostFragment host) {
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
