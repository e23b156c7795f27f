/*
 * Sends outgoing messages through the native client. Text goes out in one call on the caller's
 * thread. Files become FileReadContext entries that processUpload queues for one background thread
 * started in the constructor. That thread moves queued entries into onGoingFileList, calls
 * sendDataToServer once per upload per pass, sleeps 50 ms after a zero result and after each pass,
 * and waits on sendThread when nothing is queued. Uploads leave the list when they finish, on a
 * non-busy error, or on a server error other than 61702. Busy errors and 61702 set mDelayTime, a
 * one-time pause the loop takes before its next send.
 */
package com.cyriria.messages;

import android.util.Log;

import com.melnevik.cyriria.MyAppContext;

import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class IMDataSender implements FileReadContext.IFileUploadListener,clientJNI.IIMDataSendListener{

	private IIMMessageSendListener listener  = null ;
	private List<FileReadContext> onGoingFileList = null;	
	/**
	 * Handoff queue with its own lock, so callers never need the onGoingFileList lock while the
	 * loop is busy.
	 */
	private List<FileReadContext> waitToAdd ;
	private Thread sendThread = null;
	private boolean isNeedRun = true;
	/**
	 * One-time pause in milliseconds, taken by the send loop before its next send and then reset
	 * to 0.
	 */
	private int mDelayTime = 0;
	public interface IIMMessageSendListener{
		void onFileSendFinish(int nType,int nMode,String szFromUserId, String szToGroupName,String szFileName);
		void onExceptionGenerated(int nType,int nMode,int nIndex,int nErrorCode,String szToGroupName,String szFileName);
	}

	private static IMDataSender mInstance;
	public static IMDataSender getInstance(){
		if(mInstance== null){
			mInstance = new IMDataSender();
		}
		return mInstance;
	}
	public IMDataSender(){
		onGoingFileList = new ArrayList<FileReadContext>();	
		waitToAdd = new ArrayList<FileReadContext>();
		clientJNI.addIIMDataSendListener(this);
		sendThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(isNeedRun){
					synchronized (waitToAdd) {
						if (waitToAdd.size() != 0) {
							// Locks are taken waitToAdd first, then onGoingFileList.
							synchronized (onGoingFileList) {
								onGoingFileList.addAll(waitToAdd);
							}
							waitToAdd.clear();
						}
					}

					if (onGoingFileList.size() > 0) {
						Log.i("IMMESSAGE", "onGoingFileList.size()="
								+ onGoingFileList.size());
						// iterate a copy: finished or failed uploads remove themselves from the list
						for (FileReadContext context : new ArrayList<FileReadContext>(onGoingFileList)) {
							if (mDelayTime > 0){
								try {
									Thread.sleep(mDelayTime);
									mDelayTime = 0;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							int nSendSize = context.sendDataToServer();
							// 0 covers a failed send, a finished upload and a zero-length file;
							// the short sleep keeps the loop from spinning on them. A -1 result
							// gets no sleep.
							if (nSendSize == 0) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// With no uploads the thread blocks until processUpload or
						// stopDataSenderProcess calls notify on sendThread; one that came since the
						// check above is not waited for, or its notify would be lost.
						try {
							Log.i("IMMESSAGE", "NO FILE SEND-->thread wait");
							synchronized (sendThread) {
								if (waitToAdd.isEmpty() && isNeedRun) {
									sendThread.wait();
								}
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		sendThread.start();
	}
	
	
	public void processUpload(String path,int type,int mode,String fromUid,String toUid) {
		Log.i("IMMESSAGE", "processUpload ");
		// For text, path carries the message itself; it goes out as one frame with index 1, offset
		// 0 and the name "text", and the result of the send is not checked.
		if (type == 1) {
			String szFileName = "text";
			byte[] bData = path.getBytes();
			clientJNI.TSV_C_SendDataToServer(MyAppContext.getInstance().hLoginId, type, mode,
					szFileName, 1, bData.length, bData.length, fromUid, toUid, bData, 0);
		}else{
			// The file is opened and measured on the caller's thread before the upload is queued.
			FileReadContext context  = new FileReadContext(path,type,mode,fromUid,toUid);
			context.setFileUploadListener(this);
			synchronized (waitToAdd) {
				waitToAdd.add(context);
			}
			synchronized (sendThread) {
				Log.i("IMMESSAGE", "processUpload Notify thread");
				sendThread.notify();
			}
		}
	}
	/**
	 * The loop exits only after finishing its current pass; open uploads are not closed here.
	 */
	public synchronized void stopDataSenderProcess(){
		isNeedRun = false;
		synchronized (sendThread) {
			sendThread.notify();
		}
	}
	public void setIMessageSendListener(IIMMessageSendListener listener) {
			this.listener = listener;
	}


	@Override
	public void onFileUploadFinish(FileReadContext context) {
		Log.i("IMMESSAGE", "onFileUpload   Finish !");
		if (listener != null) {
			listener.onFileSendFinish(context.nType,context.nMode,
					context.fromUid, context.toUid, context.fileName);
		}
		synchronized (onGoingFileList) {
			onGoingFileList.remove(context);
		}
	}
	@Override
	public void onFileSendException(FileReadContext context) {
		Log.i("IMMESSAGE", "onFileSend   Exception!nErrorCode="+context.nErrorCode);
		// A busy upload stays in the list and the loop pauses 2000 ms; any other error is reported
		// and the upload is dropped.
		if (context.nErrorCode == FileReadContext.EXP_NETWORK_BUSY){
			mDelayTime = 2000;
		}else{
			if (listener != null) {
				listener.onExceptionGenerated(context.nType,context.nMode, context.nIndex, context.nErrorCode, context.toUid, context.fileName);
			}
			synchronized (onGoingFileList) {
				onGoingFileList.remove(context);
			}
		}
	}



	@Override
	public void onExceptionReceived(int nType, int nMode, int nCurPosition, int nErrCode,String szToGroupName, String szFileName) {
		Log.i("IMMESSAGE", "onFileSend   Exception!nErrorCode="+nErrCode+" nCurPosition="+nCurPosition);
		synchronized (onGoingFileList) {
		for (FileReadContext context : onGoingFileList){
			if (context.fileName.equals(szFileName) && context.toUid.equals(szToGroupName)) {
				if (nErrCode == 61702) {
					// resume from the position reported by the server
					if (context.GetFilePointer() < nCurPosition) {
						return;
					} else {
						context.SetFilePointer(nCurPosition);
						mDelayTime = 5000;
					}
				} else {
					synchronized (onGoingFileList) {
						onGoingFileList.remove(context);
					}
				}
				break;
			}
		}
		}
		if (listener != null){
			listener.onExceptionGenerated(nType,nMode, nCurPosition, nErrCode, szToGroupName, szFileName);
		}
	}

	

	

}
