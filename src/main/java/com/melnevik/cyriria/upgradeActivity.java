/*
 * Downloads an APK whose URL and file name come from the starting Intent, shows percent progress,
 * then opens the system installer for it. onCreate starts the work only when both extras are
 * present; a background downloadApkThread writes the file under external storage's "download"
 * folder and reports through MyHandler. The cancel button sets a volatile flag that the download
 * loop checks between chunks and finishes the activity. mSavePath is set by the thread and read by
 * installApk after the finish message.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.tsvalarmnew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class upgradeActivity extends Activity implements View.OnClickListener {
	Activity fContext;
	MyAppContext appContext = null;	
	/**
	 * Message codes sent to MyHandler; DOWNLOAD carries no payload, as the handler reads the
	 * shared progress field.
	 */
	private static final int XMLWRONGFORMAT = 2;
	private static final int APKWRONGPATH = 3;
	private static final int NONEEDUPGRADE = 4;
	private static final int DOWNLOAD = 5;
	private static final int DOWNLOAD_FINISH = 6;
	private static final int CANCEL_DOWNLOAD = 7;	
	private ProgressBar update_progressbar;
	private Button cancel_button;
	private TextView download_process_textview;
	private int progress;
	/**
	 * Written on the UI thread by the cancel button and read by the download thread, hence
	 * volatile.
	 */
	private volatile boolean cancelUpdate = false;
	private String mSavePath;
	
	MyHandler handler = null;
	
	private static class MyHandler extends Handler{
		WeakReference<upgradeActivity> mActivity;
		
		MyHandler(upgradeActivity activity) {
			mActivity = new WeakReference<upgradeActivity>(activity);
		}
		/**
		 * Runs on the thread that created it in onCreate, so progress and toasts are applied
		 * there; CANCEL_DOWNLOAD falls to the default case and does nothing.
		 */
		public void handleMessage(Message msg) {
			upgradeActivity activity = mActivity.get();
	         switch (msg.what) {
	         case DOWNLOAD:
	                activity.update_progressbar.setProgress(activity.progress);             
	                activity.download_process_textview.setText(activity.progress+"%");
	                break;
	             case DOWNLOAD_FINISH:
	                activity.installApk();
	                break;
	             case NONEEDUPGRADE:
	            	Toast.makeText(activity,R.string.soft_update_no,Toast.LENGTH_LONG).show();
	                break;
	             case XMLWRONGFORMAT:
	             case APKWRONGPATH:
	            	Toast.makeText(activity,R.string.fail,Toast.LENGTH_LONG).show();
	                break;
	             default:
	                 break;
	         }
	         super.handleMessage(msg);
		}
	}

	String downloadUrl = null;
	String downloadFileName = null;
	
	private void log(String str){
		Log.i("upgradeActivity", str);
	}	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fContext = this;
		appContext = MyAppContext.getInstance();
		handler = new MyHandler(this);
		((MyAppContext) getApplication()).setCurrentActivity(this);
        //去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_progress_activity_layout);
		
		Intent intent = getIntent();
		if(intent!=null){
			String upgradeFileUrl = intent.getStringExtra("upgradeFileUrl");
			String upgradeFileName = intent.getStringExtra("upgradeFileName");
			// Both extras are required; if either is missing the screen stays open with nothing
			// started.
			if(upgradeFileUrl!=null && upgradeFileName!=null){
				downloadUrl = upgradeFileUrl;
				downloadFileName = upgradeFileName;
				log("downloadUrl:"+downloadUrl+" downloadFileName:"+downloadFileName);
				showDownloadDialog();
			}
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private void showDownloadDialog(){
		
		update_progressbar = (ProgressBar) findViewById(R.id.update_progressbar);
		download_process_textview = (TextView) findViewById(R.id.download_process_textview);
		cancel_button = (Button) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(this);
        downloadApk();
	}
	

	
    @Override  
    public void onClick(View v)  
    {  
        switch(v.getId())  
        {  
        case R.id.cancel_button:  
        	cancelUpdate = true;
            finish();
            break;  
        }  
    }  	
    
	
	
	
	
	
	private void downloadApk(){
		//启动新线程下载软件
		downloadApkThread d = new downloadApkThread();
		d.setSource(downloadUrl, downloadFileName);
		d.start();
	}
	
	
	private class downloadApkThread extends Thread{
		private String durl;
		private String filename;
		public void setSource(String durl,String filename){
			this.durl = durl;
			this.filename = filename;
		}
		/**
		 * Appending the separator makes the prefix test exact, e.g. ".../download2/x.apk" does not
		 * match base ".../download/", and canonical paths resolve "../" so a name like "../x.apk"
		 * is rejected.
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException{
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		public void run(){
			try{
				//判断存储卡是否已挂载
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					//获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					// The filename comes from the Intent, so it is checked before any connection
					// or file is opened.
					if(!isInsideFolder(new File(mSavePath), new File(mSavePath, filename))){
						handler.sendEmptyMessage(APKWRONGPATH);
						return;
					}
					URL url = new URL(durl);
					if( url == null || true == url.equals("")){
						handler.sendEmptyMessage(XMLWRONGFORMAT);
						return;
					}
					//创建连接
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.connect();
					//获取文件大小
					int length = conn.getContentLength();
					//创建输入流
					InputStream is = conn.getInputStream();
					
					File file = new File(mSavePath);
					//判断文件目录是否存在
					if(!file.exists()){
						file.mkdir();
					}
					File apkFile = new File(mSavePath, filename);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					//缓存
					byte buf[] = new byte[1024];
					//写入到文件中
					do{
						int numread = is.read(buf);
						count += Math.max(numread, 0);
						float rate = (float)count / (float)length;
						//更新进度
						progress = (int)(rate * 100);
						handler.sendEmptyMessage(DOWNLOAD);
						// A final DOWNLOAD is sent before DOWNLOAD_FINISH, so the bar shows the
						// last percentage before the installer opens.
						if(numread <= 0){
							//下载完成
							handler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					}while(!cancelUpdate);
					fos.close();
					is.close();
				}
			}catch(MalformedURLException e){
				handler.sendEmptyMessage(APKWRONGPATH);
				e.printStackTrace();
				return;
			}catch(IOException e){
				handler.sendEmptyMessage(APKWRONGPATH);
				e.printStackTrace();
				return;
			}
			// Reached after a cancelled loop, and also after a normal finish if cancel was set
			// meanwhile.
			if(true == cancelUpdate){
				handler.sendEmptyMessage(CANCEL_DOWNLOAD);
			}		
		}
	}
	
	
	
	
	/**
	 * Relies on mSavePath set by the download thread; if the file is missing nothing happens. It
	 * opens the file with ACTION_VIEW and the APK MIME type so the system installer handles it.
	 */
	private void installApk(){
		File apkfile = new File(mSavePath, downloadFileName);
		if(!apkfile.exists()){
			return;
		}
		//通过Intent安装apk文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		fContext.startActivity(i);
	}
}
