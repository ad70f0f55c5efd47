// Stand-in for Fragmentation (SupportFragment): a small replacement written for this project.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * A support Fragment that reports when it becomes visible to the user and when it stops being
 * visible. Visible means: added, resumed, not hidden, its user-visible hint set (ViewPager pages)
 * and, for a child fragment, its parent visible too.
 * <ul>
 * <li>{@link #onLazyInitView} runs once per created view, just before the first
 * {@link #onSupportVisible} of that view;</li>
 * <li>{@link #onSupportVisible} / {@link #onSupportInvisible} run on every change.</li>
 * </ul>
 */
public class SupportFragment extends Fragment {

    /** The hosting activity, set when the fragment is attached to a SupportActivity. */
    protected SupportActivity _mActivity;

    private boolean mIsSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SupportActivity) {
            _mActivity = (SupportActivity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateSupportVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisibility();
    }

    @Override
    public void onDestroyView() {
        if (mIsSupportVisible) {
            mIsSupportVisible = false;
            onSupportInvisible();
        }
        // A new view gets its own lazy init.
        mLazyInitDone = false;
        super.onDestroyView();
    }

    /** Called once, the first time the fragment becomes visible, before onSupportVisible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Called each time the fragment becomes visible to the user. */
    public void onSupportVisible() {
    }

    /** Called each time the fragment stops being visible to the user. */
    public void onSupportInvisible() {
    }

    private boolean computeVisible() {
        if (!isAdded() || !isResumed() || isHidden() || !getUserVisibleHint() || getView() == null) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).mIsSupportVisible;
        }
        return parent == null || (parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint());
    }

    private void updateSupportVisibility() {
        boolean visible = computeVisible();
        if (visible == mIsSupportVisible) {
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            for (Fragment child : children) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisibility();
                }
            }
        }
    }
}
