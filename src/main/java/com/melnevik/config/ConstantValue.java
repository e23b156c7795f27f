/*
 * Holds the integer codes shared across the app: one flat list of E_tsv command numbers, port and
 * timeout values, status results, and nested groups for push kinds, notifications, sensor types,
 * alarm messages and languages. Every field is a compile-time constant, so other classes inline
 * its value, and changing a number needs those classes rebuilt too. A number is unique only within
 * its group. The same value can appear in more than one group, so a code means something only next
 * to the group it was checked against.
 */
package com.melnevik.config;

/**
 * The class holds only static constants and static nested classes. Nothing here keeps state.
 */
public class ConstantValue {

    /**
     * E_tsv_atcmd is the only command code below 100. The rest of the command list starts at 100.
     */
    public static final int E_tsv_atcmd = 1;

    /**
     * From 100 through 126 the E_tsv codes are consecutive. After that the numbering has gaps: 127
     * to 130, 132, 133, 140 and 155 are not used.
     */
    public static final int E_tsv_gethoststatus = 100;
    public static final int E_tsv_sethoststatus = 101;
    public static final int E_tsv_getarealist = 102;
    public static final int E_tsv_setsinglearea = 103;
    public static final int E_tsv_getrelay = 104;
    public static final int E_tsv_setrelay = 105;
    public static final int E_tsv_gethostconfig = 106;
    public static final int E_tsv_sethostconfig = 107;
    public static final int E_tsv_setalmphone = 108;
    public static final int E_tsv_setautoarm = 109;
    public static final int E_tsv_getSiren = 110;
    public static final int E_tsv_setSiren = 111;
    public static final int E_tsv_getHistory = 112;
    public static final int E_tsv_ctrldevice = 113 ;
    public static final int E_tsv_getalmphone = 114 ;
    public static final int E_tsv_getautoarm = 115 ;
    public static final int E_tsv_setNoticeFlag=116 ;
    public static final int E_tsv_getNoticeFlag = 117 ;
    public  static final int E_tsv_setFactory = 118 ;
    public static final int E_tsv_getAlarm = 119 ;
    public static final int E_tsv_getFingerLockList = 120 ;
    public static final int E_tsv_setSingleFinger = 121 ;
    public static final int E_tsv_delSingleFinger = 122 ;
    public static final int E_tsv_getFingerPerson = 123 ;
    public static final int E_tsv_setFingerPerson = 124 ;
    public static final int E_tsv_delFingerPerson = 125 ;
    public static final int E_tsv_getFingerHistory = 126 ;
    public static final int E_tsv_delSensor = 131 ;
    public static final int E_tsv_addDevice = 134;
    public static final int E_tsv_regDevice=135;
    public static final int E_tsv_delDevice = 136 ;
    public static final int E_tsv_controlDev = 137 ;
    public static final int E_tsv_getDeviceList=138 ;
    public static final int E_tsv_getSingleDevice=139;
    public static final int E_tsv_setRoomInfo = 141 ;
    public static final int E_tsv_getRoomInfo = 142 ;
    public static final int E_tsv_addScene = 143 ;
    public static final int E_tsv_delScene = 144 ;
    public static final int E_tsv_ctlScene= 145;
    public static final int E_tsv_getSceneIndex = 146 ;
    public static final int E_tsv_getSingleScene = 147 ;
    public static final int E_tsv_setSingleScene = 148 ;
    public static final int E_tsv_getRoomAndScene=149 ;
    public static final int E_tsv_addIFTTT=150 ;
    public static final int E_tsv_delIFTTT = 151 ;
    public static final int E_tsv_getIftttIndex = 152 ;

    public static final int E_tsv_getSingleIFTTT = 153 ;
    public static final int E_tsv_setSingleIFTTT = 154 ;
    /**
     * learnSensor (157) is declared before addSensor (156), so declaration order is not numeric
     * order. Check the numbers, not the position, before adding a code.
     */
    public static final int E_tsv_learnSensor=157;
    public static final int E_tsv_addSensor=156;
    public static final int E_tsv_addRoom=158;
    public static final int E_tsv_delRoom=159;
    /**
     * The list jumps from 159 to 200. Note that 200 is also the value of PULL_STATUS_DONE below.
     */
    public static final int E_tsv_getLog = 200;//获取日志列表
    /**
     * 211 stands alone. No E_tsv code here uses 201 to 210, but 201 to 203 are taken by the status
     * group below.
     */
    public static final int E_tsv_sendMessageReturn = 211;


    /**
     * IPC_PORT is a plain int, and 12368 lies inside the valid port range 0 to 65535.
     */
    public final static int IPC_PORT = 12368;

    /**
     * The TRANS timeout (8000) is larger than the DIRECT one (5000), so code that picks between
     * them waits longer in the TRANS case.
     */
    public final static int OPERATE_DIRECT_TIME_OUT = 5000;
    public final static int OPERATE_TRANS_TIME_OUT = 8000;

    /**
     * Three constants share one declaration, with values 1, 2 and 3 in the order written.
     */
    public static final int ARM_IN_24HOUR_LINE = 1, ARM_IN_1ST_LINE = 2, ARM_IN_2ND_LINE = 3;

