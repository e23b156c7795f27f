/*
 * Checks where the app starts: with no saved login the application is MyAppContext and the login
 * screen opens; with a saved user and the panel's arm state at 1, SplashActivity leads to
 * MainActivity with imv_awayarm selected.
 */
package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends PhoneTest {
    @Test
    public void withNoSavedLoginTheLoginScreenOpens() {
        assertTrue(screen().getApplication() instanceof MyAppContext);
        assertScreen(LoginActivity.class);
    }

    @Test
    public void aSavedLoginStartsOnTheMainScreenWithThePanelsState() {
        userWithHomePanel();
        server().panel(HOME).armState = 1;
        steps("start com.melnevik.cyriria.SplashActivity");
        assertScreen(MainActivity.class);
        assertEquals(SELECTED, background("imv_awayarm"));
    }
}
