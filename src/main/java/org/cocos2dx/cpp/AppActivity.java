/*
 * Connects the native game to Android services, leaderboards, analytics and storage. onCreate
 * hands the activity to PayTool, registers one receiver for battery and connectivity broadcasts,
 * and starts KtPlayerService. The receiver keeps GameTool's static battery and network values
 * current. The static methods read and write one private preferences file that holds the uid,
 * nickname, topMission and an "update" flag. setTopMissionJni sets that flag and starts the
 * service again. The service's leaderboard pages come back through createListInfo and
 * createMyLstInfo, which pass each row to native code.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTLeaderboardPaginator;
import com.ktplay.open.KTUser;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameTool;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Name of the preferences file that every method here uses; the tests open the same file
	 * through this constant.
	 */
	public static final String XMLFILE = "xmnyj";
	/**
	 * Leaderboard id; KtPlayerServiceTest reports scores under it.
	 */
	public static final String RANKNAME = "topMission";
	/**
	 * Takes one top-list row per call; createListInfo calls it once for each user in a page.
	 */
	static native void nativeAddRankInfo(int rank, String nikename, long score);
	static native void nativeAddMyRankInfo(int rank, String nikename, long score);

	/**
	 * Handles both actions registered in onCreate; any intent that is not a battery change is
	 * treated as a connectivity change.
	 */
	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Both extras default to 100, so an intent without them gives a level of 1.0.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Stored as a fraction: level 40 of scale 100 gives 0.4.
				GameTool.m_batteryLevel = (float) level / scale;
			} else {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// A null active network or an unconnected one gives 0, otherwise 1.
				GameTool.mNetLevel = info != null && info.isConnected() ? 1 : 0;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppActivityTest checks that PayTool.act is this activity after launch.
		PayTool.setAppActivity(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Battery changes are a sticky broadcast, so the current level reaches the receiver as
		// soon as it is registered.
		registerReceiver(mStateReceiver, filter);
		// Starts the leaderboard sync on every create.
		startService(new Intent(this, KtPlayerService.class));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver still registered when the activity
		// dies is reported as leaked.
		unregisterReceiver(mStateReceiver);
		super.onDestroy();
	}

	/**
	 * Goes through Cocos2dxHelper's activity, so callers need the activity to be created first.
	 * getUID takes any Context instead.
	 */
	private static SharedPreferences prefs() {
		return Cocos2dxHelper.getActivity().getSharedPreferences(XMLFILE, MODE_PRIVATE);
	}

	/** The game user id for the leaderboard login, made on the first call and kept. */
	public static String getUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(XMLFILE, MODE_PRIVATE);
		// The empty default means no id exists yet. A random UUID is made once and committed, so
		// every later call returns the same id.
		String uid = prefs.getString("uid", "");
		if (uid.length() == 0) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	/**
	 * Returns "" until a nickname is saved.
	 */
	public static String getNikeNameJni() {
		return prefs().getString("nikename", "");
	}

	public static void changenikename(String name) {
		// The nickname is kept locally and also set on the KTPlay account.
		prefs().edit().putString("nikename", name).commit();
		KTAccountManager.setNickname(name);
	}

	/** Hands the rows to the game and returns the player's own rank. */
	public static int createListInfo(KTLeaderboardPaginator leaderboard) {
		for (KTUser user : leaderboard.getUsers()) {
			// Rows go to native code in page order, with rank, nickname and score unchanged.
			nativeAddRankInfo(user.getRank(), user.getNickname(), user.getScore());
		}
		return leaderboard.getMyRank();
	}

	/** Hands the rows around the player to the game. */
	public static void createMyLstInfo(KTLeaderboardPaginator leaderboard) {
		for (KTUser user : leaderboard.getUsers()) {
			nativeAddMyRankInfo(user.getRank(), user.getNickname(), user.getScore());
		}
	}

	public static void payJni(int money, int source) {
		// Money and source are passed to analytics unchanged.
		UMGameAgent.pay(money, source);
	}

	public static void eventJni(String eventId, String key, String value) {
		// Each event carries exactly one key/value pair in a fresh map.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		UMGameAgent.onEvent(Cocos2dxHelper.getActivity(), eventId, map);
	}

	/** The game's best mission rose: keep it for KtPlayerService to upload. */
	public static void setTopMissionJni(int topMission) {
		// The score and update=true are written in one commit. The flag marks the score as not yet
		// uploaded, and KtPlayerServiceTest sees it cleared after a sync.
		prefs().edit().putInt("topMission", topMission).putBoolean("update", true).commit();
		Context context = Cocos2dxHelper.getActivity();
		// If the service is already running, Android delivers one more start command to it.
		context.startService(new Intent(context, KtPlayerService.class));
	}
}
