/*
 * Base class for the app tests. Before each test it boots a new Phone, and its helpers send user
 * actions to that phone as step lines such as "tap bt_login" or "type ed_phone …". Other helpers
 * read back the top screen, views, new toasts and the relay server singleton.
 */
package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import com.melnevik.tsvalarmnew.R;

import phone.Phone;
import relay.RelayServer;

/** Boots the app on the phone of stubs/host; the tests drive it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    /**
     * The account, password and panel id shared by all app tests.
     */
    static final String USER = "5551234567";
    static final String PASSWORD = "secret123";
    static final String HOME = "IWT00000001";

    Phone phone;

    @Before
    public void bootPhone() {
        // A new Phone for every test keeps screens and toasts from one test out of the next.
        phone = new Phone();
        phone.boot();
    }

    void steps(String... lines) {
        for (String line : lines) {
            phone.step(line);
        }
    }

    void register(String user, String password) {
        // Starts from the login screen, which holds the new-account link, and always uses the same
        // mail address.
        steps("tap ll_new_account", "type ed_phone " + user, "type ed_mailaddr me@example.org",
                "type ed_password " + password, "type ed_password2 " + password, "tap tv_confirm");
    }

    /** A new user, logged in with remember-me, with the Home panel bound, back on the main screen. */
    void userWithHomePanel() {
        register(USER, PASSWORD);
        steps("type login_edit_account " + USER, "type login_edit_password " + PASSWORD, "tap rememberme",
                "tap bt_login", "tap menu", "tap fl_addEquipment", "scan " + HOME, "tap tv_ok", "back");
        // The result is dropped; the call is there so toasts from setup are not among those a test
        // reads later.
        phone.newToasts();
    }

    /** Lets the phone run until done holds, failing after 20 s. */
    void waitUntil(java.util.function.BooleanSupplier done) {
        // The limit runs on the wall clock, while each waitFor(100) lets the phone run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("still waiting after 20 s", System.currentTimeMillis() < end);
            phone.waitFor(100);
        }
    }

    Activity screen() {
        return phone.top();
    }

    String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    String string(int id) {
        return screen().getApplication().getString(id);
    }

    boolean toastShown(int id) {
        return phone.newToasts().contains(string(id));
    }

    int background(String id) {
        Drawable d = phone.view(id).getBackground();
        // Returns the drawable resource id the background was created from, for comparison with
        // SELECTED.
        return shadowOf(d).getCreatedFromResId();
    }

    RelayServer server() {
        return RelayServer.get();
    }

    void assertScreen(Class<? extends Activity> expected) {
        assertEquals(expected, screen().getClass());
    }

    /**
     * The background that a selected arm button carries.
     */
    static final int SELECTED = R.drawable.button_2;
}
