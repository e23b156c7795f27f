/*
 * Declares native calls that send XML commands, AT commands and Wi-Fi binding requests to a host
 * and port.
 */
package com.weltaria.ipc;

public class WifiIpc {
	
	public static String VERSION = "1.0";
	
	/**
	 * Public entry for XML commands; it fills clientVersion from VERSION, a mutable static that is
	 * read on each call.
	 */
	public static String TSV_C_SendXmlCommand(String strDomain, int serverPort,
			int id1, int id2, String xmlRequest) {
		return TSV_C_SendXmlCommand(strDomain, serverPort, id1, id2, xmlRequest, VERSION);
	}
	
	public static native String TSV_C_BindWifi(String strHostIP, int serverPort,
			String strSSID, String strPassword, String strSeq);
	
	private native static String TSV_C_SendATCommand(String domain, int serverPort, int id1, int id2, String at, String clientVersion);
	
	private native static String TSV_C_SendXmlCommand(String strDomain, int serverPort,
			int id1, int id2, String xmlRequest, String clientVersion);
}
