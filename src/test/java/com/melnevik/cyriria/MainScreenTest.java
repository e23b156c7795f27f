/*
 * Checks the main screen's controls against the relay server's simulated panel: arm buttons,
 * history, call, camera, voice messages, online and offline events, alarms, pushes and
 * notifications. A selected arm button is recognised by the resource its background was created
 * from, compared with SELECTED. Opening the menu and going back makes the main screen resume and
 * read the panel again.
 */
package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.melnevik.tsvalarmnew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends PhoneTest {
    @Test
    public void theArmStateIsReadOnResumeAndAnOfflinePanelSaysSo() {
        userWithHomePanel();
        // The server's state is changed behind the app, so only the read on resume can show it.
        server().panel(HOME).armState = 2;
        steps("tap menu", "back");
        assertEquals(SELECTED, background("imv_stayarm"));
        server().panel(HOME).online = false;
        // Both the server's panel and the app's own node are marked offline before the resume.
        MyAppContext.getInstance().getCurrentNode().setOnline("0");
        steps("tap menu", "back");
        assertTrue(toastShown(R.string.offline));
    }

    @Test
    public void armingChangesThePanelAndAnOfflinePanelGetsNothing() {
        userWithHomePanel();
        steps("tap imv_awayarm");
        assertEquals(1, server().panel(HOME).armState);
        assertEquals(SELECTED, background("imv_awayarm"));
        assertTrue(toastShown(R.string.complete));
        steps("tap imv_stayarm");
        assertEquals(2, server().panel(HOME).armState);
        // With the panel offline, disarming does not reach it, and its state stays at 2 from the
        // stay-arm before.
        steps("panel " + HOME + " offline", "tap imv_disarm");
        assertEquals(2, server().panel(HOME).armState);
        assertTrue(phone.newToasts().contains(string(R.string.offline)));
    }

    @Test
    public void theHistoryShowsTheArmingAndLoadsOlderPagesAtTheEnd() {
        userWithHomePanel();
        steps("tap imv_awayarm", "tap imv_disarm");
        // Arming and disarming give two events, and twelve alarms bring the history to 14 entries.
        for (int i = 0; i < 12; i++) {
            server().alarm(HOME, 5, 0);
        }
        steps("tap ibt_history");
        assertScreen(HistoryActivity.class);
        android.widget.ListView list = (android.widget.ListView) phone.view("lv_history");
        // The clicked row is the last event row, at count − 2, because the adapter ends with one
        // extra row. Reaching it must make the list fetch the older page.
        steps("item lv_history " + (list.getAdapter().getCount() - 2));
        assertEquals(14, list.getAdapter().getCount() - 1);
        // Row 13 is the oldest of the 14, so it must be the away-arm event from the start of the
        // test.
        String oldest = ((android.widget.TextView) list.getAdapter().getView(13, null, list).findViewById(R.id.tv_eventdesc)).getText().toString();
        assertTrue(oldest, oldest.endsWith(string(R.string.awayarm)));
    }

    @Test
    public void callDialsThePanelsSimNumber() {
        userWithHomePanel();
        steps("tap ibt_call", "tap ibt_call");
        // The last intent started for another app must dial the panel's SIM number.
        Intent call = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals("tel:5550101", call.getDataString());
    }

    @Test
    public void theCameraAppStartsAndWhenMissingTheUserIsToldToInstallIt() {
        userWithHomePanel();
        steps("tap ibt_monitor");
        assertEquals("com.yoosee", phone.otherApps.get(phone.otherApps.size() - 1).getComponent().getPackageName());
        // With checkActivities on, Robolectric refuses to start activities that nothing resolves.
        // The second tap therefore finds no camera app and must ask the user to install it.
        shadowOf(screen().getApplication()).checkActivities(true);
        steps("tap ibt_monitor");
        assertTrue(toastShown(R.string.toast_install_camera));
    }

    @Test
    public void aHeldVoiceMessageIsUploadedToThePanel() {
        userWithHomePanel();
        steps("hold imv_message 1000");
        assertEquals(string(R.string.confirm_to_leave_message), text("noticedlg_content"));
        // Counting toasts before confirming lets the wait demand a new toast rather than one shown
        // earlier.
        final int shown = ShadowToast.shownToastCount();
        steps("tap tv_ok");
        waitUntil(() -> ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast().equals(string(R.string.complete)));
        assertTrue(phone.newToasts().contains(string(R.string.complete)));
        // The recorded message is a file whose name starts with voice_ under DEVICELIST_FILEPATH,
        // and its size must match what the server received.
        java.io.File[] files = new java.io.File(Constant.DEVICELIST_FILEPATH).listFiles((d, n) -> n.startsWith("voice_"));
        assertTrue(files[0].length() > 44);
        assertEquals(files[0].length(), server().panel(HOME).voiceMessageSize(files[0].getName()));
    }

    @Test
    public void aPanelGoingOffAndOnLineIsShownAndItsStateReadAgain() {
        userWithHomePanel();
        steps("panel " + HOME + " offline");
        assertFalse(MyAppContext.getInstance().isCurDevOnline());
        // The online and offline toasts are the device name, Home, followed by the state text.
        assertTrue(phone.newToasts().contains("Home " + string(R.string.offline)));
        server().panel(HOME).armState = 1;
        steps("panel " + HOME + " online");
        assertTrue(phone.newToasts().contains("Home " + string(R.string.online)));
        // Coming online triggers a fresh read of the arm state. The server set that state to 1
        // while the panel was offline, so the away-arm button ends up selected.
        waitUntil(() -> background("imv_awayarm") == SELECTED);
    }

    @Test
    public void anAlarmShowsTheAlarmDialogAndANoticeIsPostedAsANotification() {
        userWithHomePanel();
        // This alarm event opens the alarm dialog, which names the panel. The next event, with
        // other values, must lead to at least one notification.
        steps("panel " + HOME + " alarm 100 0");
        assertEquals("Alarm", text("noticedlg_title"));
        assertTrue(text("noticedlg_content").contains("Home"));
        steps("tap tv_ok", "panel " + HOME + " alarm 1 0");
        NotificationManager nm = (NotificationManager) screen().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotEquals(0, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Every notification must name a channel that is registered with the
            // NotificationManager, which Android requires from API 26 on.
            assertNotNull(n.getChannelId());
            assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        }
    }

    @Test
    public void withoutTheOverlayRightAnAlarmOrPushOpensItsSettingsScreen() {
        userWithHomePanel();
        // Without the overlay right, both an alarm and a push must send the user to the system's
        // overlay-permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        steps("panel " + HOME + " alarm 100 0");
        assertTrue(phone.otherApps.stream().anyMatch(i -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction())));
        // The recorded intents are cleared so the second check can pass only on the push.
        phone.otherApps.clear();
        steps("push message=Door_open sound=alarm.mp3");
        assertTrue(phone.otherApps.stream().anyMatch(i -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction())));
    }

    @Test
    public void aPushMessageShowsItsNoticeAndTheNotificationScreenLeadsHome() {
        userWithHomePanel();
        steps("push message=Door_open sound=alarm.mp3");
        // Underscores in the pushed message show as spaces. A sound of alarm.mp3 gives the alarm
        // title, and a sound of none gives the notice title.
        assertEquals("Door open", text("noticedlg_content"));
        assertEquals(string(R.string.alarm), text("noticedlg_title"));
        steps("tap tv_ok", "push message=Hello sound=none");
        assertEquals(string(R.string.notice), text("noticedlg_title"));
        steps("tap tv_ok", "start com.melnevik.cyriria.ShowNotificationActivity message=Door_open");
        // The notification screen shows the message exactly as passed, underscores kept.
        assertEquals("Door_open", text("tv_pushcontent"));
        steps("tap bt_enterhomepage");
        assertScreen(MainActivity.class);
    }

    @Test
    public void noticeDialogsCarryTheirTitle() {
        userWithHomePanel();
        // Scanning the already bound panel again opens a notice dialog, and its title must be set.
        steps("tap menu", "tap fl_addEquipment", "scan " + HOME);
        assertEquals(string(R.string.notice), text("noticedlg_title"));
    }
}
