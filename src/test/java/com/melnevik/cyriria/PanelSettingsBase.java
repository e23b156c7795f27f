/*
 * Settings tests start logged in with Home bound; panel() returns Home's state on the relay
 * server.
 */
package com.melnevik.cyriria;

import org.junit.Before;

import relay.Panel;

abstract class PanelSettingsBase extends PhoneTest {
    @Before
    public void withThePanel() {
        userWithHomePanel();
    }

    void openConfig() {
        steps("tap ibt_setting");
    }

    Panel panel() {
        return server().panel(HOME);
    }
}
