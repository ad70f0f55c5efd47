// Plain stand-in helper for the RongCloud IMKit plugins, written for this project (no SDK code).
package io.rong.imkit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Looks up an rc_* drawable of the app by name, or gives a plain grey square. */
public final class PluginIcons {
    private PluginIcons() {
    }

    @SuppressWarnings("deprecation")
    public static Drawable byName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            try {
                return context.getResources().getDrawable(id);
            } catch (RuntimeException ignored) {
            }
        }
        return new ColorDrawable(0xFF9E9E9E);
    }
}
