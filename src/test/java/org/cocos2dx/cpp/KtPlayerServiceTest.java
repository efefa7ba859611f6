/*
 * Runs KtPlayerService against the KTPlay classes on the test classpath. GameSide replaces
 * AppActivity's two native methods, so leaderboard rows are collected as strings. Each test
 * launches the activity and clears the rows, then calls the game-side static methods. sync() then
 * runs the service with the last queued start intent. The asserts check the preferences, the
 * KTPlay account and the rows the game received.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KtPlayerServiceTest.GameSide.class)
public class KtPlayerServiceTest {
	/** Plays the C++ game's side: keeps each leaderboard row it receives as "rank nickname score". */
	@Implements(AppActivity.class)
	public static class GameSide extends ShadowActivity {
		/**
		 * Static lists shared by every test, cleared in launch.
		 */
		static final List<String> rows = new ArrayList<String>();
		static final List<String> myRows = new ArrayList<String>();

		@Implementation
		protected static void nativeAddRankInfo(int rank, String nikename, long score) {
			rows.add(rank + " " + nikename + " " + score);
		}

		@Implementation
		protected static void nativeAddMyRankInfo(int rank, String nikename, long score) {
			myRows.add(rank + " " + nikename + " " + score);
		}
	}

	private AppActivity activity;
	private SharedPreferences prefs;
	private KTUser loggedIn;

	@Before
	public void launch() {
		// Launching already queues one service start; setTopMissionJni queues another.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		prefs = activity.getSharedPreferences(AppActivity.XMLFILE, Context.MODE_PRIVATE);
		GameSide.rows.clear();
		GameSide.myRows.clear();
	}

	/** Runs KtPlayerService with the intent that the game last started it with, as Android would. */
	private void sync() {
		Intent intent = null;
		// Drains every queued start intent and keeps the last, as Android would deliver the
		// newest.
		for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
			intent = next;
		}
		assertEquals(KtPlayerService.class.getName(), intent.getComponent().getClassName());
		// Calls onStartCommand with flags 0 and startId 1.
		Robolectric.buildService(KtPlayerService.class, intent).create().startCommand(0, 1);
	}

	private KTUser login(String gameUserId) {
		// The result is read right after the call, so this helper relies on the listener being
		// called before loginWithGameUser returns.
		KTAccountManager.loginWithGameUser(gameUserId, new KTAccountManager.KTGameUserLoginListener() {
			@Override
			public void onLoginResult(boolean success, String id, KTUser user, KTError error) {
				loggedIn = user;
			}
		});
		return loggedIn;
	}

	@Test
	public void firstSyncKeepsTheIdAndGivesTheDefaultNickname() {
		sync();
		String ktid = prefs.getString("ktid", "");
		// The id saved as "ktid" must match the service's static mUserId.
		assertEquals(ktid, KtPlayerService.mUserId);
		assertEquals("小王子", AppActivity.getNikeNameJni());
		// Logging in with the same game user id must yield the account the service created.
		KTUser user = login(AppActivity.getUID(activity));
		assertEquals(ktid, user.getUserId());
		assertEquals("小王子", user.getNickname());
	}

	@Test
	public void savedNicknameIsPushedOnTheNextSync() {
		AppActivity.changenikename("阿星");
		sync();
		assertEquals("阿星", login(AppActivity.getUID(activity)).getNickname());
	}

	@Test
	public void newBestMissionIsUploadedAndTheTopListFetched() {
		AppActivity.setTopMissionJni(5000);
		// The flag is set before the sync and must be cleared after it.
		assertTrue(prefs.getBoolean("update", false));
		sync();
		assertFalse(prefs.getBoolean("update", true));
		// Rows read "rank nickname score"; the top list must hold the player's row with 5000.
		assertTrue(GameSide.rows.toString(), GameSide.rows.toString().contains(" 小王子 5000"));
	}

	@Test
	public void ranksPastElevenGetTheRowsAroundThePlayer() {
		// Fourteen other accounts report 1000001 to 1000014. nanoTime keeps their ids unique
		// between runs.
		for (int i = 1; i <= 14; i++) {
			login("other-" + i + "-" + System.nanoTime());
			KTLeaderboard.reportScore(1000000 + i, AppActivity.RANKNAME, new KTLeaderboard.OnReportScoreListener() {
				@Override
				public void onReportScoreResult(boolean success, String id, long score, KTError error) {
				}
			});
		}
		AppActivity.setTopMissionJni(1000000);
		sync();
		// With the player 15th at 1000000, the top list holds exactly ten rows. Rank 1 has 1000014
		// and rank 10 has 1000005.
		assertEquals(10, GameSide.rows.size());
		assertTrue(GameSide.rows.get(0), GameSide.rows.get(0).matches("1 ID\\d+ 1000014"));
		assertTrue(GameSide.rows.get(9), GameSide.rows.get(9).matches("10 ID\\d+ 1000005"));
		// The rows around the player start at rank 14 (1000001), followed by the player at rank
		// 15.
		assertTrue(GameSide.myRows.get(0), GameSide.myRows.get(0).matches("14 ID\\d+ 1000001"));
		assertEquals("15 小王子 1000000", GameSide.myRows.get(1));

		GameSide.rows.clear();
		GameSide.myRows.clear();
		// 2000000 beats every score, so the player is rank 1 and no rows around the player are
		// sent.
		AppActivity.setTopMissionJni(2000000);
		sync();
		assertEquals("1 小王子 2000000", GameSide.rows.get(0));
		assertEquals(Arrays.asList(), GameSide.myRows);
	}

	@Test
	public void noNetworkOrNoIntentLogsNobodyIn() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		sync();
		// A start with a null intent; neither this run nor the offline sync may save a "ktid".
		Robolectric.buildService(KtPlayerService.class).create().get().onStartCommand(null, 0, 1);
		assertFalse(prefs.contains("ktid"));
	}
}
