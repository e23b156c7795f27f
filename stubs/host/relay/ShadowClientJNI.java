// Stand-in for the native client library libclient-jni (the relay server's client): a
// Robolectric shadow implementing the native methods of weltaRia.pkg.clientJNI that the app calls,
// on the in-memory RelayServer.
package relay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import weltaRia.pkg.clientJNI;

@Implements(clientJNI.class)
public class ShadowClientJNI {
    private static RelayServer server() {
        return RelayServer.get();
    }

    @Implementation
    protected int JNI_SetEnv() {
        return 0;
    }

    @Implementation
    protected static int TSV_C_Initialize(int nNum) {
        LanPort.start();
        return 0;
    }

    @Implementation
    protected static int TSV_C_Uninitialize() {
        return 0;
    }

    /**
     * The server address, user type and timeout are ignored and errorCode is never written; the
     * answer comes at once from the one in-memory RelayServer, with no network in between.
     */
    @Implementation
    protected static int TSV_C_Login(String szSrvAddr, short userType, String szUserName, String szPasswd,
            long[] pLoginID, int nTimeoutSec, long[] errorCode) {
        return server().login(szUserName, szPasswd, pLoginID);
    }

    @Implementation
    protected static int TSV_C_LoginIsValid(long loginId) {
        return server().user(loginId) != null ? 1 : 0;
    }

    @Implementation
    protected static boolean TSV_C_LogOut(long nLoginID) {
        return server().logout(nLoginID);
    }

    @Implementation
    protected static int TSV_C_ApplyNewUser(String szSrvAddr, short userType, String szUserName, String szMail,
            String szPasswd, long[] pLoginID, int nTimeoutSec) {
        return server().applyNewUser(szUserName, szMail, szPasswd, pLoginID);
    }

    @Implementation
    protected static int TSV_C_ResetUserPasswordRequire(String szSrvAddr, short userType, String szUserName, int nTimeoutSec) {
        return server().resetRequire(szUserName);
    }

    @Implementation
    protected static int TSV_C_ResetUserPassword(String szSrvAddr, short userType, String szUserName, String szNewPasswd,
            int nCheckCode, int nTimeoutSec) {
        return server().resetPassword(szUserName, szNewPasswd, nCheckCode);
    }

    @Implementation
    protected static int TSV_C_Request_DeviceList(final long nLoginID, int nCount, String szCurDev) {
        server().later(new Runnable() {
            public void run() {
                clientJNI.JNICB_get_devlist_proc(server().deviceList(nLoginID));
            }
        });
        return 0;
    }

    @Implementation
    protected static boolean TSV_C_SubscribeAFrame(long nLoginID, String szDeviceID, boolean bXmlOrJson) {
        return server().user(nLoginID) != null;
    }

    @Implementation
    protected static int TSV_C_GetGroupUserList(long nLoginID, final String szGroupID) {
        server().later(new Runnable() {
            public void run() {
                clientJNI.JNICB_get_userlist_proc(server().userList(szGroupID));
            }
        });
        return 0;
    }

    /** Every caller passes the device id second and the user name third. */
    @Implementation
    protected static int TSV_C_BindDeviceToUser(long nLoginID, String deviceId, String userName, int nPermitAdd, int timeout) {
        return server().bind(nLoginID, deviceId, userName, nPermitAdd);
    }

    @Implementation
    protected static String TSV_C_GetBindReturnStr() {
        return server().bindReturn;
    }

    @Implementation
    protected static int TSV_C_UnBindDeviceFromUser(long nLoginID, String deviceId, String userName, int nPermitAdd, int timeout) {
        return server().unbind(nLoginID, deviceId, userName);
    }

    @Implementation
    protected static int TSV_C_ModifyDevItem(long nLoginID, String szDeviceID, int itemID, String szItemValue, int nTimeout) {
        return server().modifyDevItem(nLoginID, szDeviceID, itemID, szItemValue);
    }

    /**
     * Only the token is kept; the push and app type arguments are dropped, and the result is 0
     * even for a login that is no longer valid.
     */
    @Implementation
    protected static int TSV_C_ReportToken(long nLoginID, int nType, int appType1, int huaweiPnsType, String token, int nTime) {
        server().reportToken(nLoginID, token);
        return 0;
    }

    @Implementation
    protected static int TSV_C_DispatchText(long nLoginID, String szReceiver, int nCmdID, int nAckID, int nFlag, String szContent) {
        return server().dispatch(nLoginID, szReceiver, nCmdID, nAckID, szContent);
    }

    /** As FileReadContext calls it: file name, frame index, frame size, file size, the panel, data, position. */
    @Implementation
    protected static int TSV_C_SendDataToServer(long nLoginID, int nTransType, int nTotalTimeOrSize, String szReceiver,
            int errorAdd1, int errorAdd2, int errorAdd3, String szContent, String szExtraFields, byte[] pData, int nDataLen) {
        return server().receiveFrame(nLoginID, szReceiver, errorAdd1, errorAdd2, errorAdd3, szExtraFields, pData, nDataLen);
    }
}
