/*
 * Covers binding panels by scanned code, the panel's QR screen and unbinding, switching and
 * renaming panels, and managing the family members who share a panel. Outcomes are checked in
 * three places: the visible screen, the app-wide state in MyAppContext, and the relay server's
 * records. Some tests change the server behind the app's back through clientJNI calls, then check
 * how the app copes. The first user to bind a panel is the one later binders are told is its
 * admin.
 */
package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melnevik.tsvalarmnew.R;

import org.junit.Test;

import weltaRia.pkg.clientJNI;

public class DevicesTest extends PhoneTest {
    @Test
    public void aPanelIsAddedByItsQrCodeAndItsAdminSaysWhoHasIt() {
        // This user binds Home first, so it is the admin that a later binder is told about.
        register("5557654321", PASSWORD);
        steps("type login_edit_account 5557654321", "type login_edit_password " + PASSWORD, "tap bt_login",
                "tap menu", "tap fl_addEquipment", "scan " + HOME, "tap tv_ok");
        assertEquals(HOME, MyAppContext.getInstance().getCurrentNode().getGUID());
        // A code for a panel the server does not know shows the wrong-device notice instead of
        // binding.
        steps("tap fl_addEquipment", "scan NOSUCHPANEL");
        assertEquals(string(R.string.toast_sorry_wrong_device), text("noticedlg_content"));
        steps("tap tv_ok", "tap fl_logout", "start com.melnevik.cyriria.LoginActivity");
        register(USER, PASSWORD);
        steps("type login_edit_account " + USER, "type login_edit_password " + PASSWORD, "tap bt_login",
                "tap menu", "tap fl_addEquipment", "scan " + HOME);
        // The refusal joins the resource text, a full-width colon and the admin's phone number,
        // with no space between them.
        assertEquals(string(R.string.toast_bind_fail_with_admin) + "：5557654321", text("noticedlg_content"));
    }

    @Test
    public void thePanelsQrCodeIsShownAndReleasingItUnbindsIt() {
        userWithHomePanel();
        steps("tap menu", "tap fl_qrcode");
        assertEquals("Home", text("qrcode_show_contents_textview"));
        // The QR view must hold a drawable with an actual bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) phone.view("qrcode_show_imageview")).getDrawable()).getBitmap());
        steps("tap release_binding_button");
        assertTrue(toastShown(R.string.complete));
        // After a successful release the app holds no device list at all (null, not empty), and
        // the server no longer lists the user on Home.
        assertNull(MyAppContext.getInstance().getDeviceList());
        assertFalse(server().userList(HOME).contains(USER));
        steps("tap fl_qrcode");
        // With no panel left, opening the QR screen is refused and the settings screen stays on
        // top.
        assertTrue(toastShown(R.string.no_device));
        assertScreen(SettingActivity.class);
    }

    @Test
    public void releasingAPanelThatWasTakenAwayMeanwhileSaysThereIsNone() {
        userWithHomePanel();
        steps("tap menu", "tap fl_qrcode");
        long session = MyAppContext.getInstance().hLoginId;
        // The unbind and the device-list request go straight to the native client, bypassing the
        // screen. The open QR screen therefore still shows a panel the server no longer links to
        // this user.
        clientJNI.TSV_C_UnBindDeviceFromUser(session, HOME, USER, 1, 5000);
        clientJNI.TSV_C_Request_DeviceList(session, 0, Constant.DEVICELIST_FILEPATH + "devicelist.xml");
        // The app learns of the loss only once the requested list has been processed and the
        // current node cleared, so the test waits for that.
        waitUntil(() -> MyAppContext.getInstance().getCurrentNode() == null);
        steps("tap release_binding_button");
        assertTrue(toastShown(R.string.no_device));
    }

    @Test
    public void aZoneScreenWithNoZoneToShowCloses() {
        register(USER, PASSWORD);
        steps("type login_edit_account " + USER, "type login_edit_password " + PASSWORD, "tap bt_login",
                "start com.melnevik.cyriria.SubDetectorSettingActivity");
        assertScreen(MainActivity.class);
        steps("tap menu", "tap fl_addEquipment", "scan " + HOME, "tap tv_ok", "back",
                "start com.melnevik.cyriria.SubDetectorSettingActivity");
        assertScreen(MainActivity.class);
    }

