/*
 * Drives Robolectric activities as a phone would: it keeps its own stack of ActivityControllers,
 * where the last entry is the screen in front. follow() starts the activities the app asked for
 * and moves the one below through pause and stop; it also destroys finished activities and
 * restarts the screen under them. waitFor and settle run the main looper against real time with
 * short sleeps, because network answers are posted from other threads; pass moves the looper clock
 * forward. After any action that starts or finishes an activity, call follow, pass, waitFor or
 * settle, or front() will still give the old screen. The static helpers read the texts a view tree
 * shows and rebind list rows to check how rows are reused.
 */
package com.obvatro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a phone would: starts activities, follows the ones they start, lets time
 * pass, and reads what the screen in front shows.
 */
public class Phone {

    /**
     * Set-up controllers in start order; entries are removed once their activity is finishing.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The most recently removed activity, kept so that front() has a result when the stack is
     * empty.
     */
    private Activity last;
    /** The last started intent that names no screen of the app (the dialler's, the camera's). */
    public Intent notFollowed;

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; launch does not
        // pause whatever was in front before it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /** Lets the given time pass on the main looper, then follows every started activity. */
    public Activity pass(long millis) {
        // idleFor moves the looper's clock forward and runs the tasks due in that time, so delayed
        // posts run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return follow();
    }

    /** Starts the activities that the app asked for, and drops the finished ones. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        // Repeats until a pass neither starts nor removes anything, since a new screen may at once
        // start another one or finish.
        boolean moved = true;
        while (moved) {
            moved = false;
            shadowOf(Looper.getMainLooper()).idle();
            // A copy is walked because the stack grows inside the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                // getNextStartedActivity takes the intent off the queue. Starts made through the
                // application context are recorded on the application, so it is checked when the
                // activity has none.
                Intent next = shadowOf(c.get()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                // Intents with no component (implicit ones) are stored and logged, but never
                // launched.
                if (next != null && next.getComponent() == null) {
                    System.out.println("started, not followed: " + next.getAction() + " " + next.getDataString());
                    notFollowed = next;
                }
                if (next != null && next.getComponent() != null) {
                    try {
                        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                        // The screen pushed down is always the current top, which need not be the
                        // activity that made the start.
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        // Order as on a device: the old screen pauses, the new one is created and
                        // resumed, then the old one stops. A finishing screen skips both, since it
                        // is about to be destroyed.
                        if (!below.get().isFinishing()) below.pause();
                        stack.add(Robolectric.buildActivity(cls, next).setup());
                        if (!below.get().isFinishing()) below.stop();
                        moved = true;
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Another copy, because finished entries are removed during the walk.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    boolean wasFront = c == stack.get(stack.size() - 1);
                    // An activity already destroyed elsewhere is only taken off the stack.
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    stack.remove(c);
                    last = c.get();
                    // The screen below is restarted only when the front one left, and only if it
                    // is not finishing itself.
                    if (wasFront && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    moved = true;
                }
            }
        }
        return front();
    }

    /** Runs the main looper until the condition holds: network answers arrive from other threads. */
    public Activity waitFor(java.util.function.BooleanSupplier condition) {
        // 30 seconds of real time, after which the test fails with an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to post their answers to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // follow runs on every pass, so conditions about phone.front() can become true.
            follow();
        }
        return follow();
    }

    /** Runs the main looper for the given real time, so that answers from the network arrive. */
    public Activity settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits the full time even when nothing is pending, so late answers are sure to have
        // arrived.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return follow();
    }

    /** The first visible view under root whose text is the given one. */
    public static View withText(View root, String text) {
        // contentEquals compares with a CharSequence that may hold spans; isShown needs every
        // ancestor to be visible. The search is depth first and returns the first match in child
        // order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity in front; the last one left, even when it has finished. */
    public Activity front() {
        return stack.isEmpty() ? last : stack.get(stack.size() - 1).get();
    }

    /** The texts of the visible views of the front window, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views are skipped with their whole subtree. Buttons and EditTexts are
        // TextViews too, and views with empty text add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /**
     * Binds row `to` of a ListView's or RecyclerView's adapter into the view that shows row `from`,
     * as a scrolled list reuses a row's view; gives that view, and a new view of row `to`.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View[] reuse(ViewGroup list, int from, int to) {
        if (list instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) list;
            // AdapterView children are only the rows on screen, so the child index is the position
            // minus the first visible one; `from` must be on screen.
            View old = l.getChildAt(from - l.getFirstVisiblePosition());
            // Passing the old view as convertView is how a scrolling list recycles rows.
            return new View[]{l.getAdapter().getView(to, old, l), l.getAdapter().getView(to, null, l)};
        }
        RecyclerView.Adapter a = ((RecyclerView) list).getAdapter();
        RecyclerView.ViewHolder old = ((RecyclerView) list).findViewHolderForAdapterPosition(from);
        a.onBindViewHolder(old, to);
        // A fresh holder of row `to`'s view type, bound the same way, is the reference to compare
        // against.
        RecyclerView.ViewHolder fresh = a.createViewHolder(list, a.getItemViewType(to));
        a.onBindViewHolder(fresh, to);
        return new View[]{old.itemView, fresh.itemView};
    }

    /** What a row shows: its visible texts, and the ids of its visible images that hold one, in layout order. */
    public static List<String> looks(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // An image is reported by its id's resource name, and only when it holds a drawable; which
        // drawable it holds is not compared.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getId() != View.NO_ID) out.add(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(looks(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public static void screenshot(View root, String file) throws IOException {
        // At least 1×1, because createBitmap throws on a zero width or height, as an unmeasured
        // view has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
