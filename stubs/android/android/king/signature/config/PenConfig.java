// Stand-in for the android.king.signature handwriting library (PenConfig): a small replacement
// written for this project.
package android.king.signature.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/** Pen settings shared by every PaintView in the process. */
public class PenConfig {

    private static final String PREFS_NAME = "sign_pen_config";
    private static final String KEY_PAINT_COLOR = "paint_color";

    /** Stroke width level, 0 (thinnest) to 4 (thickest). */
    public static int PAINT_SIZE_LEVEL = 2;

    /** Stroke colour. */
    public static int PAINT_COLOR = Color.BLACK;

    private PenConfig() {
    }

    /** The pen colour saved for this app, black when none was saved. */
    public static int getPaintColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_PAINT_COLOR, Color.BLACK);
    }
}
