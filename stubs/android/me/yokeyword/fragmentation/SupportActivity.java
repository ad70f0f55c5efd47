// Stand-in for Fragmentation (SupportActivity): a small replacement written for this project.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * An AppCompatActivity that hosts SupportFragments: it loads a root fragment into a container,
 * replaces it, and handles Back by popping the fragment back stack or, when that is empty,
 * finishing.
 */
public class SupportActivity extends AppCompatActivity {

    private int mContainerId;

    /** Adds the fragment to the container as the root, unless one is already there (restore). */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        mContainerId = containerId;
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(containerId) != null) {
            return;
        }
        manager.beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Adds several root fragments to the container at once and shows only the one at
     * showPosition (tabs switched with {@link #showHideFragment}), unless the container already
     * holds fragments (restore).
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        mContainerId = containerId;
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(containerId) != null) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            SupportFragment fragment = toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** Shows showFragment and hides hideFragment, both already added to this activity. */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .show(showFragment);
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Replaces the fragment shown in the root container, optionally adding a back stack entry. */
    public void replaceFragment(SupportFragment toFragment, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        int containerId = mContainerId;
        if (containerId == 0) {
            Fragment top = findTopFragment(manager);
            containerId = top != null ? top.getId() : 0;
        }
        if (containerId == 0) {
            throw new IllegalStateException("replaceFragment needs loadRootFragment first");
        }
        String tag = toFragment.getClass().getName();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(containerId, toFragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    private static Fragment findTopFragment(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && fragment.getId() != 0) {
                return fragment;
            }
        }
        return null;
    }

    /** Back goes to {@link #onBackPressedSupport}. */
    @Override
    public void onBackPressed() {
        // Back goes straight to onBackPressedSupport in this stub. In Fragmentation, the activity
        // first offers Back to the topmost shown SupportFragment's own onBackPressedSupport, and
        // falls back to the activity's only when that returns false; the SupportFragment here has
        // no such method.
        onBackPressedSupport();
    }

    /** Pops the fragment back stack if it has entries, otherwise finishes the activity. */
    public void onBackPressedSupport() {
        FragmentManager manager = getSupportFragmentManager();
        // This stub pops whenever the back stack has any entry, because its loadRootFragment never
        // puts the root on the stack. Fragmentation adds the root to the back stack, pops only
        // while more than one entry is there, and finishes otherwise.
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            manager.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
