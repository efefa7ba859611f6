/*
 * Static bridge between native game code and the EgamePay SDK. BuyItemJNI records the item,
 * reports analytics and posts to mHandler, whose handler opens EgamePay with the mapped tool
 * alias. The SDK callbacks end in BuyItemOver or BuyItemCancel, which pass the result for the
 * stored payindex back through nativeSetBuyResult. setAppActivity must run first, since payment,
 * more-games and the info dialog all use act.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PayTool {
	public static String TAG = "PayTool";
	public static int payindex = 0;
	public static int mPirse = 0;
	public static String mName = "";
	public static int gameLevel = 0;
	static  native void nativeSetBuyResult(int payindex, int result);
	
	static void setAppActivity(AppActivity context) {
		act = context;
	}
	
	public static AppActivity act;
	
	public static void BuyItemCancel() {
		nativeSetBuyResult(payindex, 0);
	}
	public static String getgoodId(){
		// Indices below 5 shift up by one, others keep their value, and 16 and 17 are
		// special-cased: 3 gives TOOL4, 7 gives TOOL7, 16 gives TOOL17.
		int id = payindex<5?(payindex + 1):payindex;
		if (payindex == 16) {
			return "TOOL17";
		}
		if (payindex==17) {
			return "TOOL18";
		}
		return "TOOL" + id;
	}
	public static String getUserIDJni(){
		return "";
	}
	public static void BuyItemJNI(int id, int pirse, String name) {
		payindex = id;
		// The price uses integer division by 100, e.g. 600 becomes 6 and 150 becomes 1.
		mPirse = pirse/100;
		AppActivity.payJni(mPirse, 1);
		mName = name;
		AppActivity.eventJni("buySliver", "goodId", name);
		// The payment call is posted to mHandler, so EgamePay.pay runs on the handler's thread and
		// not on the native caller's.
		mHandler.sendEmptyMessage(0);
	}
	
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsAlias", getgoodId());
			payParams.put("priority", "sms");
			EgamePay.pay(act, payParams, new EgamePayListener() {
				
				@Override
				public void paySuccess(Map<String, String> params) {
					BuyItemOver(true, 1);
				}
				
				@Override
				public void payFailed(Map<String, String> params, int errorInt) {
					BuyItemOver(false, errorInt);
				}
				
				@Override
				public void payCancel(Map<String, String> params) {
					BuyItemCancel();
				}
			});
		}
	};
	
	public static void moveGameJni(){
		EgamePay.moreGame(act);
	}
	public static void CloseGameJNI(){}
	
	public static Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			new InfoWin(act);
		}
	};
	
	public static void showInfoMsgJni(){
		mMsgHandler.sendEmptyMessage(0);
	}
	
	public static int isNameillegal(String name) {
		int bRet = 1;
		SensitivewordFilter filter = new SensitivewordFilter(act);//敏感词处理类
		Set<String> set = filter.getSensitiveWord(name, 2);//获取所有的敏感词
		// Returns 1 when the filter finds no sensitive word in the name and 0 when it finds any.
		if (set.size()>0) {
			bRet = 0;
		}
		return bRet;
	}
	
	public static int isayxJni(){return 1;}
	public static int kGameJni(){
		return gameLevel;
	}
	
	private static String getSerial() {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			int j = random.nextInt(10);
			sb.append(j);
		}
		return sb.toString();
	}

	public static void BuyItemOver(boolean result, int id) {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("result", String.valueOf(result));
		if (!result) {
			map.put("errId", String.valueOf(id));
		}
		UMGameAgent.onEvent(Cocos2dxHelper.getActivity(), "buyResult", map);
		// Native code receives 1 for success and 0 for failure, the same value BuyItemCancel sends
		// for a cancel.
		nativeSetBuyResult(payindex, result ? 1 : 0);
	}
}
