// Stand-in for PictureSelector 2.x (its RxPermissions): a small replacement written for this
// project.
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Reports whether runtime permissions are granted. No system prompt is shown: the current grant
 * state (ContextCompat.checkSelfPermission) is emitted when the Observable is subscribed.
 */
public class RxPermissions {

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /** Emits one value: true when every given permission is granted, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        // Only the current state is emitted; RxPermissions itself asks the user for missing
        // permissions before emitting.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
