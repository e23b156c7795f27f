/*
 * Caches one device's alarm host data: status, configuration, host number, area list, relay list
 * and wireless siren. Most of these have a flag that records whether loading worked or finished.
 * resetData clears the flags and the lists but keeps hostStatus and hostNumber.
 */
package com.cyriria.data;

import com.cyriria.xmlparser.AlarmCenterAreaData;
import com.cyriria.xmlparser.AlarmCenterConfig;
import com.cyriria.xmlparser.AlarmCenterRelay;
import com.cyriria.xmlparser.AlarmCenterWirelessSiren;

import java.util.ArrayList;
import java.util.List;

public class AlarmCenterParams {
	
	int hostStatus = 0;
	boolean bGetHostStatus = false;
	AlarmCenterConfig configalm = null;
	boolean bGetConfigSuc = false;
	String hostNumber = null;
	List<AlarmCenterAreaData> areaListData = new ArrayList<AlarmCenterAreaData>();
	boolean bGetZoneAttrSuc = false;
	boolean bLoadAll = false;
	boolean bLoadAllHistory = false;
	List<AlarmCenterRelay> relayListData = new ArrayList<AlarmCenterRelay>();
	boolean bGetRelayListSuc = false;
	AlarmCenterWirelessSiren siren;
	
	public AlarmCenterParams() {

	}
	
	//重置参数，每一个设备都有一组参数
	public void resetData() {
		
		bGetHostStatus = false;
		configalm = null;
		bGetConfigSuc = false;
		// clear() empties the list object itself, so any list handed over by setAreaList or taken
		// from getAreaList is emptied too.
		areaListData.clear();
		bGetZoneAttrSuc = false;
		bLoadAll = false;
		siren =null;
		
		bLoadAllHistory = false;
		relayListData.clear();
		bGetRelayListSuc = false;
	}
	
	public AlarmCenterConfig getHostConfig() {
		return configalm;
	}
	
	public void setHostConfig(AlarmCenterConfig configalm) { 
		this.configalm = configalm;
	}
	
	public boolean isGetConfigSuc() {
		return bGetConfigSuc;
	}
	
	public void setGetConfigSuc(boolean bGetConfigSuc) {
		this.bGetConfigSuc = bGetConfigSuc;
	}
	
	public void setHostNum(String hostNumber) {
		
		this.hostNumber = hostNumber;
	}
	
	public String getHostNum() {
		return hostNumber;
	}
	
	public List<AlarmCenterAreaData> getAreaList() {
		return areaListData;
	}
	
	/**
	 * Appends another batch to the list; setLoadAllAreaList marks when nothing more is coming.
	 */
	public void addAreaList(List<AlarmCenterAreaData> data) {
		areaListData.addAll(data);
	}
	public void setAreaList(List<AlarmCenterAreaData> data) {
		this.areaListData = data;
	}
	
	public boolean isLoadAllAreaList() {
		return bLoadAll;
	}
	
	public void setLoadAllAreaList(boolean bLoadAll) {
		this.bLoadAll = bLoadAll;
	}
	
	public boolean isLoadAllHistoryList() {
		return bLoadAllHistory;
	}
	
	public void setLoadAllHistory(boolean bLoadAllHistory) {
		this.bLoadAllHistory = bLoadAllHistory;
	}
	
	public boolean isGetZoneAttrSuc() {
		return bGetZoneAttrSuc;
	}
	
	public void setGetZoneAttrSuc(boolean bGetZoneAttrSuc) {
		this.bGetZoneAttrSuc = bGetZoneAttrSuc;
	}
	
	public int getHostStatus() {
		return hostStatus;
	}
	
	public void setHostStatus(int hostStatus) {
		this.hostStatus = hostStatus;
	}
	
	public void setGetHostStatusSuc(boolean bGetHostStatus) {
		this.bGetHostStatus = bGetHostStatus;
	}
	
	public boolean isGetHostStatusSuc() {
		return bGetHostStatus;
	}
	
	public List<AlarmCenterRelay> getRelayList() {
		
		// Gives null until setRelayList gets a non-null list or setGetRelaySuc(true) is called,
		// and gives null again after resetData.
		return bGetRelayListSuc ? relayListData : null;
	}
	
	public void setRelayList(List<AlarmCenterRelay> list) {
		
		// A null list is ignored, which leaves both the flag and the old list as they were.
		if (list != null) {
			bGetRelayListSuc = true;
			this.relayListData = list;
		}
	}
	
	public void setGetRelaySuc(boolean bGetRelayListSuc) {
		this.bGetRelayListSuc = bGetRelayListSuc;
	}
	
	public AlarmCenterWirelessSiren getWirelessSiren() {
		return siren;
	}
	
	public void setWirelessSiren(AlarmCenterWirelessSiren siren) {
		this.siren = siren;
	}
	

}
