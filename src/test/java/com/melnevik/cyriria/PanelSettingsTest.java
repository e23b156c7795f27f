/*
 * Opens the panel configuration and checks that each settings page shows the panel's values, that
 * pickers and boxes change them, and that saving writes them to the relay server's Panel. Values
 * are read back from the server's fields, so a change that stays on screen does not pass. An
 * offline panel must refuse saves with the offline toast.
 */
package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melnevik.tsvalarmnew.R;

import org.junit.Test;

import relay.Panel;

public class PanelSettingsTest extends PanelSettingsBase {
    @Test
    public void hostSettingsAreShownPickedAndSaved() {
        openConfig();
        // Home's arm delay starts at 30 s.
        assertEquals("30 s", text("tv_armdelay"));
        steps("tap ll_alarmdelay");
        assertEquals("20 seconds", ((android.widget.TextView) ((android.view.ViewGroup) phone.view("numberPicker")).getChildAt(2)).getText().toString());
        // Picking row 4 of the alarm-delay picker saves 22 s, and row 1 of the volume picker saves
        // volume 1.
        steps("item numberPicker 4", "tap bt_ok", "tap ll_volume", "item numberPicker 1", "tap bt_ok", "tap save");
        assertEquals(22, panel().alarmDelay);
        assertEquals(1, panel().volume);
        steps("tap ll_armdelay", "item numberPicker 0", "tap bt_ok");
        // Picking a new arm delay changes only the label until it is saved; the app's stored host
        // config still holds 30.
        assertEquals("28 s", text("tv_armdelay"));
        assertEquals(30, MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostConfig().getArmDelay());
        steps("panel " + HOME + " offline", "tap save");
        assertTrue(toastShown(R.string.offline));
    }

    @Test
    public void tabsAndSwipesMoveBetweenThePagesWhichReadTheirData() {
        openConfig();
        ViewPager pager = (ViewPager) phone.view("main_content_viewpager");
        steps("tap ll_siren");
        // Each page reads its data when shown, so the test waits for the siren name before
        // checking for page index 2.
        waitUntil(() -> text("ed_sirenname").equals("Siren"));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Siren", text("ed_sirenname"));
        pager.setCurrentItem(1);
        // Moving to page 1 makes the zone list load Home's 8 zones.
        waitUntil(() -> ((ListView) phone.view("lv_arealist")).getAdapter().getCount() - 1 == 8);
        assertEquals(8, ((ListView) phone.view("lv_arealist")).getAdapter().getCount() - 1);
    }

    @Test
    public void zonesLoadPageByPageAndAreEditedAndDeleted() {
        openConfig();
        steps("tap ll_zoneattr");
        // five first; the whole page fits the screen, so the list stands at its end and loads on
        ListView zones = (ListView) phone.view("lv_arealist");
        waitUntil(() -> zones.getAdapter().getCount() - 1 == 8);
        assertEquals(8, zones.getAdapter().getCount() - 1);
        // A zone name containing "<" is refused as an illegal character.
        steps("item lv_arealist 1", "type ed_detector_name Hall<1>", "tap save");
        assertTrue(toastShown(R.string.Illegal_character));
        steps("type ed_detector_name Upstairs", "tap rb_defence_1stline", "tap cb_doorchime", "tap save");
        Panel.Zone hall = panel().zones.get(1);
        // The renamed row 1 must be saved on the server as zone 1.
        assertEquals("Upstairs", hall.name);
        steps("back", "longitem lv_arealist 0", "tap tv_ok");
        // Deleting row 0 leaves 7 zones, and Upstairs moves from index 1 to index 0.
        assertEquals(7, panel().zones.size());
        assertEquals("Upstairs", panel().zones.get(0).name);
    }

