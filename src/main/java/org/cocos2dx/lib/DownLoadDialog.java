/*
 * Wraps a non-cancelable download progress dialog that is 70% of the screen wide. startDownload
 * sets the title and text, resets progress to zero and shows the dialog. Later progress, message
 * and error updates are posted to mHandler as messages 0, 2 and 1, so they reach the views on the
 * handler's thread. An error hides the bar and shows the OK button, which is then the user's only
 * way to close the dialog.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmezo.xmnyj.R;

public class DownLoadDialog {
	public String TAG = this.getClass().getSimpleName();
	Dialog dlg = null;
	TextView mtitle;// 标题
	ProgressBar mBar;
	TextView mMsg;
	TextView mBarShow;
	Button mBtnOk;
	private Context mContext;

	public DownLoadDialog(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		dlg = new Dialog(mContext, R.style.MyStyleAlertDialog);
		dlg.setContentView(R.layout.downloaddlg);
		dlg.setCancelable(false);
		mtitle = (TextView) dlg.findViewById(R.id.title);
		mBar = (ProgressBar) dlg.findViewById(R.id.pro);
		mMsg = (TextView) dlg.findViewById(R.id.msg);
		mBarShow = (TextView) dlg.findViewById(R.id.proshow);
		mBtnOk = (Button) dlg.findViewById(R.id.btn_enter);
		Window dWindow = dlg.getWindow();
		WindowManager.LayoutParams lp = dWindow.getAttributes();
		dWindow.setGravity(Gravity.CENTER);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int x  = wm.getDefaultDisplay().getWidth();
		lp.width = (int) (x * 0.7);
		dWindow.setAttributes(lp);
	}

	public void setProgress(int pro) {
		// Besides posting the value, this switches the layout back to progress mode by hiding the
		// OK button and showing the bar and percentage label, directly on the caller's thread.
		mBtnOk.setVisibility(View.GONE);
		mBar.setVisibility(View.VISIBLE);
		mBarShow.setVisibility(View.VISIBLE);
		Message msg = new Message();
		msg.what = 0;
		Bundle b = new Bundle();
		b.putInt("pro", pro);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public void setDownLoadTitle(CharSequence title) {
		mtitle.setText(title);
	}

	public void setDownloadFileName(CharSequence mName) {
		mMsg.setText(mName);
	}
	
	public void setMsg(String val){
		Message msg = new Message();
		msg.what = 2;
		Bundle b = new Bundle();
		b.putString("msg", val);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public void startDownload(String title, String msg, String Url) {
		// Progress is reset first, so a reused dialog starts from 0% with the OK button hidden.
		setProgress(0);
		setDownLoadTitle(title);
		setDownloadFileName(msg);
		dlg.show();
	}

	public void setErrMsg(String errmsg) {
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("msg", errmsg);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	public void show(){
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

	/**
	 * The handler is bound to the looper of the thread that builds this object, so construction
	 * needs a thread with a looper, normally the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int val = msg.getData().getInt("pro");
				mBarShow.setText(val + "%");
				mBar.setProgress(val);
				break;
			case 1:
				mMsg.setText(msg.getData().getString("msg"));
				Log.e(TAG, msg.getData().getString("msg"));
				mBar.setVisibility(View.GONE);
				mBarShow.setVisibility(View.GONE);
				mBtnOk.setVisibility(View.VISIBLE);
				// The dismiss listener is attached only when an error switches the dialog to its
				// OK-button state.
				mBtnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				break;
			case 2:
				mMsg.setText(msg.getData().getString("msg"));
				break;
			default:
				break;
			}
		}
	};
}
