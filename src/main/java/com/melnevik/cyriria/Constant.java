/*
 * Shared settings for the app: server host names and port, push-provider and phone-type codes,
 * SharedPreferences key names, login and version-check result codes, and app-type ids. The address
 * fields can be reassigned, but the URL fields and the file path are built only once, when the
 * class is first initialized.
 */
package com.melnevik.cyriria;

public class Constant {
	
	public static String IM_SERVER_ADDR = "alarm-server.example";
	/**
	 * Message code for a finished HTTP download.
	 */
	public static final int HTTP_URL_DOWNLOAD_FINISH = 2;
	
	/**
	 * Phone-type codes: 1, 2, 3 and 5, with no 4.
	 */
	public static final int PHONE_TYPE_ANDROID_GETUI = 1;
	public static final int PHONE_TYPE_IPHONE = 2;
	public static final int PHONE_TYPE_ANDROID_GCM = 3;
	public static final int PHONE_TYPE_ANDROID_FCM = 5;
	
	/**
	 * Push-provider ids, separate from the phone-type codes above.
	 */
	public static final int PUSH_DEFAULT = 0;
	public static final int PUSH_GOOGLEGCM = 1;
	public static final int PUSH_GETUI = 2;
	
	public static final int LOGIN_SUCCESS = 0;
	
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String IS_REMEMBER = "isRemember";
	public static final String AUTOLOGIN = "autologin";
	public static final String XMPP_CONNECTION_CLOSED = "xmpp_connection_closed";
	
/** * 登录标记 在别处登录   */
	public static final String LOGIN = "login" ;
	public static final String IS_FIRSTSTART = "isFirstStart" ;
/** * 登录信息 保存SharedPreferences */
	public static final String LOGIN_SET = "iwt_login_set";
/** * 用户重登陆   */
	public static final String RELOGIN = "relogin" ;
	public static final String IS_NOVISIBLE = "isNovisible" ;
	public static final String PUSH_PROVIDER = "push_provider";
	
	/**
	 * Login result codes: 0 is success (LOGIN_SUCCESS), 3, 4 and 5 are the failures below.
	 */
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
	public static final int LOGIN_ERROR = 5;
	public static final int SERVER_UNAVAILABLE=4;
	
	/**
	 * Results of a version check: 1 means a newer version exists, 2 means the current one is the
	 * newest.
	 */
	public static final int HAS_NEW_VERSION = 1;
	public static final int IS_NEW_VERSION = 2;
	
	// 应用类型与ID对应表
	public static class AppType{

		/**
		 * The ids run from 1 to 11 and then from 20 to 24, so they cannot be used as array
		 * indexes.
		 */
		public static final int APP_G90B_OVERSEA=1;
		public static final int APP_G90B_CHINA=2;
		public static final int APP_SMARTHOME1_OVERSEA=3;
		public static final int APP_SMARTHOME1_CHINA=4;
		public static final int APP_SMARTHOME2_OVERSEA=5;
		public static final int APP_SMARTHOME2_CHINA=6;
		public static final int APP_G90BC_OVERSEA=7;
		public static final int APP_G90BC_CHINA=8;
		public static final int APP_G90B_PAKI_OVERSEA = 9;
		public static final int APP_G90B_PAKI_CHINA = 10;
		public static final int APP_G90B_BSM_OVERSEA = 11;
		public static final int APP_SMARTHOME1_ITALIA_DH = 20;//意大利电话版
		public static final int APP_SMARTHOME1_DUTCH = 21; // smart home1 荷兰版
		public static final int APP_SMARTHOME1_PORTUGAL = 22;//smarthome1 葡萄牙电话版
		public static final int APP_SMARTHOME1_MYHOME = 23;//smarthome1 myhome 日本版本
		public static final int APP_TSVHOME_XR = 24;//XR定制版本
	}
	
	public static String SERVER_ADDR = "alarm-server.example";
	/**
	 * The IPv4 limited-broadcast address.
	 */
	public static String PROBE_ADDR = "255.255.255.255";
	/**
	 * Must be declared before VERSION_CHECK_URL, because static fields are initialized in the
	 * order they appear.
	 */
	public static String UPGRADE_SERVER_ADDR="alarm-server.example";
	
	public static String VERSION_CHECK_URL="http://"+Constant.UPGRADE_SERVER_ADDR+"/version.xml";
	/**
	 * Built once from SERVER_ADDR, so assigning SERVER_ADDR later does not change this URL.
	 */
	public static String REPORT_CRASH_URL="http://"+Constant.SERVER_ADDR+":8080/report/";
	/**
	 * 6008 fits in a short, which is the type passed to the native client calls.
	 */
	public static short SERVER_PORT = 6008;
	/**
	 * Runs at class initialization, so MyAppContext.getInstance() must already return a live
	 * context when Constant is first used.
	 */
	public static String DEVICELIST_FILEPATH= MyAppContext.getInstance().getFilesDir() + "/";
	
}
