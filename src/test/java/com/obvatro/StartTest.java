/*
 * Drives the app's start screens through Robolectric with the shared Phone helper: the splash
 * screen, the first-start guide and its privacy dialog, and the direct route to login once the
 * first-start flag is stored. The flag lives in the "first_pref" preferences under "isFirstIn",
 * and the tests read or preset it there. Each test launches the splash screen, lets 3000 ms of
 * clock pass, and checks which screen is in front.
 */
package com.obvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.obvatro.controller.DuideActivity;
import com.obvatro.controller.GuidePageActivity;
import com.obvatro.controller.LoginActivity;
import com.obvatro.controller.QDWebExplorerActivity;
import com.obvatro.controller.UserAccortActivity;
import com.qmuiteam.qmui.span.QMUITouchableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, the first-start guide with its privacy dialog, and later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Phone phone = new Phone();

    /**
     * Tests for the key itself, not its value, so a refusal that wrote nothing can be told apart
     * from one that stored false.
     */
    private boolean firstInStored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).contains("isFirstIn");
    }

    /**
     * The splash screen forwards after 3000 ms of clock, so passing that much time must leave the
     * guide in front on a first start.
     */
    private Activity startToGuide() {
        phone.launch(GuidePageActivity.class);
        Activity front = phone.pass(3000);
        assertTrue(front instanceof DuideActivity);
        return front;
    }

    /**
     * Takes the most recent dialog; it must be showing, because the guide opens the privacy dialog
     * by itself.
     */
    private Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartShowsTheGuideWithThePrivacyDialog() {
        startToGuide();
        String tips = RuntimeEnvironment.getApplication().getString(R.string.privacy_tips);
        assertNotNull(Phone.withText(privacyDialog().getWindow().getDecorView(), tips));
    }

    @Test
    public void agreeingStoresTheFlagAndTheLastGuidePageLeadsToLogin() {
        Activity guide = startToGuide();
        Phone.withText(privacyDialog().getWindow().getDecorView(), "同意并继续").performClick();
        phone.follow();
        // The default of true makes the check fail when the key is missing, so it proves that
        // false was actually written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
        guide.findViewById(R.id.tv_jinru).performClick();
        assertTrue(phone.follow() instanceof LoginActivity);
        // The guide finishes itself, so Back cannot return to it from login.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void disagreeingLeavesWithoutStoringTheFlag() {
        Activity guide = startToGuide();
        Phone.withText(privacyDialog().getWindow().getDecorView(), "不同意").performClick();
        phone.follow();
        assertTrue(guide.isFinishing());
        // Refusing must leave no key at all, so the dialog appears again on the next start.
        assertFalse(firstInStored());
    }

    @Test
    public void eachPrivacyLinkOpensItsPage() {
        Activity guide = startToGuide();
        Dialog dialog = privacyDialog();
        String tips = guide.getString(R.string.privacy_tips);
        TextView body = (TextView) Phone.withText(dialog.getWindow().getDecorView(), tips);
        Spanned text = (Spanned) body.getText();
        QMUITouchableSpan[] spans = text.getSpans(0, text.length(), QMUITouchableSpan.class);
        // Exactly two link spans: one starts where privacy_tips_key1 starts in the text, and the
        // other is the second link.
        assertEquals(2, spans.length);
        int key1 = tips.indexOf(guide.getString(R.string.privacy_tips_key1));
        for (QMUITouchableSpan span : spans) {
            span.onSpanClick(body);
            // Takes the intents one at a time in the order they were started, so each click is
            // matched with its own intent.
            Intent started = shadowOf(guide).getNextStartedActivity();
            if (text.getSpanStart(span) == key1) {
                assertEquals(UserAccortActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(QDWebExplorerActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(guide.getString(R.string.web_law_search_url), started.getStringExtra(QDWebExplorerActivity.EXTRA_URL));
            }
        }
    }

    @Test
    public void laterStartsGoStraightToLogin() {
        // Storing false before launch makes this a later start, with no guide and no dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        phone.launch(GuidePageActivity.class);
        assertTrue(phone.pass(3000) instanceof LoginActivity);
    }
}
