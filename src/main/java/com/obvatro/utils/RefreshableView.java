/*
 * Runs a small state machine driven by touch. onInterceptTouchEvent records the down position and
 * takes over a downward drag past the touch slop, but only while the list is at its top.
 * onTouchEvent then moves the header through its top margin and switches between the two pull
 * states. On release it either starts a refresh or snaps the header back, and during a refresh
 * every touch goes to the list until finishRefreshing resets the state to DONE.
 */
package com.obvatro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新: wraps a list (its child in the layout). Pulling the list down from its top shows a
 * header above it; letting go once the header is fully out calls the listener on the UI thread,
 * and the header stays until finishRefreshing(). The time of the last refresh is kept per id in
 * the "refreshable_view" preferences and shown in the header.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * Status moves from DONE to PULL_TO_REFRESH on a pull, between PULL and RELEASE while
     * dragging, to REFRESHING on a release past the threshold, and back to DONE on a short release
     * or finishRefreshing.
     */
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_DONE = 3;

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private PullToRefreshListener listener;
    private int refreshId = -1;
    private int status = STATUS_DONE;
    private float downY;
    private boolean pulling;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels, for example 120 at density 2; because the header moves by half the
        // drag, a refresh needs a drag of twice this.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉可以刷新");
        header.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin equal to its height hides the header above the view. It is
        // inserted at index 0, so the layout's own first child becomes index 1, which listAtTop
        // reads.
        params.topMargin = -headerHeight;
        addView(header, 0, params);
    }

    /**
     * @param id which list this is; each id keeps its own last refresh time
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
        // The id is part of the preferences key; without this call the key uses -1.
        this.refreshId = id;
    }

    /**
     * Hides the header once the new data is in.
     */
    public void finishRefreshing() {
        if (status == STATUS_REFRESHING) {
            // The time is stored only when a refresh really ran; calling this at other times just
            // resets the header.
            getContext().getSharedPreferences("refreshable_view", Context.MODE_PRIVATE).edit()
                    .putLong("updated_at" + refreshId, System.currentTimeMillis()).apply();
        }
        status = STATUS_DONE;
        setHeaderMargin(-headerHeight);
        header.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches pass to the list and the header stays put.
        if (status == STATUS_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward drags, drags within the slop and drags while the list is scrolled down
                // are left to the list.
                if (ev.getRawY() - downY > touchSlop && listAtTop()) {
                    pulling = true;
                    status = STATUS_PULL_TO_REFRESH;
                    header.setText("下拉可以刷新\n" + lastUpdated());
                    header.setVisibility(VISIBLE);
                    // Returning true takes the rest of the gesture, which then arrives in
                    // onTouchEvent with pulling set, and the list receives a cancel.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel moves the header: with headerHeight 120, a 200 px drag
                // gives 100 − 120 = −20 (still pull), and a 240 px drag gives 0 (release).
                int margin = (int) ((ev.getRawY() - downY) / 2) - headerHeight;
                // Clamped to between fully hidden and one header height of extra gap.
                setHeaderMargin(Math.max(-headerHeight, Math.min(margin, headerHeight)));
                int next = margin >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                if (next != status) {
                    status = next;
                    header.setText((next == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新\n" : "下拉可以刷新\n") + lastUpdated());
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is settled like a release.
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (status == STATUS_RELEASE_TO_REFRESH) {
                    status = STATUS_REFRESHING;
                    header.setText("正在刷新…");
                    setHeaderMargin(0);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    status = STATUS_DONE;
                    setHeaderMargin(-headerHeight);
                    header.setVisibility(INVISIBLE);
                }
                return true;
        }
        return true;
    }

    /** True when the list shows its first row at the top, or has no rows. */
    private boolean listAtTop() {
        // A child that is not an AbsListView always counts as at top, and with no child this
        // returns false. An empty list counts as at top; a first row scrolled even partly under
        // the top padding does not.
        View list = getChildAt(1);
        if (!(list instanceof AbsListView)) {
            return list != null;
        }
        AbsListView lv = (AbsListView) list;
        View first = lv.getChildAt(0);
        return first == null || (lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop());
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = margin;
        header.setLayoutParams(params);
    }

    private String lastUpdated() {
        long at = getContext().getSharedPreferences("refreshable_view", Context.MODE_PRIVATE).getLong("updated_at" + refreshId, 0);
        // 0 is the stored default and means the list was never refreshed.
        return at == 0 ? "暂未更新过" : "上次更新于" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(at));
    }
}
