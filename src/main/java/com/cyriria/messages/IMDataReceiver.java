/*
 * Receives data pushed by the native client callback. Type 1 is a text message, decoded as UTF-8
 * and passed to each registered listener. Every other type is a file frame, matched to a
 * FileWriteContext by name, sender, receiver, total length and mode. A frame at position 0 may
 * start a new transfer; later frames only join an existing one and must carry the index one past
 * the last accepted. When position plus frame length reaches the file length, the file is flushed,
 * closed and dropped, and listeners are told by type: 2 image, 3 audio, anything else other.
 */
package com.cyriria.messages;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class IMDataReceiver implements clientJNI.IIMDataReceiveListener{
	private List<IIMMessageGenerated> mMessageListeners = new ArrayList<IIMMessageGenerated>();
	
	private List<FileWriteContext> onGoingFileList = null;	
	private static IMDataReceiver mInstance;
	public static IMDataReceiver getInstance(){
		if(mInstance== null){
			mInstance = new IMDataReceiver();
		}
		return mInstance;
	}
	/**
	 * Registers itself with clientJNI, so every instance created, not only the one from
	 * getInstance, receives callbacks.
	 */
	public IMDataReceiver(){
		clientJNI.addIMDataListener(this);
		mMessageListeners = new ArrayList<IMDataReceiver.IIMMessageGenerated>();	
		onGoingFileList = new ArrayList<FileWriteContext>();	
	}
	/**
	 * Returns the first transfer matching name, sender, receiver, length and mode (type is not
	 * compared); with no match it creates and stores a new one only when isCreateNew is set,
	 * otherwise it returns null.
	 */
	private FileWriteContext getFileContext(String fileName,int fileLength, int type, int mode, String fromUid, String toUid,boolean isCreateNew){
		if (onGoingFileList.size() == 0) {
			if (isCreateNew) {
				FileWriteContext context = new FileWriteContext(fileName,fileLength,type,mode,fromUid,toUid);
				onGoingFileList.add(context);
				return context;
			}
		} else {
			for (FileWriteContext context : onGoingFileList) {
				if (context.fileName.equals(fileName)
						&& context.fromUid.equals(fromUid) && context.toUid.equals(toUid)
						&& context.nFileLen == fileLength && context.nMode == mode){
					return context; 
				}
			}
			// no matching transfer yet, start a new one
			if (isCreateNew) {
				FileWriteContext context = new FileWriteContext(fileName,fileLength,type,mode,fromUid,toUid);
				onGoingFileList.add(context);
				return context;
			}
		}
		return null;
	}
	@Override
	public void onIMdataReceived(int Type, int mode, int nIndex, int nFileLen,
			int nCurPosition, int nDataLength, String strFileName,
			String szFromUserId, String szToGroupName, byte[] binDataPos) {
		Log.i("imreceiver","onIMdataReceived,Type:"+Type+"fileName "+strFileName+" mode:"+mode
				+" postion:"+nCurPosition);
		if (Type != 1) {
			FileWriteContext context = null;
			// Only a position-0 frame may open a transfer, so a mid-file frame with no matching
			// transfer is ignored.
			if (nCurPosition == 0) {
				context = getFileContext(strFileName, nFileLen, Type, mode,
						szFromUserId, szToGroupName, true);
			} else {
				context = getFileContext(strFileName, nFileLen, Type, mode,
						szFromUserId, szToGroupName, false);
			}

			if (context != null) {
				// Example: with last index 2, only index 3 is written; a repeated 2 or a jump to 4
				// is logged and dropped, so frames are appended strictly in order.
				if (context.nLastReceivedIndex + 1 != nIndex) {
					Log.i("imreceiver","-------------Index error----------------nIndex="+nIndex+"lastIndex="+context.nLastReceivedIndex);
				} else {
					context.nLastReceivedIndex++;
					// All of binDataPos is written, whatever nDataLength says.
					context.writeData(binDataPos);
					Log.i("imreceiver","nCurPosition="+nCurPosition+" nDataLen="+nDataLength +" totalFileLen="+nFileLen+" totalFileName "+context.totalFileName);
					// Completion follows the reported position, e.g. a 904-byte frame at 4096 in a
					// 5000-byte file, not the bytes actually written.
					if ((nCurPosition + nDataLength) == nFileLen){
						context.flush();
						context.closeFile();
						onGoingFileList.remove(context);
						Log.i("imreceiver","write file finish!");
						// notify listeners that the file is complete
						synchronized (mMessageListeners) {
						if (mMessageListeners != null && mMessageListeners.size() != 0) {
							// The type recorded when the transfer was created decides which
							// callback fires.
							switch (context.nType) {
							case 2:
								for (IIMMessageGenerated mListener : mMessageListeners) {
									// Listeners receive the bare file name, not the full path.
									mListener.onImageGenerated(szFromUserId,szToGroupName, context.fileName);
								}
								break;
							case 3:
								for (IIMMessageGenerated mListener : mMessageListeners) {
									mListener.onAudioFileGenerated(szFromUserId,szToGroupName,context.fileName);
								}
								break;
							default:
								for (IIMMessageGenerated mListener : mMessageListeners) {
									mListener.onOtherFileGenerated(szFromUserId,szToGroupName, context.fileName);
								}
								break;
							}
						}
						}
					}
				}
			}
		}else{
			synchronized (mMessageListeners) {
			if (mMessageListeners != null && mMessageListeners.size() != 0) {
				for (IIMMessageGenerated mListener : mMessageListeners) {
					String textInfo;
					try {
						
						// Each listener gets its own String decoded from the same bytes.
						textInfo = new String(binDataPos,"utf-8");
						mListener.onTextGenerated(szFromUserId,szToGroupName, textInfo);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
			}
			}
		}
	}
	

	public void addIMessageGenerateListener(IIMMessageGenerated listener) {
			// Guarded by the same lock as the notification loops, so registration cannot
			// interleave with an iteration on another thread.
			synchronized (mMessageListeners) {
				mMessageListeners.add(listener);
			}
	}
	
	public void removeIMessageGenerateListener(IIMMessageGenerated listener) {
		synchronized (mMessageListeners) {
			mMessageListeners.remove(listener);
		}
	}
	
	/**
	 * Callbacks run on the callback thread while holding the listener list's lock; removing a
	 * listener from inside a callback changes the list during its for-each loop and throws
	 * ConcurrentModificationException.
	 */
	public static interface IIMMessageGenerated{
		void onTextGenerated(String szFromUserId, String szToGroupName, String extractedContent);
		void onImageGenerated(String szFromUserId,String szToGroupName,String totalFileName);
		void onAudioFileGenerated(String szFromUserId,String szToGroupName,String totalFileName);
		void onOtherFileGenerated(String szFromUserId,String szToGroupName,String totalFileName);
	}
	


}
