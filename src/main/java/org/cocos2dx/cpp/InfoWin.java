/*
 * Builds and immediately shows a cancelable, centered info dialog with the app name, the version
 * from GameTool.getVersionNameJni() and fixed Chinese text. Constructing it is enough, since the
 * constructor ends in show().
 */
package org.cocos2dx.cpp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanmezo.xmnyj.R;

import org.cocos2dx.lib.GameTool;

public class InfoWin extends Dialog{
	public String TAG = this.getClass().getSimpleName();
	public Context mContext;
	TextView mTitle;
	Button mBtnOk;
	TextView mInfo;
	public InfoWin(Context context){
		super(context, R.style.MyStyleAlertDialog);
		this.setContentView(R.layout.infodlg);
		this.setCancelable(true);
		mContext = context;
		// The version is fetched from GameTool again each time the dialog is constructed.
		String msg = "游戏名称:"+mContext.getString(R.string.app_name)+
				"\n应用类型：休闲游戏"+
				"\n版本号："+ GameTool.getVersionNameJni() +
				"\n公司名称：示例网络"+
				"\n客服电话/客服QQ：10000000"+
				"\n免责声明：本游戏版权归北京示例网络科技有限公司（公司名称）所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，炫彩公司（中国电信）对此不承担任何法律责任。";
		TextView mlbMsg = (TextView) findViewById(R.id.msg);
		mlbMsg.setText(msg);
		
		Window dWindow = this.getWindow();
		WindowManager.LayoutParams lp = dWindow.getAttributes();
		dWindow.setGravity(Gravity.CENTER);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int x  = wm.getDefaultDisplay().getWidth();
		// Width is 80% of the display width, e.g. a 720 px screen gives 576 px; a y of -100 moves
		// the centered window 100 px up.
		lp.width = (int) (x * 0.8);
		lp.y = -100;
		dWindow.setAttributes(lp);
		findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InfoWin.this.dismiss();
			}
		} );
		show();
	}
}