    @Test
    public void thePanelListSwitchesAndRenamesPanels() {
        userWithHomePanel();
        // A second panel is bound so the panel list has two rows to switch between.
        steps("tap menu", "tap fl_addEquipment", "scan IWT00000002", "tap tv_ok", "tap fl_switchEquipment");
        assertEquals(2, ((ListView) phone.view("mylist")).getCount());
        steps("item mylist 1");
        // Choosing row 1 stores the second panel's id as current_dev in the DevInfo preferences.
        assertEquals("IWT00000002", screen().getSharedPreferences("DevInfo", Context.MODE_PRIVATE).getString("current_dev", ""));
        // A long press on row 0 opens the rename dialog, and a name containing "<" is refused as
        // an illegal character.
        steps("tap fl_switchEquipment", "longitem mylist 0", "type content_edittext Cot<tage", "tap tv_ok");
        assertTrue(toastShown(R.string.Illegal_character));
        steps("back", "tap fl_switchEquipment", "longitem mylist 0", "type content_edittext Cottage", "tap tv_ok");
        // An accepted name must reach both the relay server and the app's copy of the node.
        assertEquals("Cottage", server().panel(HOME).name);
        assertEquals("Cottage", MyAppContext.getInstance().getNodeByDeviceID(HOME).getDeviceName());
    }

    @Test
    public void theAdminAuthorizesAMemberWhoIsThenUnboundAndRelationsChange() {
        register("5557654321", PASSWORD);
        // 5557654321 is registered only so it can be authorized later; userWithHomePanel then
        // makes USER the one who binds Home.
        userWithHomePanel();
        steps("tap menu", "tap fl_authorization", "tap family_member_authorize_button", "choose 1",
                "type content_edittext 5559999999", "tap tv_ok");
        assertTrue(toastShown(R.string.toast_bind_ng));
        ListView members = (ListView) phone.view("family_menber_mylistview");
        // The adapter has one row beyond the members, hence the minus one.
        assertEquals(1, members.getAdapter().getCount() - 1);
        steps("tap family_member_authorize_button", "choose 1", "type content_edittext 5557654321", "tap tv_ok");
        assertEquals(2, members.getAdapter().getCount() - 1);
        // As this test expects, row 0's power button edits that member's relation, while row 1's
        // button, for the member just added, unbinds that member.
        steps("tap family_member_power_button 0", "type content_edittext Dad", "tap tv_ok");
        assertEquals("Dad", text("family_member_name_textview"));
        steps("tap family_member_power_button 1");
        assertTrue(toastShown(R.string.complete));
        assertEquals(1, members.getAdapter().getCount() - 1);
        // The removal must show in the screen's list, in MyAppContext's member list and on the
        // server.
        assertEquals(1, MyAppContext.getInstance().getCurFamilyMemberList().size());
        assertFalse(server().userList(HOME).contains("5557654321"));
    }

    @Test
    public void membersArePickedFromTheAddressBookAndOneOfSeveralNumbersIsChosen() {
        register("5557654321", PASSWORD);
        register("5558888888", PASSWORD);
        userWithHomePanel();
        // Contacts are added to the phone's address book. Mum has two comma-separated numbers, and
        // only the second is registered.
        steps("contact Dad 5557654321", "contact Mum 5550000000,5558888888", "tap menu", "tap fl_authorization",
                "tap family_member_authorize_button", "choose 0", "pick Dad");
        assertTrue(server().userList(HOME).contains("5557654321"));
        // A contact with several numbers brings up a second chooser, and option 1 picks
        // 5558888888, the registered one.
        steps("tap family_member_authorize_button", "choose 0", "pick Mum", "choose 1");
        assertTrue(server().userList(HOME).contains("5558888888"));
        // The list shows three members here.
        assertEquals(3, ((ListView) phone.view("family_menber_mylistview")).getAdapter().getCount() - 1);
    }

    @Test
    public void pullingTheMemberListDownReadsItAgain() {
        userWithHomePanel();
        steps("tap menu", "tap fl_authorization");
        // The relation is changed on the server directly, so only a fresh read can show it on
        // screen.
        clientJNI.TSV_C_ModifyDevItem(MyAppContext.getInstance().hLoginId, HOME, clientJNI.MODIFY_DEV_RELATION, "Mum", 5000);
        View list = phone.view("family_menber_mylistview");
        // A downward drag over the list, from y 5 through 150 to 300, is the pull-down that makes
        // it read the members again.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 300, 0));
        steps("screen");
        assertEquals("Mum", text("family_member_name_textview"));
    }

    @Test
    public void wifiSetupOpensFromTheSettings() {
        userWithHomePanel();
        steps("tap menu", "tap fl_wifisetup");
        assertScreen(SetUpWifiActivity.class);
    }
}
