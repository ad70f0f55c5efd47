/*
 * Robolectric tests that drive the sign-in screens through their views against a Backend. Each
 * test then checks the screen in front, toasts, dialogs and the "login" preferences the app
 * writes. Phone launches activities and waits until a given condition holds. The Backend's
 * hospital records each SMS code it sends in sms, keyed by number, so a test can read the code
 * back and type it. Tests that skip the login screens first store doctor_id, username and token in
 * the preferences.
 */
package com.obvatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.obvatro.backend.Backend;
import com.obvatro.controller.AccountInfoActivity;
import com.obvatro.controller.ForgetActivity;
import com.obvatro.controller.HospitalHomePageActivity;
import com.obvatro.controller.LoginActivity;
import com.obvatro.controller.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing in by code and by password, registering, a new password, the home shell, signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Phone phone = new Phone();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new Backend is started before each test; tests read its sms map and edit its doctor
        // records directly.
        backend = Backend.start();
    }

    /**
     * This is the same preferences file that Utils reads, so assertions on it check what the app
     * stored at sign-in.
     */
    private SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Sets the text of the field straight away, without sending key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code on the login screen and types the one the SMS brought. */
    private void requestAndTypeCode(Activity screen, String mobile) {
        type(screen, R.id.et_username, mobile);
        screen.findViewById(R.id.tv_request_pin).performClick();
        // The code request gets its answer later, so the test waits until the Backend has recorded
        // an SMS for this number. settle then gives the screen time to react before the code is
        // typed.
        phone.waitFor(() -> backend.hospital.sms.containsKey(mobile));
        phone.settle(300);
        type(screen, R.id.et_LoginPassword, backend.hospital.sms.get(mobile));
    }

    private Activity home() {
        // Returns the home activity so a test can look inside it.
        return phone.waitFor(() -> phone.front() instanceof HospitalHomePageActivity);
    }

    @Test
    public void codeLoginReachesHomeWithTheDoctorCard() {
        Activity screen = phone.launch(LoginActivity.class);
        requestAndTypeCode(screen, "13800000001");
        screen.findViewById(R.id.tv_login).performClick();
        Activity home = home();
        // The doctor's name appears only after the home screen loads its own data, so the test
        // waits for it instead of checking at once.
        phone.waitFor(() -> "李明".contentEquals(((TextView) home.findViewById(R.id.nameView)).getText()));
        assertEquals("13800000001", login().getString("username", null));
        // The Backend ties doctor 1 to this number, and this stored id is what Utils.getUserId
        // returns later.
        assertEquals("1", login().getString("doctor_id", null));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        Activity screen = phone.launch(LoginActivity.class);
        requestAndTypeCode(screen, "13800000001");
        // Replaces the real code with one that does not match. The server's error text must come
        // back as a toast, the login button must stay enabled, and the login screen must stay in
        // front.
        type(screen, R.id.et_LoginPassword, "000000");
        screen.findViewById(R.id.tv_login).performClick();
        phone.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.tv_login).isEnabled());
        assertTrue(phone.front() instanceof LoginActivity);
    }

    @Test
    public void loginBeforeACodeCameAsksForOne() {
        Activity screen = phone.launch(LoginActivity.class);
        type(screen, R.id.et_username, "13800000001");
        type(screen, R.id.et_LoginPassword, "123456");
        screen.findViewById(R.id.tv_login).performClick();
        // No wait is needed: the screen rejects the click before any request, so the toast is
        // there right after the click.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownNumberRegistersAndCanThenSignIn() {
        Activity screen = phone.launch(LoginActivity.class);
        // No doctor in the Backend has this number. Signing in with a valid code therefore opens
        // registration with the number already filled in.
        requestAndTypeCode(screen, "13800000099");
        screen.findViewById(R.id.tv_login).performClick();
        Activity register = phone.waitFor(() -> phone.front() instanceof RegisterActivity);
        assertEquals("13800000099", ((EditText) register.findViewById(R.id.et_register_tel)).getText().toString());
        // Cleared so the wait below sees only the registration code; the login code for this
        // number is already in the map and would end the wait at once.
        backend.hospital.sms.clear();
        register.findViewById(R.id.tv_register_code).performClick();
        phone.waitFor(() -> backend.hospital.sms.containsKey("13800000099"));
        phone.settle(300);
        type(register, R.id.et_register_code, backend.hospital.sms.get("13800000099"));
        type(register, R.id.et_register_name, "周新");
        type(register, R.id.et_register_password, "pass99");
        register.findViewById(R.id.tv_register).performClick();
        Activity again = phone.waitFor(() -> phone.front() instanceof LoginActivity);
        // Registration returns to the login screen. Password mode lets the new account sign in
        // with the password it just set.
        again.findViewById(R.id.tv_password_login).performClick();
        type(again, R.id.et_userpsw, "pass99");
        again.findViewById(R.id.tv_login).performClick();
        home();
        // The name given at registration is stored as alias when the doctor signs in.
        assertEquals("周新", login().getString("alias", null));
    }

    @Test
    public void passwordLoginSignsInAndAWrongOneShowsTheDesc() {
        Activity screen = phone.launch(LoginActivity.class);
        // Switches to password mode first, so the login click sends the password field rather than
        // a code.
        screen.findViewById(R.id.tv_password_login).performClick();
        type(screen, R.id.et_username, "13800000002");
        type(screen, R.id.et_userpsw, "wrong");
        screen.findViewById(R.id.tv_login).performClick();
        phone.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_userpsw, "654321");
        screen.findViewById(R.id.tv_login).performClick();
        home();
        assertEquals("2", login().getString("doctor_id", null));
        // A password sign-in also stores the number in a second preferences file, logindemo.
        assertEquals("13800000002", RuntimeEnvironment.getApplication()
                .getSharedPreferences("logindemo", Context.MODE_PRIVATE).getString("username", null));
    }

    @Test
    public void aNewPasswordSetWithACodeSignsIn() {
        // Setting a new password uses the same SMS code flow. The app then returns to the login
        // screen, where the new password must work.
        Activity forget = phone.launch(ForgetActivity.class);
        type(forget, R.id.et_forget_tel, "13800000001");
        forget.findViewById(R.id.tv_forget_verificationCode).performClick();
        phone.waitFor(() -> backend.hospital.sms.containsKey("13800000001"));
        phone.settle(300);
        type(forget, R.id.et_forget_verificationCode, backend.hospital.sms.get("13800000001"));
        type(forget, R.id.et_forget_password, "newpass");
        forget.findViewById(R.id.tv_forget).performClick();
        Activity screen = phone.waitFor(() -> phone.front() instanceof LoginActivity);
        screen.findViewById(R.id.tv_password_login).performClick();
        type(screen, R.id.et_username, "13800000001");
        type(screen, R.id.et_userpsw, "newpass");
        screen.findViewById(R.id.tv_login).performClick();
        home();
    }

    @Test
    public void theHomeShowsTheVerificationDialogByStatus() {
        // Stores doctor 2 as signed in, so the home screen opens directly and shows the
        // verification dialog for that doctor's status.
        login().edit().putString("doctor_id", "2").putString("username", "13800000002").commit();
        phone.launch(HospitalHomePageActivity.class);
        phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.btn_verify);
        assertEquals("参与认证", button.getText().toString());
        // The doctor's status is changed in the Backend before the tap, so the home screen sees
        // the pending state when the user comes back.
        backend.hospital.find("doctors", "doctor_id", "2").addProperty("auth_status", "wait");
        button.performClick();
        // The tap opens another screen. Finishing it returns to home, where the dialog must now
        // show the pending text with its button disabled.
        phone.follow();
        phone.front().finish();
        phone.follow();
        phone.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "审核中".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_verify)).getText()));
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_verify).isEnabled());
    }

    @Test
    public void signedInElsewhereTheDialogsOkClearsTheLogin() {
        // Stores a complete sign-in, token included, before opening home.
        login().edit().putString("doctor_id", "1").putString("username", "13800000001").putString("token", "token-1").commit();
        phone.launch(HospitalHomePageActivity.class);
        phone.settle(300);
        // Reports through the IM that the account was signed in on another client. Home must
        // answer with an alert whose OK button clears the stored login and opens the login screen.
        RongIM.getInstance().raiseConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.follow() instanceof LoginActivity);
        assertFalse(login().contains("doctor_id"));
    }

    @Test
    public void aSavedDoctorGoesStraightHomeAndSignsOut() {
        login().edit().putString("doctor_id", "1").putString("username", "13800000001").putString("token", "token-1").commit();
        phone.launch(LoginActivity.class);
        // With a doctor id stored, the login screen goes straight to home without any input.
        assertTrue(phone.follow() instanceof HospitalHomePageActivity);
        Activity account = phone.launch(AccountInfoActivity.class);
        account.findViewById(R.id.tv_sign_out).performClick();
        assertTrue(phone.follow() instanceof LoginActivity);
        assertFalse(login().contains("doctor_id"));
    }
}
