/*
 * Base for fragments that send XML commands to the current node and wait for the answer.
 * sendXmlCmd sends over LAN when lanIpaddr is set and otherwise through MyAppContext.DispatchText,
 * then shows a progress dialog on success. Answers come from clientJNI's listener or from the LAN
 * thread, and both go to onSendCmdAnswer. Messages posted to handler dismiss the dialog before
 * reaching onHandleMessage.
 */
package com.cyriria.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnevik.config.ConstantValue;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyProgressDialog;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public abstract class BaseFragment extends Fragment implements clientJNI.IDispatchTextAnswerListener
{
	Activity fcontext = null;
	MyProgressDialog progressdialog;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler exists only after onCreate, and the dialog's timeout posts to it.
		handler = new MyHandler(this);
	}

	public void setActivity(Activity context)
	{
		this.fcontext = context;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	MyHandler handler = null;

	static class MyHandler extends Handler
	{
		/**
		 * A weak reference, so queued messages do not keep a destroyed fragment alive.
		 */
		WeakReference<BaseFragment> mFragment;

		MyHandler(BaseFragment fragment)
		{
			mFragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			BaseFragment fragment = mFragment.get();
			// the fragment may already have been collected
			if (fragment == null)
				return;
			// Dismissing here means any handled message, including the timeout's 0xff, ends the
			// wait.
			if (fragment.progressdialog != null)
				fragment.progressdialog.dismiss();
			fragment.onHandleMessage(msg);
		}

	}

	public abstract void onHandleMessage(Message msg);

	/**
	 * Called on a background thread for LAN sends. Result 0 means success and -1 means failure.
	 */
	public abstract void onSendCmdAnswer(int result, String guid, String cmdAnswer, short cmdId, short cmdIndex);

	void waitForProcess()
	{
		if (this.getActivity() == null)
		{
			return;
		}
		// After 8000 ms the dialog shows a failure toast and posts 0xff, so onHandleMessage learns
		// of the timeout.
		progressdialog = MyProgressDialog.createProgressDialog(this.getActivity(), false, 8000L, new MyProgressDialog.OnTimeOutListener()
		{
			@Override
			public void onTimeOut(MyProgressDialog dialog)
			{
				if (dialog != null)
				{
					MyAppContext.makeToast(R.string.fail);
					handler.sendEmptyMessage(0xff);
				}
			}
		});
		progressdialog.setMessage("");
		progressdialog.show();
	}

	void dismissProcess()
	{
		// progressdialog stays null until waitForProcess has run with an attached activity.
		progressdialog.dismiss();
	}

	int sendXmlCmd(int cmdId, int cmdIndex, String xmlCommand)
	{
		if (MyAppContext.getInstance().getCurrentNode() == null)
			return -1;
		// A node whose getOnline() is "0" gets an offline toast and -1, and nothing is sent.
		if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0"))
		{
			MyAppContext.makeToast(R.string.offline);
			return -1;
		}

		int result = -1;
		// The LAN path always returns 0, so the dialog is shown and the real outcome arrives later
		// through onSendCmdAnswer.
		if (MyAppContext.lanIpaddr != null)
		{
			result = IPC_DispatchText(MyAppContext.lanIpaddr, cmdId, cmdIndex, xmlCommand);
		}
		else
		{
			result = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(), cmdId, cmdIndex, xmlCommand);
		}
		if (result != 0)
		{
			MyAppContext.makeToast(R.string.fail);
		}
		else
		{
			waitForProcess();// 等待接受回复消息
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Paired with the removal in onDestroyView, so answers reach this fragment only while its
		// view exists.
		clientJNI.addDispatchTextAnswerListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroyView();
	}
	
	@Override
	public void onDispatchTextAnswer(int result, String guid, String cmdAnswer, short cmdId, short cmdIndex)
	{
		onSendCmdAnswer(result, guid, cmdAnswer, cmdId, cmdIndex);
	}

	private int IPC_DispatchText(final String ipaddr, final int cmdId, final int cmdIndex, final String xmlCommand)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int result = -1;
				String cmdAnswer = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT, cmdId, cmdIndex, xmlCommand);
				// A null answer or the literal "fail" gives -1. Any other text gives 0 and is
				// passed on unchanged.
				if (cmdAnswer != null && (!cmdAnswer.equals("fail")))
				{
					result = 0;
				}
				// The GUID is read from the current node when the answer arrives, not when the
				// command was sent.
				onSendCmdAnswer(result, MyAppContext.getInstance().getCurrentNode().getGUID(), cmdAnswer, (short) cmdId, (short) cmdIndex);
			}
		}).start();
		return 0;
	}
}