    /**
     * Status codes 200 to 203 overlap the command numbers: 200 equals E_tsv_getLog. A status value
     * must therefore never be compared against command constants.
     */
    public final static int PULL_STATUS_DONE = 200;
    public final static int PULL_STATUS_FAIL = 201;
    public final static int DEV_OFFLINE = 202;
    public final static int DEV_LIST_NULL = 203;
    /**
     * VERIFICATION_TIMEOUT (600) is grouped with the status codes but does not continue their 200
     * to 203 sequence.
     */
    public final static int VERIFICATION_TIMEOUT = 600;

    /**
     * Device_Cmd codes 301 to 303 sit above every E_tsv value, so the two sets never collide.
     */
    public static final int Device_Cmd_TestZone = 301;
    public static final int Device_Cmd_NewZone = 302;
    public static final int Device_Cmd_DelZone = 303;

    /**
     * PushType is the only nested group here that starts at 0. Every other group starts at 1 or
     * higher.
     */
    public static class PushType{
        public static final int e_push_notice = 0 ;
        public static final int e_push_alarm = 1;
    }
    public static class NotifyType{
        public static final int E_NOTIFY_AWAYARM  = 1;
        public static final int E_NOTIFY_HOMEARM = 2 ;
        public static final int E_NOTIFY_DISARM = 3;
        public static final int E_NOTIFY_SENSOR_LOW_POWER = 4;
        public static final int E_NOTIFY_DOOR_CLOSE = 5;
        public static final int E_REMOTE_ARM_PRESS = 6;
        public static final int E_REMOTE_HOME_ARM_PRESS = 7;
        public static final int E_REMOTE_DISARM_PRESS = 8;
        public static final int E_REMOTE_SOS_PRESS = 9;
        public static final int E_NOTIFY_DOOR_ERROR = 10;
        public static final int E_ARMLINE_DOOR_OPEN = 11;
        /**
         * The fixed notify kinds take 1 to 11, and E_SENSOR_NOTIFY_ID_START marks 100 as the
         * boundary above them. That leaves 12 to 99 unused in this group.
         */
        public static final int E_SENSOR_NOTIFY_ID_START = 100;
    }
    public static class SensorType{
        public static final int TYPE_DOOR=1;
        public static final int TYPE_GLASS = 2;
        public static final int TYPE_GAS = 3;
        public static final int TYPE_SMOKE = 4;
        public static final int TYPE_SOS = 5;
        public static final int TYPE_VIB =6;
        public static final int TYPE_WATER = 7;
        public static final int TYPE_INFRARED = 8;
        public static final int TYPE_IN_BEAM = 9;
        public static final int TYPE_REMOTE = 10;
        public static final int TYPE_RFID = 11;
        public static final int TYPE_DOORBELL = 12;
        public static final int TYPE_BUTTONID = 13;
        /**
         * TYPE_UNKNOW breaks the 1 to 13 sequence with 255. Code that treats sensor types as a
         * dense range must handle it separately.
         */
        public static final int TYPE_UNKNOW = 255;

    }
    public static class AlarmMessage{
        /**
         * ALARM_MSG_START_INDEX (100) is larger than every fixed code in this group, including
         * ALARM_AC_TAMPER (98) and ALARM_AC_SOS (99).
         */
        public static final int ALARM_MSG_START_INDEX = 100;
        public static final int NOTICE_AcPowerFail = 1;
        public static final int NOTICE_AcPowerRecoer = 2;
        public static final int NOTICE_Disarm = 3;
        public static final int NOTICE_AwayArm = 4;
        public static final int NOTICE_HostLowVolt = 5;
        public static final int NOTICE_SensorLowVolt = 6;
        public static final int NOTICE_WifiAvailable = 7;
        public static final int NOTICE_wifiDisconnect = 8;
        public static final int NOTICE_HomeArm = 9;

        /**
         * The NOTICE codes run from 1 to 10 without gaps. The two ALARM_AC codes follow at 98 and
         * 99.
         */
        public static final int NOTICE_RFID = 10;
        public static final int ALARM_AC_TAMPER = 98;
        public static final int ALARM_AC_SOS = 99;
    }

    /**
     * Language codes run from 1 to 34 without gaps, and 0 is not a language in this table. zh_Hans
     * (2) and zh_Hant (16) are separate codes, and so are pt (9) and pt_PT (10).
     */
    public static class language{
        public static final int e_language_en = 1 ;
        public static final int e_language_zh_Hans = 2;
        public static final int e_language_fr = 3;
        public static final int e_language_de = 4;
        public static final int e_language_ja = 5;
        public static final int e_language_nl = 6;
        public static final int e_language_it = 7;
        public static final int e_language_es = 8;
        public static final int e_language_pt = 9;
        public static final int e_language_pt_PT = 10;
        public static final int e_language_da = 11;
        public static final int e_language_fi = 12;
        public static final int e_language_nb = 13;
        public static final int e_language_sv = 14;
        public static final int e_language_ko = 15;
        public static final int e_language_zh_Hant = 16;
        public static final int e_language_ru = 17;
        public static final int e_language_pl = 18;
        public static final int e_language_tr = 19;
        public static final int e_language_uk = 20;
        public static final int e_language_ar = 21;
        public static final int e_language_hr = 22;
        public static final int e_language_cs = 23;
        public static final int e_language_el = 24;
        public static final int e_language_he = 25;
        public static final int e_language_ro = 26;
        public static final int e_language_sk = 27;
        public static final int e_language_th = 28;
        public static final int e_language_id = 29;
        public static final int e_language_ms = 30;
        public static final int e_language_en_GB = 31;
        public static final int e_language_ca = 32;
        public static final int e_language_hu = 33;
        public static final int e_language_vi = 34;

    }


}
