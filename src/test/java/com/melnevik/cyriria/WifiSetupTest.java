package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.melnevik.tsvalarmnew.R;

import org.junit.Test;

import phone.Phone;
import relay.Panel;

public class WifiSetupTest extends PhoneTest {
    /**
     * The first tv_ok answers the mode question with automatic, and five more page to the password
     * step, as the first test walks them.
     */
    private void openAutomatic() {
        steps("tap setup_wifi_button", "tap tv_ok", "tap tv_ok", "tap tv_ok", "tap tv_ok", "tap tv_ok", "tap tv_ok");
    }

    @Test
    public void automaticSetupSendsTheRoutersSsidAndPasswordToThePanel() {
        steps("tap setup_wifi_button");
        // The SSID field starts with the network the phone is on, which Phone.boot makes
        // HOME_WIFI.
        assertEquals(Phone.HOME_WIFI, text("wifi_ssid"));
        assertEquals(string(R.string.notice_choose_setupwifi_mode), text("noticedlg_content"));
        steps("tap tv_ok");
        assertEquals(string(R.string.notice_setup_wifi_auto_step1), text("noticedlg_content"));
        steps("tap tv_ok", "tap tv_ok", "tap tv_ok", "tap tv_ok", "tap tv_ok", "type wifi_pwd routerpass",
                "tap setup_server_ok_button");
        // Waiting for the success notice lets the sending finish before the panel's values are
        // read.
        waitUntil(() -> text("configWifiNotice").equals(string(R.string.connect_router_succeed)));
        Panel panel = server().panel(HOME);
        assertEquals(Phone.HOME_WIFI, panel.wifiSsid);
        assertEquals("routerpass", panel.wifiPassword);
        assertEquals(string(R.string.connect_router_succeed), text("configWifiNotice"));
        waitUntil(() -> phone.view("setup_server_ok_button").isClickable());
        // The password is kept under WIFI_PASS/PASS and fills wifi_pwd when the setup opens again.
        assertEquals("routerpass", screen().getSharedPreferences("WIFI_PASS", Context.MODE_PRIVATE).getString("PASS", ""));
        steps("back", "tap setup_wifi_button");
        assertEquals("routerpass", text("wifi_pwd"));
    }

    @Test
    public void aPanelThatNeverAnswersTimesOut() {
        // An offline panel never answers, so the notice begins with the timeout text; startsWith
        // allows more after it.
        server().panel(HOME).online = false;
        openAutomatic();
        steps("type wifi_pwd routerpass", "tap setup_server_ok_button");
        waitUntil(() -> text("configWifiNotice").startsWith(string(R.string.send_password_timeout)));
        assertTrue(text("configWifiNotice").startsWith(string(R.string.send_password_timeout)));
        waitUntil(() -> phone.view("setup_server_ok_button").isClickable());
    }

    @Test
    public void byHandShowsTheManualStepsAtTheCodesPage() {
        steps("tap setup_wifi_button", "tap tv_cancel");
        assertEquals(string(R.string.notice_setup_wifi_hand_step1), text("noticedlg_content"));
        for (int i = 0; i < 6; i++) {
            steps("tap tv_ok");
        }
        steps("type wifi_pwd routerpass", "tap setup_server_ok_button");
        // By hand while still on the home network, OK moves to the fourth hand step instead of
        // sending.
        assertEquals(string(R.string.notice_setup_wifi_hand_step4), text("noticedlg_content"));
    }

    @Test
    public void byHandOnThePanelsNetworkTheRoutersSsidAndPasswordAreSent() {
        steps("tap setup_wifi_button", "tap tv_cancel");
        for (int i = 0; i < 6; i++) {
            steps("tap tv_ok");
        }
        steps("type wifi_pwd routerpass", "wifi " + Phone.PANEL_AP, "tap setup_server_ok_button");
        waitUntil(() -> text("configWifiNotice").equals(string(R.string.set_password_ok)));
        // The SSID sent is still the router's, HOME_WIFI, though the phone is on PANEL_AP when OK
        // is tapped.
        assertEquals(Phone.HOME_WIFI, server().panel(HOME).wifiSsid);
        assertEquals("routerpass", server().panel(HOME).wifiPassword);
        waitUntil(() -> phone.view("setup_server_ok_button").isClickable());
    }

    @Test
    public void bySmsTheMessagingAppGetsTheCommand() {
        openAutomatic();
        steps("tap cb_sms_setwifi", "type ed_host_number 5550101", "type ed_host_password 1234",
                "type wifi_pwd routerpass", "tap setup_server_ok_button");
        Intent sms = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals("smsto:5550101", sms.getDataString());
        // With cb_sms_setwifi checked, OK hands out an SMS to smsto: plus the host number, its
        // body # host password W1 SSID comma Wi-Fi password #, here #1234W1HomeNet,routerpass#.
        assertEquals("#1234W1" + Phone.HOME_WIFI + ",routerpass#", sms.getStringExtra("sms_body"));
    }

    @Test
    public void thePasswordShowsAndHides() {
        openAutomatic();
        EditText pwd = (EditText) phone.view("wifi_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        steps("tap cb_plaintext");
        assertTrue(!(pwd.getTransformationMethod() instanceof PasswordTransformationMethod));
        steps("tap cb_plaintext");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
