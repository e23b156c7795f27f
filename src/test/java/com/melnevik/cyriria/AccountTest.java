/*
 * Drives registration, login, remember-me, password reset, reconnection and session end through
 * the app's screens on the simulated phone. Results are checked by toast text, by the activity on
 * top, and by the relay server's own records. One test calls a clientJNI callback directly to
 * raise the another-login event.
 */
package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnevik.tsvalarmnew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import weltaRia.pkg.clientJNI;

public class AccountTest extends PhoneTest {
    @Test
    public void registerCreatesTheAccountWithItsMailAndATakenNameIsRefused() {
        // The first registration succeeds and returns to the login screen. The identical second
        // one is refused and leaves the new-account screen open.
        register(USER, PASSWORD);
        assertTrue(toastShown(R.string.toast_apply_account_success));
        assertScreen(LoginActivity.class);
        register(USER, PASSWORD);
        assertTrue(toastShown(R.string.toast_account_already_existed));
        assertScreen(NewAccountActivity.class);
    }

    @Test
    public void registerChecksTheFormBeforeSending() {
        steps("tap ll_new_account");
        // Each row holds user name, password, confirmation, mail address, and the name of the
        // string resource expected as the first new toast. Every row breaks one rule; for example,
        // "1234" is shorter than the 6 to 16 range, and so is the password "12345".
        String[][] cases = {
                {"1234", PASSWORD, PASSWORD, "me@example.org", "toast_user_name_6_16"},
                {"555 1234", PASSWORD, PASSWORD, "me@example.org", "toast_user_name_nospace"},
                {"abc12345", PASSWORD, PASSWORD, "me@example.org", "toast_user_name_invalid"},
                {USER, "12345", "12345", "me@example.org", "toast_input_password_6_16"},
                {USER, PASSWORD, "secret124", "me@example.org", "toast_password_unmatch"},
                {USER, PASSWORD, PASSWORD, "me @example.org", "toast_mail_no_space"},
                {USER, PASSWORD, PASSWORD, "me.example.org", "toast_wrong_mailaddr"}};
        for (String[] c : cases) {
            steps("type ed_phone " + c[0], "type ed_password " + c[1], "type ed_password2 " + c[2]);
            ((android.widget.EditText) phone.view("ed_mailaddr")).setText(c[3]);
            steps("tap tv_confirm");
            // The expected text is looked up by resource name at run time, so the table can hold
            // names instead of R ids. The name also serves as the assertion message.
            assertEquals(c[4], phone.newToasts().get(0), string(screen().getResources()
                    .getIdentifier(c[4], "string", screen().getPackageName())));
        }
    }

    @Test
    public void loginOpensTheMainScreenAndRefusesWrongOrEmptyCredentials() {
        register(USER, PASSWORD);
        // Tapping login with both fields empty gives the same wrong-info toast as a wrong
        // password.
        steps("tap bt_login");
        assertTrue(toastShown(R.string.toast_login_wrong_info));
        steps("type login_edit_account " + USER, "type login_edit_password wrong99", "tap bt_login");
        assertTrue(toastShown(R.string.toast_login_wrong_info));
        assertScreen(LoginActivity.class);
        steps("type login_edit_password " + PASSWORD, "tap bt_login");
        assertScreen(MainActivity.class);
    }

    @Test
    public void rememberMeFillsTheFormAndLogsInAtTheNextStart() {
        userWithHomePanel();
        // The remember-me box ticked by userWithHomePanel must be saved as autologin in the
        // iwt_login_set preferences.
        assertTrue(screen().getSharedPreferences("iwt_login_set", Context.MODE_PRIVATE).getBoolean("autologin", false));
        steps("start com.melnevik.cyriria.LoginActivity");
        assertEquals(USER, text("login_edit_account"));
        // With autologin set, starting from the splash screen must reach the main screen without
        // any input.
        steps("start com.melnevik.cyriria.SplashActivity");
        assertScreen(MainActivity.class);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() {
        register(USER, PASSWORD);
        steps("tap forget_passwd_button", "type new_account_tel_num_edittext 5550000000", "tap resend_sms_code_textview");
        assertTrue(toastShown(R.string.fail));
        steps("type new_account_tel_num_edittext " + USER, "tap resend_sms_code_textview");
        // The code is taken from what the relay server recorded as mailed to this user.
        String code = server().resetCodeMailedTo(USER);
        // A five-digit code is refused with the six-digit toast before the real code is tried.
        steps("type sms_verify_code_edittext 12345", "type new_password_edittext newpass1", "tap reset_password_button");
        assertTrue(toastShown(R.string.toast_verification_code_6));
        steps("type sms_verify_code_edittext " + code, "tap reset_password_button");
        assertTrue(toastShown(R.string.complete));
        // After the reset, the old password must fail and the new one must work.
        steps("back", "type login_edit_account " + USER, "type login_edit_password " + PASSWORD, "tap bt_login");
        assertTrue(toastShown(R.string.toast_login_wrong_info));
        steps("type login_edit_password newpass1", "tap bt_login");
        assertScreen(MainActivity.class);
    }

    @Test
    public void aResetForAnUnknownAccountSaysSo() {
        // No code was ever requested here, and the number belongs to no account, so the reset is
        // refused as an unknown user id.
        steps("tap forget_passwd_button", "type new_account_tel_num_edittext 5550000000",
                "type sms_verify_code_edittext 123456", "type new_password_edittext newpass1", "tap reset_password_button");
        assertTrue(toastShown(R.string.toast_no_usrid));
    }

    @Test
    public void whenTheNetworkReturnsTheServiceLogsInAgain() {
        userWithHomePanel();
        // The old session id is kept so the wait can tell a fresh login from the old one.
        final long before = MyAppContext.getInstance().hLoginId;
        steps("network off");
        assertFalse(MyAppContext.getInstance().isLogin());
        steps("network on");
        // Logging in again happens asynchronously, so the test waits, up to 20 s, for a logged-in
        // state with a different session id.
        waitUntil(() -> MyAppContext.getInstance().isLogin() && MyAppContext.getInstance().hLoginId != before);
        assertEquals(USER, server().user(MyAppContext.getInstance().hLoginId));
    }

    @Test
    public void aLoginOnAnotherPhoneEndsThisSession() {
        userWithHomePanel();
        long session = MyAppContext.getInstance().hLoginId;
        // The text is read while the main screen is still on top, because string() goes through
        // screen().
        String told = string(R.string.toast_another_login);
        clientJNI.JNICB_AnotherLogin_proc(0);
        waitUntil(() -> phone.appEnded);
        assertTrue(ShadowToast.showedToast(told));
        // The session must end on the relay server too, not only on the phone.
        assertFalse(server().loggedIn(session));
    }

    @Test
    public void logOutEndsTheSessionAndTheApp() {
        userWithHomePanel();
        long session = MyAppContext.getInstance().hLoginId;
        // Logging out must end the session on the relay server as well as closing the app.
        steps("tap menu", "tap fl_logout");
        assertFalse(server().loggedIn(session));
        assertTrue(phone.appEnded);
    }
}
