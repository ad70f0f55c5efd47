package com.obvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.obvatro.backend.Backend;

import java.util.List;

/**
 * The start command (tools/start): starts the manifest's launcher activity as a phone would, lets
 * the splash delay pass and prints the screen in front (and a dialog over it); with -Dstart.png it
 * also saves a picture. The back-end stand-in is started first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Backend.start();
        Phone phone = new Phone();
        phone.launch(launcher);
        Activity front = phone.pass(4000);
        android.view.View root = front.getWindow().getDecorView();
        System.out.println("front: " + front.getClass().getName());
        for (String text : Phone.texts(root)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            for (String text : Phone.texts(root)) {
                System.out.println("  " + text);
            }
        }
        String png = System.getProperty("start.png", "");
        if (!png.isEmpty()) {
            Phone.screenshot(root, png);
            System.out.println("saved " + png);
        }
    }
}
