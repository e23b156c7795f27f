/*
 * Reads a local file in frames of up to 2048 bytes and passes each frame to the native client's
 * send call, tracking how many bytes the server has accepted. A sender loop calls sendDataToServer
 * repeatedly. Each call reads a new frame unless the previous send failed, in which case the same
 * buffer goes out again. Success advances nCurPosition, and reaching the file length fires
 * onFileUploadFinish; read errors, a zero length and every third consecutive send failure fire
 * onFileSendException with nErrorCode set first. SetFilePointer rewinds the file, position and
 * frame index under the same object lock that sendDataToServer holds.
 */
package com.cyriria.messages;

import android.util.Log;

import com.melnevik.cyriria.MyAppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import weltaRia.pkg.clientJNI;

public class FileReadContext {
	private RandomAccessFile fileReader = null;
	/**
	 * Taken from File.length at construction; it is 0 for a missing or empty file, which
	 * sendDataToServer reports as a read error.
	 */
	long    nFileLen = 0;
	/**
	 * Counts only bytes the native send accepted, so while a frame awaits resend it lags the
	 * file's own read offset by that frame.
	 */
	int nCurPosition = 0 ;
	int nType = 0;
	/**
	 * Frame counter sent with each frame; readData increments it before the send, so the first
	 * frame goes out as 1.
	 */
	int nIndex = 0;
	static final int EXP_READ_FILE_ERR=-2;
	static final int EXP_NETWORK_BUSY=-3;
	int nErrorCode = -1;
	String fromUid=null,toUid=null,fileName; int nMode = 0;
	
	long lastReadTimeMs = 0;
	/**
	 * Holds the frame being sent and is reused unchanged for a resend, so no new read may touch it
	 * while a resend is pending.
	 */
	byte [] readBuffer = new byte[2048];
	String totalFileName;
	
	private IFileUploadListener listener = null;
	public FileReadContext(String path,int type,int mode,String from,String to){
		nIndex = 0;
		nType  = type;
		nMode  = mode;
		fromUid = from;
		toUid   = to;
		totalFileName = path;
		lastReadTimeMs = System.currentTimeMillis();
		String [] totalNames = path.split("/");
		// The last '/'-separated segment becomes the name sent with each frame, e.g.
		// "/sdcard/pics/b.jpg" gives "b.jpg".
		fileName = totalNames[totalNames.length-1];
		
		File f = new File(totalFileName);
		nFileLen = f.length();
		try {
			fileReader = new RandomAccessFile(totalFileName, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	

	
	/**
	 * Returns the byte count from RandomAccessFile.read: up to 2048, -1 at end of file, or 0 when
	 * there is no reader or the read throws; nIndex rises on every read that does not throw,
	 * including -1.
	 */
	public int readData(byte[] buffer){
		int nReadSize = 0;
		if (fileReader != null){
			try {
				nReadSize  = fileReader.read(buffer);
				nIndex++;
				lastReadTimeMs = System.currentTimeMillis();
				Log.i("IMMESSAGE","readData,curpos="+nCurPosition);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return nReadSize;
	}
	private boolean m_bNeedResendLastFrame = false;
	private int m_nLastFrameSendFailCount = 0;
	private int m_nLastReadSize = 0;
	public int sendDataToServer(){
		
		if (nFileLen == 0){
			nErrorCode = EXP_READ_FILE_ERR;
			if (listener!= null){
				listener.onFileSendException(this);
			}
			return 0;
		}
		if (nCurPosition == nFileLen) return 0;
		// Holding the lock keeps SetFilePointer, called from the server-error callback, from
		// moving the file between the read and the send.
		synchronized (this) {
			
			// after a failed send the last frame is still in readBuffer and is sent again
			if (!m_bNeedResendLastFrame)
			{
				m_nLastReadSize = readData(readBuffer);
				
			}
			if (m_nLastReadSize > 0){	
				// The frame goes out with its length, the total length cast to int and
				// nCurPosition as the offset of the frame's first byte.
				int ret = clientJNI.TSV_C_SendDataToServer(MyAppContext.getInstance().hLoginId
						,nType,
						nMode, fileName,nIndex,m_nLastReadSize,(int)nFileLen,
						fromUid,toUid,readBuffer,nCurPosition);
				
				if (ret == 1){
					
					m_nLastFrameSendFailCount = 0;
					m_bNeedResendLastFrame = false;
					// Example: a 5000-byte file sends 2048, 2048 and 904 bytes, so the position
					// becomes 2048, 4096 and then 5000, which equals nFileLen and finishes the
					// upload.
					nCurPosition+=m_nLastReadSize;
					if (nCurPosition == nFileLen){
						if (listener != null){
							listener.onFileUploadFinish(this);
						}
					}
					
					return m_nLastReadSize;
				}else{
					// The frame stays in readBuffer with the same nIndex and offset, and the next
					// call sends it again without reading.
					m_bNeedResendLastFrame = true;
					m_nLastFrameSendFailCount++;
					// On the third consecutive failure the counter resets and network-busy is
					// reported, but the resend flag stays set, so the same frame is still retried
					// afterwards.
					if (m_nLastFrameSendFailCount == 3){
						m_nLastFrameSendFailCount = 0 ;
						nErrorCode = EXP_NETWORK_BUSY;
						if (listener != null) {
							listener.onFileSendException(this);
						}
					}
					Log.i("IMMESSAGE","TSV_C_SendDataToServer FAIL ret="+ret+" nCurPosition:"+nCurPosition);
					return 0;
				}

			} else {
				// Reached when the read returned 0 or -1, for example because the file is shorter
				// than the length recorded at construction; -1 is returned to the caller as is.
				nErrorCode = EXP_READ_FILE_ERR;
				if (listener!= null){
					listener.onFileSendException(this);
				}
				return m_nLastReadSize;
			}
		}		
	}
	
	public long GetFilePointer() {
		synchronized (this) {
			return nCurPosition;
		}
	}

	public void SetFilePointer(int nPosition) {
		Log.i("IMMESSAGE","--->SetFilePointer:"+nPosition);
		synchronized (this) {
			try {
				fileReader.seek(nPosition);
				nCurPosition = nPosition;
				// The next readData adds one, so resuming at 4096 gives nIndex 2 and the next
				// frame is sent as 3, matching a start at a multiple of 2048.
				nIndex = nCurPosition/2048;
				// Clearing the resend state makes the next call read fresh data from the new
				// offset instead of resending the old frame.
				m_bNeedResendLastFrame = false;
				m_nLastFrameSendFailCount = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	

	public void closeFile() {
		if (fileReader == null) {
			return;
		}
		try {
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setFileUploadListener(IFileUploadListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Both callbacks run on the thread calling sendDataToServer while it holds this context's
	 * lock.
	 */
	public static interface IFileUploadListener{
		public void onFileUploadFinish(FileReadContext context);
		public void onFileSendException(FileReadContext context);
	}
	
}
