/*
 * Holds one incoming file transfer, writing its frames in arrival order to a file in
 * Constant.DEVICELIST_FILEPATH named after the sender's file name. Names that are not a single
 * plain path component are refused before any file is opened. When the name is refused or opening
 * fails, the writer stays null, so writeData returns true and stores nothing, and flush and
 * closeFile do nothing. Buffered bytes reach the file only after flush or closeFile.
 */
package com.cyriria.messages;

import android.util.Log;

import com.melnevik.cyriria.Constant;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriteContext {
	private DataOutputStream fileWriter = null;
	/**
	 * Index of the last frame accepted; IMDataReceiver keeps it, and starting at 0 means the first
	 * frame must carry index 1.
	 */
	int nLastReceivedIndex = 0;
	int nCurPosition ;
	long lastWriteTimeMs = 0;
	String fileName,totalFileName,fromUid,toUid;
	int nFileLen; int nType; int nMode;
	
	public FileWriteContext(String fileName,int length,int type, int mode, String fromUid, String toUid){
		this.fileName = fileName;
		this.nFileLen = length;
		this.nType  = type;
		this.nMode  = mode;
		this.fromUid = fromUid;
		this.toUid   = toUid;	
		totalFileName = Constant.DEVICELIST_FILEPATH+fileName;
		lastWriteTimeMs = System.currentTimeMillis();
		try {
			// Checked before opening so a received name such as "../x" or "a/b.jpg" cannot write
			// outside the target directory.
			if (!isPlainFileName(fileName)) {
				throw new IOException("invalid file name: " + fileName);
			}
			fileWriter = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(totalFileName)));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * True only for a non-empty name other than "." and ".." that contains no '/', no '\\', no
	 * platform separator and no NUL character; "photo.jpg" passes, "..\\x" fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Appends the whole array; returns false only when the write throws.
	 */
	public boolean writeData(byte[] data){
		if (fileWriter != null) {
			try {
				fileWriter.write(data);
				Log.i("IMMESSAGE","fileWriter.write size="+data.length);
				lastWriteTimeMs = System.currentTimeMillis();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	public void flush(){
		if (fileWriter == null) {
			return;
		}
		try {
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Closing the DataOutputStream also flushes the buffered bytes first.
	 */
	public void closeFile() {
		if (fileWriter == null) {
			return;
		}
		try {
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

}
