/*
 * Background service that, on each start command with a network, logs the game user into KTPlay
 * and refreshes leaderboard data through AppActivity. The chain is login, then an optional score
 * report when the "update" preference is set, then the top-ten fetch, then a fetch around the
 * player's own rank. Each step starts the next from its listener callback. Preferences in
 * AppActivity.XMLFILE hold the KTPlay user id and the pending score, and the static mUserId
 * mirrors the stored id.
 */
package org.cocos2dx.cpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTLeaderboardPaginator;
import com.ktplay.open.KTUser;

public class KtPlayerService extends Service{

	private String TAG = "KtPlayerService";
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or no active network skips the login entirely.
		if (intent==null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (!isNetworkConnected(this)) {
			return super.onStartCommand(intent, flags, startId);
		}
		final SharedPreferences prefs = this.getSharedPreferences(AppActivity.XMLFILE,   
				Context.MODE_PRIVATE);
		mUserId = prefs.getString("ktid","");
		
		KTAccountManager.loginWithGameUser(AppActivity.getUID(this), 
				new KTAccountManager.KTGameUserLoginListener() {
					
					@Override
					public void onLoginResult(boolean success, String gameUserId, KTUser user,
							KTError error) {
						if (success){
							// The KTPlay id is stored only the first time; later logins keep the
							// saved value and do not set mUserId here.
							if (prefs.getString("ktid","").length() == 0) {
								prefs.edit().putString("ktid", user.getUserId() + "").commit();
								mUserId = user.getUserId();
							}
							String nikename = AppActivity.getNikeNameJni();
							// A non-empty native nickname that differs from the KTPlay one is
							// applied; otherwise a KTPlay nickname starting with "ID" is replaced
							// with a fixed name.
							if (nikename.length()!=0&&!user.getNickname().equals(nikename)) {
								AppActivity.changenikename(nikename);
							}
							else if (user.getNickname().startsWith("ID")) {
								AppActivity.changenikename("小王子");
							}
							// A pending score is reported first, with mission 10 used when none is
							// stored, and updateMyScore then calls getRankInfo itself.
							if (prefs.getBoolean("update", false)) {
								int topMission = prefs.getInt("topMission", 10);
								updateMyScore(topMission);
							}
							else {
								getRankInfo();
							}
						}
					}
				});
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static String mUserId;
	
	public void getMyRankInfo( int myRankList ){
		// Only ranks above 11 fetch a second page: three entries starting at myRankList - 2, e.g.
		// rank 20 asks for 3 entries from 18.
		if (myRankList>11) {
			KTLeaderboard.globalLeaderboard(AppActivity.RANKNAME, myRankList - 2,
					3,
					new KTLeaderboard.OnGetLeaderboardListener() {
						
						@Override
						public void onGetLeaderboardResult(boolean success,
								String leaderboardId,
								KTLeaderboardPaginator leaderboard,
								KTError error) {
							if (success&&leaderboard.getUsers().size() > 0) {
								AppActivity.createMyLstInfo(leaderboard);
							}
							
						}
					});
		}
	}
	
	public void updateMyScore(int topMission){
		//上传数据
		KTLeaderboard.reportScore(topMission, 
				AppActivity.RANKNAME, 
				new KTLeaderboard.OnReportScoreListener() {
					
					@Override
					public void onReportScoreResult(boolean success,
							String leaderboardId, long score, KTError error) {
						if (success) {
							SharedPreferences prefs = getSharedPreferences(AppActivity.XMLFILE,   
									MODE_PRIVATE);
							// The flag is cleared only on success, so a failed report stays
							// pending for the next start, but the ranking refresh runs either way.
							prefs.edit().putBoolean("update", false).commit();
						}
						getRankInfo();
					}
				});
	}
	
	public void getRankInfo(){
		KTLeaderboard.globalLeaderboard(AppActivity.RANKNAME, 
				0, 
				10, 
				new KTLeaderboard.OnGetLeaderboardListener() {

					@Override
					public void onGetLeaderboardResult(boolean success,
							String leaderboardId,
							KTLeaderboardPaginator leaderboard,
							KTError error) {
						if (success&&leaderboard.getUsers().size() > 0) {
							// createListInfo fills the top-ten list, and its return value is
							// passed on as the player's rank for the follow-up fetch.
							int myRankList =AppActivity.createListInfo(leaderboard);
							getMyRankInfo(myRankList);
						}
						
					}
				});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public  boolean isNetworkConnected(Context context) {   
		// Returns false for a null context or when there is no active network.
		if (context != null) {   
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context   
                    .getSystemService(Context.CONNECTIVITY_SERVICE);   
            NetworkInfo mNetworkInfo = mConnectivityManager   
                    .getActiveNetworkInfo();   
            if (mNetworkInfo != null) {   
                return mNetworkInfo.isAvailable();   
            }   
        }   
        return false;   
	}
}
