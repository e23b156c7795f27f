/*
 * Shows a device's history log in a list that loads pages of twelve entries as the user scrolls.
 * onCreate reads the devName extra and requests entries 1 to 12 with an XML command.
 * onSendCmdAnswer parses each reply, adds it to logList, records the device's total count and time
 * flag, and passes the result through the handler to onHandleMessage. onHandleMessage then redraws
 * the list or just ends the loading state. Each load-more request starts right after the entries
 * already held, and pull-to-refresh is turned off.
 */
package com.melnevik.cyriria;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.HistoryRecordAdapter;
import com.cyriria.data.HistoryLog;
import com.cyriria.data.HistoryRecord;
import com.cyriria.widgets.MyListView;
import com.cyriria.xmlparser.XmlParserHistoryLog;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements MyListView.OnLoadListener,MyListView.OnRefreshListener,View.OnClickListener{
	ImageView imv_backtolast = null;
	MyListView lv_history = null;
	HistoryRecordAdapter adapter = null;
	
	List<HistoryRecord> recordList = new LinkedList<HistoryRecord>();
	/**
	 * Holds every page received so far; its size sets the next start index.
	 */
	List<HistoryLog> logList = new LinkedList<HistoryLog>();
	private static final int PAGE_SIZE = 12;
	private String mdeviceName = null;
	/**
	 * Total entry count reported by the device; paging stops once logList holds this many.
	 */
	private int sumCount = 0;
	private boolean isLocalTime = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_layout);	
		((MyAppContext) getApplication()).setCurrentActivity(this);
		
		imv_backtolast = (ImageView)findViewById(R.id.backtolast);
		lv_history = (MyListView)findViewById(R.id.lv_history);
		
		adapter = new HistoryRecordAdapter(this);
		lv_history.setAdapter(adapter);
		lv_history.setOnLoadListener(this);
		lv_history.setRefreshEnable(false);// refresh is not supported.
		lv_history.setPageSize(PAGE_SIZE);
		this.setShowFailOrWaiting(false, false);
		
		imv_backtolast.setOnClickListener(this);
		mdeviceName = getIntent().getExtras().getString("devName");
		Log.i("historyactivity", mdeviceName);
		if (mdeviceName != null) {
			MyAppContext.getInstance().getGUIDFromDevName(mdeviceName);
			// Start indexes begin at 1.
			getHistoryFromDev( 1 /*start index*/, PAGE_SIZE);
			}
	}
	
	/**
	 * Asks for the inclusive range start to start+pageSize-1, so start 1 gives 1 to 12. A negative
	 * send result ends loading right away and reports zero results.
	 */
	private void getHistoryFromDev(int start, int pageSize){
		int result = sendXmlCmd(ConstantValue.E_tsv_getLog, ConstantValue.E_tsv_getLog, 
				XmlParserHistoryLog.buildAskHistory(start, start+pageSize-1));
		
		if(result < 0){
			lv_history.setResultSize(0);
			lv_history.onLoadComplete();
		}
	}
	
	/**
	 * The adapter is given the whole accumulated list each time. With sumCount 20, the first page
	 * (12 entries) keeps paging on, and the second (20 entries) reports zero results, which ends
	 * it.
	 */
	private void showDataFromDevice(){
		adapter.setDataEx(logList, mdeviceName, isLocalTime);
		adapter.notifyDataSetChanged();
		
		//reached the bottom of list.
		if(sumCount <= logList.size()){
			lv_history.setResultSize(0);
		}
		
		lv_history.onLoadComplete();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onRefresh() {
		lv_history.onRefreshComplete();
	}

	@Override
	public void onLoad() {
		// When the node reports that the whole history is loaded, a toast is shown and loading
		// stops without a request.
		if(appcontext.getCurrentNode().getAlarmCenterParam().isLoadAllHistoryList()==true){
			Log.i("historyactivity", "historyactivity load all");
			MyAppContext.makeToast(R.string.toast_all_data_load);
			lv_history.setResultSize(0);
			lv_history.onLoadComplete();
			return ;
		}
		// With 12 entries held, the next request covers 13 to 24.
		int start = logList.size()+1;
		getHistoryFromDev(start/*start index*/, PAGE_SIZE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			finish();
			break;
		}
	}
	@Override
	public void onSendCmdAnswer(int result, String guid, String answer, short cmdId, short cmdIndex) {
		
		// what is set to the command id, so replies to other commands pass through and are ignored
		// by onHandleMessage.
		Message msg = new Message();
		msg.what = cmdId;
		msg.arg1 = result;
		// A failed or empty reply skips parsing, and arg1 keeps the failure code.
		if( result !=0 || answer == null){
			 handler.sendMessage(msg);
			 return;
		}
		if(cmdId == ConstantValue.E_tsv_getLog){
			
			XmlParserHistoryLog parser = new XmlParserHistoryLog();
			ByteArrayInputStream in = new ByteArrayInputStream(answer.getBytes());
			try{
				List<HistoryLog> infos = parser.getLogList(in);
				// sumCount and isLocalTime are updated even when no entries come back.
				sumCount = parser.getSumCount();
				isLocalTime = parser.getIsLocal();
				if(infos == null ){
				}else{
					logList.addAll(infos);
				}
			}catch(Exception e){
				e.printStackTrace();
				// A parse error sets arg1 to -1, so the list only ends loading and is not redrawn.
				msg.arg1  =  -1;
			}
		}
		handler.sendMessage(msg);
	}
	@Override
	public void onHandleMessage(Message msg) {
		if(msg.what == ConstantValue.E_tsv_getLog){
			// Only result 0 redraws the list; any other result just ends the loading state.
			if(msg.arg1 == 0){
				showDataFromDevice();
				}else{
				lv_history.onLoadComplete();
			}
		}
	}

	
	
}