    @Test
    public void theWirelessSirenIsSaved() {
        openConfig();
        steps("tap ll_siren");
        waitUntil(() -> text("ed_sirenname").equals("Siren"));
        steps("type ed_sirenname Garden", "tap cb_joinlinkage", "tap ll_alarmtime",
                "item numberPicker 4", "tap bt_ok", "tap save");
        // After the save the siren is named Garden, row 4 of the alarm-time picker gives 62, and
        // the tapped linkage box reads false.
        assertEquals("Garden", panel().sirenName);
        assertEquals(62, panel().sirenAlarmTime);
        assertFalse(panel().sirenLinkage);
    }

    @Test
    public void alarmPhonesAndTheSimNumberAreShownAndSaved() {
        openConfig();
        steps("tap ll_phonenumber");
        // The SIM number field shows the host number 5550101.
        assertEquals("5550101", text("ed_hostnum"));
        steps("type ed_phone2 5559999", "tap save");
        // The field ed_phone2 maps to the second entry, phones[1].
        assertEquals("5559999", panel().phones[1]);
        steps("back", "tap ll_phonenumber");
        // Reopening the page must read the saved number back.
        assertEquals("5559999", text("ed_phone2"));
    }

    @Test
    public void smsNoticeBoxesFlipTheirBitAndThePushProviderIsStored() {
        openConfig();
        steps("tap ll_smsarm", "tap cb_sms_pwrfail");
        // Ticking the power-failure box sets noticeFlags to 1.
        assertEquals(1, panel().noticeFlags);
        steps("panel " + HOME + " offline", "tap cb_sms_armdisarm");
        // With the panel offline, the arm/disarm box changes nothing on the server.
        assertEquals(1, panel().noticeFlags);
        steps("panel " + HOME + " online", "tap rl_sms_choosePushService", "tap tv_ok", "item numberPicker 3", "tap bt_ok");
        // The push-provider choice is kept only on the phone, in the push_provider preferences,
        // and row 3 of the picker is stored as 1.
        assertEquals(1, screen().getSharedPreferences("push_provider", Context.MODE_PRIVATE).getInt("push_provider", -1));
    }

    @Test
    public void autoArmTimersGetTheirDaysAndSwitch() {
        openConfig();
        steps("tap ll_autoarm", "tap rl_autoarm", "tap zone_validity_weekend", "tap zone_validity_week_3", "tap tv_ok",
                "tap cb_autoarm", "tap save");
        int[] first = panel().timers.get(0);
        // The expected mask is 0x7F & ~(1 << 3) = 0x77 = 119: all seven low bits except bit 3.
        // first[1] = 1 means the timer's switch is on.
        assertEquals(0x7F & ~(1 << 3), first[0]);
        assertEquals(1, first[1]);
    }

    @Test
    public void theWeekPickersGroupsFollowWorkdaysAndTheWeekend() {
        openConfig();
        steps("tap ll_autoarm", "tap rl_autoarm", "tap zone_validity_week_2");
        // Unticking day 2 clears the workdays group box and ticking it again sets it, so day 2
        // belongs to that group.
        assertFalse(((android.widget.CheckBox) phone.view("zone_validity_work")).isChecked());
        steps("tap zone_validity_week_2");
        assertTrue(((android.widget.CheckBox) phone.view("zone_validity_work")).isChecked());
        steps("tap zone_validity_week_6", "tap zone_validity_week_7");
        // Ticking days 6 and 7 sets the weekend box.
        assertTrue(((android.widget.CheckBox) phone.view("zone_validity_weekend")).isChecked());
    }

    @Test
    public void relaysSwitchAndKeepTheirNames() {
        // The relay screen opens from the main screen's automation button, not through openConfig.
        steps("tap ibt_automation", "tap cb_relay2", "type ed_relay1 Lamp", "type ed_relay2 Hall & \"Porch\"", "tap save");
        assertTrue(panel().relayOn[1]);
        assertEquals("Lamp", panel().relayNames[0]);
        // A name with an ampersand and quotes must arrive unchanged on the server.
        assertEquals("Hall & \"Porch\"", panel().relayNames[1]);
    }
}
