/*
 * Runs the app as a command-line tool rather than as a check. start finds the launcher activity in
 * the manifest, starts the Backend, grants the requested permissions, launches the app and lets
 * 4000 pass. It then replays each step from start.steps through perform, which returns the
 * activity in front after the step, and that activity becomes the next step's front. At the end it
 * prints the front activity's class and visible texts, those of a showing dialog, and the latest
 * toast. When asked, it saves a picture of the dialog if one is showing, otherwise of the
 * activity.
 */
package com.obvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.obvatro.backend.Backend;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (tools/start): starts the manifest's launcher activity as a phone would, lets
 * the splash delay pass and prints the screen in front (and a dialog over it); with -Dstart.png it
 * also saves a picture. The back-end stand-in is started first, and the permissions the manifest
 * asks for are granted, as a user who allows them. -Dstart.steps takes steps to take
 * before that, separated by |.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    /**
     * One step as a user would take it: "type:VIEW_ID=text", "sms:VIEW_ID" (the code the stand-in
     * last sent by SMS), "click:VIEW_ID" or "click:visible text", "wait:millis", "restart:" (a later
     * start of the app), "camera:" (the camera takes the photo the app asked for).
     */
    private static Activity perform(Phone phone, Backend backend, Class<? extends Activity> launcher, Activity front, String step) {
        // A step splits at its first colon, so "type:et_username=138" gives kind "type" and
        // argument "et_username=138". A step with no colon throws here.
        String kind = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        android.view.View root = front.getWindow().getDecorView();
        // Lookups below search the topmost window showing: a popup wins over a dialog, and a
        // dialog wins over the activity, because each later check overwrites root.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) root = popup.getContentView();
        switch (kind) {
            case "type":
                ((android.widget.TextView) view(front, root, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "sms":
                String code = "";
                // Keeps the last value the sms map yields; an empty map leaves the field empty.
                for (String c : backend.hospital.sms.values()) code = c;
                ((android.widget.TextView) view(front, root, arg)).setText(code);
                break;
            case "camera":
                // The phone's camera takes a plain photo: saved where the app asked for it, or
                // else handed back as a thumbnail in the "data" extra.
                android.net.Uri output = phone.notFollowed.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                // A solid 480x640 bitmap is the photo that is returned.
                android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(480, 640, android.graphics.Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF90A4AE);
                Intent result = null;
                // Without EXTRA_OUTPUT the bitmap travels in the result under "data". With it, a
                // quality-90 JPEG is written to the URI's path and the result intent stays null.
                if (output == null) {
                    result = new Intent().putExtra("data", photo);
                } else {
                    try (java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath())) {
                        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (java.io.IOException e) {
                        // If the write fails, the run stops instead of returning a result for a
                        // file that does not exist.
                        throw new IllegalStateException(e);
                    }
                }
                // Returns RESULT_OK for that same intent, so the activity can match the result to
                // its request.
                shadowOf(front).receiveResult(phone.notFollowed, Activity.RESULT_OK, result);
                break;
            case "restart":
                // Leaves the app and starts it again from its launcher, as a later start.
                com.obvatro.utils.ActivityCollector.finishAll();
                // Every activity was finished first, so the launch starts from an empty stack.
                // Like the first start, it waits 4000 instead of the usual settle.
                phone.follow();
                phone.launch(launcher);
                return phone.pass(4000);
            case "click":
                // withText finds the view showing the text. When no view shows it, the argument is
                // used as a view id name instead.
                android.view.View v = Phone.withText(root, arg);
                // A text is tapped where it shows: the click goes to it or the row holding it.
                while (v != null && !v.isClickable() && v.getParent() instanceof android.view.View
                        && !(v.getParent() instanceof android.widget.AdapterView)) v = (android.view.View) v.getParent();
                // A row that sits directly in an AdapterView is clicked through performItemClick,
                // so the list's item listener fires. When no clickable ancestor was found, the
                // view with the text itself gets the click.
                if (v != null && v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    (v != null ? v : view(front, root, arg)).performClick();
                }
                break;
            default:
                // Any other kind, wait included, lets that many milliseconds pass, and a
                // non-numeric argument throws. The step then settles like the others.
                phone.pass(Long.parseLong(arg));
        }
        return phone.settle(1500);
    }

    private static android.view.View view(Activity front, android.view.View root, String idName) {
        // An unknown name resolves to id 0, which normally matches no view, so the exception below
        // is thrown.
        int id = front.getResources().getIdentifier(idName, "id", front.getPackageName());
        android.view.View v = root.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + front.getClass().getSimpleName());
        return v;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first activity in this package that answers MAIN with LAUNCHER; an app with
        // none fails here.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Backend backend = Backend.start();
        // The phone's user answers "allow": what the manifest asks for is granted before the start.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest lists is granted before launch, so permission checks pass
        // during the run.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Phone phone = new Phone();
        phone.launch(launcher);
        // After the splash delay, the activity in front is where the steps begin.
        Activity front = phone.pass(4000);
        String steps = System.getProperty("start.steps", "");
        // The | is escaped because split takes a regex, and trim allows spaces around it. An empty
        // property gives no steps, because splitting "" would give one empty step.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            System.out.println("> " + step);
            front = perform(phone, backend, launcher, front, step.trim());
        }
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
        // Prints the latest toast of the whole run, even one that has already gone.
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("last toast: " + toast);
        String png = System.getProperty("start.png", "");
        if (!png.isEmpty()) {
            Phone.screenshot(root, png);
            System.out.println("saved " + png);
        }
    }
}
