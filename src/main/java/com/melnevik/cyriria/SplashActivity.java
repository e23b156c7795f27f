/*
 * Shows the splash layout, asks for each missing runtime permission in turn, and then tries an
 * automatic login before routing to the main screen or the login screen. onCreate records the
 * missing permissions as bits in mPermissionFlag and requests one of them. Each
 * onRequestPermissionsResult goes through doNext, which clears that bit and requests the next,
 * until the flag is zero and autoLogin runs. autoLogin works on a background thread, calls doLogin
 * against the native client, and posts message 0 or 1 to MyHandler. MyHandler then starts
 * MainActivity or LoginActivity on the main thread and finishes the splash.
 */
package com.melnevik.cyriria;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.AppAuthorityCheck;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class SplashActivity extends Activity {
    private LayoutInflater mInflater;
    private RelativeLayout splash_layout;
    /**
     * Created in onCreate on the main thread, so the background login thread can post its outcome
     * here and have the screen switch run on the main thread.
     */
    MyHandler handler = null;
    /**
     * Request codes passed to requestPermissions; doNext maps each one back to its bit in
     * mPermissionFlag.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_STORAGE = 1;

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    private static final int MY_PERMISSIONS_REQUEST_SYSTEM_ALERT = 4;
    /**
     * Bit set of permissions still to be asked for, using the bit layout noted in onCreate; zero
     * means nothing is pending and login may start.
     */
    private int mPermissionFlag = 0;

    private void log(String msg) {
        Log.i("SplashActivity", msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("iwtrace", "splash activity onCreate");
        mInflater = LayoutInflater.from(this);
        handler = new MyHandler(this);
        splash_layout = (RelativeLayout) mInflater.inflate(R.layout.splash_layout, null);
        setContentView(splash_layout);

        // Marks the app as started by the user and resets the per-device configuration before any
        // login attempt.
        MyAppContext.getInstance().isStartFromUser = true;
        MyAppContext.getInstance().resetAllDeviceConfig();
        // Bits: 0x01 storage, 0x02 microphone, 0x04 camera, 0x08 overlay window
        if (!AppAuthorityCheck.HasStoragePemission(this)) {
            mPermissionFlag |= 0x01;
        }
        if (!AppAuthorityCheck.HasCameraPemission(this)) {
            mPermissionFlag |= 0x04;
        }
        if (!AppAuthorityCheck.HasMicPemission(this)) {
            mPermissionFlag |= 0x02;
        }
        if (!AppAuthorityCheck.HasFloatWinPemission(this)) {
            mPermissionFlag |= 0x08;
        }
        // With all four permissions present, no dialog is shown and login starts at once.
        if (mPermissionFlag == 0) {
            autoLogin();
        } else {
            // Only one request is made at a time, in the order storage, microphone, camera,
            // overlay; the others are asked for from doNext as each result comes back.
            if ((mPermissionFlag & 0x01) != 0) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_ACCESS_STORAGE);
            } else if ((mPermissionFlag & 0x02) != 0) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            } else if ((mPermissionFlag & 0x04) != 0) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else if ((mPermissionFlag & 0x08) != 0) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                        MY_PERMISSIONS_REQUEST_SYSTEM_ALERT);
            }
        }
    }

    /**
     * Clears the bit that belongs to the answered request code, then either starts login or
     * requests the next missing permission in the same order as onCreate. grantResults is not
     * read, so a bit is cleared whether the user granted or denied, and a denial still moves the
     * sequence forward. Example: with storage and overlay missing the flag is 0x09, so storage is
     * requested; its result clears 0x01 and leaves 0x08, so overlay is requested; its result
     * leaves 0, which calls autoLogin.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_STORAGE) {
            mPermissionFlag = (mPermissionFlag & ~0x01);
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO) {
            mPermissionFlag = (mPermissionFlag & ~0x02);
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            mPermissionFlag = (mPermissionFlag & ~0x04);
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_SYSTEM_ALERT) {
            mPermissionFlag = (mPermissionFlag & ~0x08);
        }
        if (mPermissionFlag == 0) {
            autoLogin();
        } else if ((mPermissionFlag & 0x01) != 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_ACCESS_STORAGE);
        } else if ((mPermissionFlag & 0x02) != 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else if ((mPermissionFlag & 0x04) != 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else if ((mPermissionFlag & 0x08) != 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                    MY_PERMISSIONS_REQUEST_SYSTEM_ALERT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        doNext(requestCode, grantResults);
    }

    /**
     * Called from MyHandler for message 0; finish() keeps Back from returning to the splash.
     */
    public void startMain() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        this.startActivity(mainIntent);
        this.finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in the task,
     * and finish() takes the splash out of the back stack.
     */
    public void startLogin() {
        Intent logIntent = new Intent(SplashActivity.this, LoginActivity.class);
        logIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(logIntent);
        this.finish();
    }

    /**
     * Holds the activity weakly so a message posted by the login thread does not keep a finished
     * splash alive; a cleared reference drops the message. what 0 means login succeeded and 1
     * means go to the login screen; other values are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<SplashActivity> mActivity;

        MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.startMain();
                    break;
                case 1:
                    activity.startLogin();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs off the main thread because the native login blocks for up to clientJNI.LOGIN_TIMEOUT;
     * every outcome goes back through handler.
     */
    private void autoLogin() {
        new Thread(new Runnable() {
            public void run() {
                MyAppContext app = (MyAppContext) getApplication();
                SharedPreferences pref = getSharedPreferences(Constant.LOGIN_SET,
                        MODE_PRIVATE);
                String username = pref.getString(Constant.USERNAME, "");
                String password = pref.getString(Constant.PASSWORD, "");
                Boolean isAuto = pref.getBoolean(Constant.AUTOLOGIN, false);
                // With auto-login off, the app goes straight to the login screen without
                // contacting the server.
                if (isAuto == false) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                log("begin doLogin");
                // A session that is still valid (result 1) is logged out and its handle zeroed
                // before logging in again.
                int ret = clientJNI.TSV_C_LoginIsValid(app.hLoginId);
                if (ret == 1) {
                    log("TSV_C_LogOut");
                    clientJNI.TSV_C_LogOut(app.hLoginId);
                    app.hLoginId = 0;
                }
                log("before dologin");
                ret = doLogin(username, password);
                // On success the device list is requested right away, using the handle that
                // doLogin stored, and written to devicelist.xml under DEVICELIST_FILEPATH.
                if (ret == 0) {
                    handler.sendEmptyMessage(0);
                    MyAppContext.getInstance().setLogin(true);
                    clientJNI.TSV_C_Request_DeviceList(app.hLoginId, 0, Constant.DEVICELIST_FILEPATH + "devicelist.xml");
                    log("after dologin");
                } else {
                    MyAppContext.getInstance().setLogin(false);
                    handler.sendEmptyMessage(1);

                }
                log("login thread exit");
            }
        }).start();
    }

    /**
     * Performs a blocking native login and returns its result code, where 0 means success. The
     * native call fills the one-element arrays as out parameters with the login handle and type.
     * These are copied into the application object, together with the user name, only on success.
     * On success the credentials are also saved to LOGIN_SET so a later start can log in
     * automatically.
     */
    public int doLogin(String username, String password) {
        long[] login_id = new long[1];
        long[] login_type = new long[1];
        MyAppContext app = (MyAppContext) getApplication();

        log("TSV_C_Login");
        int ret = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT,
                username, password, login_id, clientJNI.LOGIN_TIMEOUT, login_type);
        log("ret = " + ret);
        // Non-zero codes are only logged, with two specific codes told apart by their log
        // messages; the caller decides where to go next.
        if (ret != 0) {
            if (ret == 61958) {
                log("login fail, network unreachable");
            } else if (ret == 57352) {
                log("login fail, wrong username or password");
                // On the wrong-credentials code, the entered user name and password are still
                // written to preferences and replace the stored ones.
                SharedPreferences pref = getSharedPreferences(Constant.LOGIN_SET,
                        MODE_PRIVATE);
                pref.edit().putString(Constant.USERNAME, username).putString(Constant.PASSWORD, password).commit();
            } else {
                log("login fail, other reason,code=" + ret);
            }
        } else {
            app.hLoginId = login_id[0];
            // The login type arrives as a long and is narrowed to int.
            app.hLogType = (int) login_type[0];
            app.setUserId(username);

            SharedPreferences pref = getSharedPreferences(Constant.LOGIN_SET, MODE_PRIVATE);
            pref.edit().putString(Constant.USERNAME, username).putString(Constant.PASSWORD, password).commit();
            log("login sucess");
        }

        return ret;
    }
}
