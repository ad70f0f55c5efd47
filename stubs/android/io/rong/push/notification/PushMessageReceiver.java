// Plain stand-in for the RongCloud Push receiver base, written for this project (no SDK code, no push service).
package io.rong.push.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.rong.push.PushType;

import java.util.Locale;

/**
 * Receives the push broadcasts and hands them to the three callbacks. Intents (stand-in format):
 * action ACTION_MESSAGE_ARRIVED / ACTION_MESSAGE_CLICKED with extras EXTRA_PUSH_TYPE (PushType
 * name) and EXTRA_MESSAGE (PushNotificationMessage); action ACTION_THIRD_PARTY_PUSH_STATE with
 * EXTRA_PUSH_TYPE, EXTRA_TOKEN (String) and EXTRA_RESULT_CODE (long). When
 * onNotificationMessageClicked returns false the conversation is opened with the implicit
 * ACTION_VIEW rong://&lt;pkg&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=..&amp;isFromPush=true.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";
    public static final String EXTRA_PUSH_TYPE = "pushType";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_RESULT_CODE = "resultCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        PushType type = PushType.getType(intent.getStringExtra(EXTRA_PUSH_TYPE));
        if (type == null) type = PushType.RONG;
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
            onNotificationMessageArrived(context, type, message);
        } else if (ACTION_MESSAGE_CLICKED.equals(action)) {
            PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
            if (!onNotificationMessageClicked(context, type, message)) openConversation(context, message);
        } else if (ACTION_THIRD_PARTY_PUSH_STATE.equals(action)) {
            onThirdPartyPushState(type, intent.getStringExtra(EXTRA_TOKEN), intent.getLongExtra(EXTRA_RESULT_CODE, 0L));
        }
    }

    private static void openConversation(Context context, PushNotificationMessage message) {
        if (message == null || TextUtils.isEmpty(message.getTargetId())) return;
        String title = message.getTargetUserName() != null ? message.getTargetUserName() : message.getSenderName();
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(message.getConversationType().getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", message.getTargetId())
                .appendQueryParameter("title", title == null ? "" : title)
                .appendQueryParameter("isFromPush", "true")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PushMessageReceiver", "no activity for " + uri, e);
        }
    }

    /** A notification was shown; return true if the app handled it itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    /** A notification was tapped; return false to let the stand-in open the conversation. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    /** A vendor channel reported its token registration result. */
    public void onThirdPartyPushState(PushType pushType, String token, long resultCode) {
    }
}
