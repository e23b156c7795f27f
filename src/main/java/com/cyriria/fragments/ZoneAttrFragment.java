/*
 * Lists the current node's zones in pages and deletes a zone after a confirmed long press.
 * Requests go out through sendXmlCmd, and answers arrive in onSendCmdAnswer, which parses them and
 * posts a message code. onHandleMessage applies each result to areaListData, the list the adapter
 * shows, and stores it on the node's AlarmCenterParam after each successful page. The node's "zone
 * attributes fetched" flag decides whether the first page comes from the cache or from a request.
 */
package com.cyriria.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnevik.config.ConstantValue;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.cyriria.SubDetectorSettingActivity;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.AreaListViewAdapter;
import com.cyriria.widgets.MyListView;
import com.cyriria.widgets.MyNoticeDialog;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.AlarmCenterAreaData;
import com.cyriria.xmlparser.XmlParserAreaList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class ZoneAttrFragment extends BaseFragment implements View.OnClickListener, clientJNI.IDispatchTextAnswerListener,AdapterView.OnItemClickListener,MyListView.OnLoadListener,AdapterView.OnItemLongClickListener,MyNoticeDialog.IOnResultListener {
	MyListView arealist = null;
	/**
	 * The adapter gets this same list object, so addAll and remove followed by
	 * notifyDataSetChanged update the display.
	 */
	List<AlarmCenterAreaData> areaListData = new ArrayList<AlarmCenterAreaData>();
	/**
	 * Last parsed page, written on the answer callback and appended in onHandleMessage.
	 */
	List<AlarmCenterAreaData> loadingData = null;
	AreaListViewAdapter adapter;

	/**
	 * Page ranges are 1-based and inclusive; with 10 rows loaded the next request is 11 to 20.
	 */
	static final int PAGE_SIZE = 10;
	/**
	 * Position of the pending delete, -1 until one is requested; DELETE_OK removes this position.
	 */
	private int mToDelIndex = -1;
	
	private static final int SYNC_DEVLIST_ING = 2;
	private static final int  OPERATION_FAIL = 4;
	private static final int  OPERATION_OK = 5;
	private static final int DELETE_OK = 8;
	
	ImageView imv_backtolast,imv_save;
	LinearLayout zoneattr_layout;
	MyProgressDialog progressdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater _inflater = LayoutInflater.from(getActivity());
		zoneattr_layout = (LinearLayout) _inflater.inflate(R.layout.zone_attribution_layout, null);
		arealist = (MyListView)zoneattr_layout.findViewById(R.id.lv_arealist);
		// Any exception from setRefreshEnable is ignored.
		try {
			arealist.setRefreshEnable(false);
		} catch (Exception e) {
		}
		imv_backtolast = (ImageView) zoneattr_layout.findViewById(R.id.backtolast);
		imv_backtolast.setOnClickListener(this);
		adapter= new AreaListViewAdapter(getActivity());
		adapter.setData(areaListData);
		arealist.setPageSize(PAGE_SIZE);
		arealist.setOnItemClickListener(this);
		arealist.setOnItemLongClickListener(this);
		arealist.setAdapter(adapter);
		arealist.setOnLoadListener(this);
		return zoneattr_layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Redraws rows on every resume.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The cache is used only for the first page. A refresh resets the fetched flag and clears both
	 * the node's list and the local list before requesting.
	 */
	public void getAreaList(int nStart, int nEnd, boolean ignoreLocalData){
		if(MyAppContext.getInstance().getCurrentNode() == null)
			return;
		
		if(ignoreLocalData == false 
				&& MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isGetZoneAttrSuc()
				&& nStart == 1){
			// The fragment now works on the list object held by the node. Later pages are added to
			// that same reference and stored back in onHandleMessage.
			areaListData = MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getAreaList();
			adapter.setData(areaListData);
			adapter.notifyDataSetChanged();
			return;
		}
		if(ignoreLocalData == true){
			MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setGetZoneAttrSuc(false);
			MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getAreaList().clear();
			areaListData.clear();
			adapter.notifyDataSetChanged();
		}
		String strParam = XmlParserAreaList.buildAskArea(nStart, nEnd);
		sendXmlCmd(ConstantValue.E_tsv_getarealist, ConstantValue.E_tsv_getarealist, strParam);
	}
	
	/**
	 * Always returns 0; the outcome arrives as DELETE_OK or OPERATION_FAIL.
	 */
	private int deleteSensor(int index){
		this.mToDelIndex = index;
		int zoneNo = getZoneNumberByIndex(index);
		String strParam = XmlParserAreaList.buildDeleteArea(zoneNo);
		sendXmlCmd(ConstantValue.E_tsv_delSensor, ConstantValue.E_tsv_delSensor, strParam);
		return 0;
	}
	
	private int getZoneNumberByIndex(int index){
		// An index past the end maps to zone 0.
		if(index >= areaListData.size())
			return 0;
		return areaListData.get(index).index;
	}
	
	public void updateZoneAreaList(){
		if(MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isGetZoneAttrSuc()){
			adapter.setData(areaListData);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("ZoneAttrFragment" , "onItemClick");
		// A position equal to the adapter's count lies past the last data row and loads the next
		// page.
		if (position == adapter.getCount()){
			//加载下一页
			int index = areaListData.size() + 1;
			getAreaList(index, index + PAGE_SIZE -1, false);
		}else{
			Intent intent = new Intent(getActivity(),SubDetectorSettingActivity.class);
			// The list position is passed as the detector index.
			intent.putExtra("detectorDataIndex", position);
			startActivity(intent);
		}
	}

	@Override
	public void onLoad() {
		// When the node reports every zone loaded, the load state ends with a result size of 0 and
		// no request.
		if(MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isLoadAllAreaList()){
			MyAppContext.makeToast(R.string.toast_all_data_load);
			arealist.setResultSize(0);
			arealist.onLoadComplete();
		}else{
			int index = areaListData.size() + 1;
			getAreaList(index, index + PAGE_SIZE -1, false);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int index, long id) {
		// Long press on the row past the data does nothing and is not consumed.
		if (index == adapter.getCount()) {
			return false;
		}
		MyNoticeDialog dialog = new MyNoticeDialog(getActivity());
		dialog.setTitle(getString(R.string.title_areyousure));
		dialog.setContent(getString(R.string.content_delete_sensor));
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
			@Override
			public void onOkClicked() {
				deleteSensor(index);
			}
			
			@Override
			public void onCancelClicked() {
				
			}
		});
		dialog.show();
		return true;
	}
	
	/**
	 * Posts a message whose what is the given type; onHandleMessage here only acts on its four
	 * codes.
	 */
	public void notifyZoneListChanged(int type,String guid,int newZoneNum,String newZoneName,int subType){
		Message msg = new Message();
		msg.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("zoneName", newZoneName);
		bundle.putInt("zoneNo", newZoneNum);
		bundle.putString("deviceId", guid);
		bundle.putInt("zoneType", subType);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onOkClicked() {
		// Confirming in this fragment's own dialog refreshes from page 1 and bypasses the cache.
		getAreaList(1, PAGE_SIZE, true);
		
	}
	@Override
	public void onCancelClicked() {
		
	}
	@Override
	public void onSendCmdAnswer(int result, String guid, String cmdAnswer, short cmdId, short cmdIndex) {
		Message msg =null;
		switch (cmdId) {
		case ConstantValue.E_tsv_getarealist:
			// A failed list request posts OPERATION_FAIL with the result code in arg1.
			if(result != 0){
				msg = new Message();
				msg.what = OPERATION_FAIL;
				msg.arg1 = result;
				handler.sendMessage(msg);
				break;
			}
			msg = new Message();
			msg.what = SYNC_DEVLIST_ING;
			XmlParserAreaList parser = new XmlParserAreaList();
			ByteArrayInputStream inputStream = null;
			try {
				inputStream = new ByteArrayInputStream(cmdAnswer.getBytes());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// A parse exception, including a null page, sets arg1 to 1; arg2 is 1 when the
				// parser reports that every zone has been downloaded.
				loadingData = parser.getAreaList(inputStream);
				Log.i("xml", "loadingData.size:" + loadingData.size());
				msg.arg1 = result;
				msg.arg2 = parser.isDownloadAll()?1:0;
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
			break;
		
		}
		// Delete answers use a separate switch; a success posts DELETE_OK.
		switch (cmdId) {
		case ConstantValue.E_tsv_delSensor:
			if (result == 0) {
				handler.sendEmptyMessage(DELETE_OK);
			} else {
				handler.sendEmptyMessage(OPERATION_FAIL);
			}
			break;
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch(msg.what){
		case OPERATION_OK:
			MyAppContext.makeToast(R.string.complete);
			break;
		case OPERATION_FAIL:
			MyAppContext.makeToast(R.string.fail);
			arealist.onLoadComplete();
			break;
		case DELETE_OK:
			areaListData.remove(mToDelIndex);
			adapter.notifyDataSetChanged();
			MyAppContext.makeToast(R.string.complete);
			break;
		case SYNC_DEVLIST_ING:
			// A page is appended and stored only on success; onLoadComplete runs either way to end
			// the load state, and a result size of 1 marks the last page.
			if (msg.arg1 == 0) {
				areaListData.addAll(loadingData);
				adapter.notifyDataSetChanged();
				
				MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setGetZoneAttrSuc(true);
				MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setAreaList(areaListData);
				MyAppContext.makeToast(R.string.complete);
				if (msg.arg2 == 1) { // 已全部下载
					arealist.setResultSize(1);
				}
			}
			arealist.onLoadComplete();
			break;
		}
	}
}
