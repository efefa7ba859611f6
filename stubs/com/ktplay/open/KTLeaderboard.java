// Stand-in for the leaderboard SDK's boards, in memory: each board keeps the last score that
// each logged-in player reported, and lists the players by score, high first.
package com.ktplay.open;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KTLeaderboard {
	public interface OnReportScoreListener {
		void onReportScoreResult(boolean success, String leaderboardId, long score, KTError error);
	}

	public interface OnGetLeaderboardListener {
		void onGetLeaderboardResult(boolean success, String leaderboardId,
				KTLeaderboardPaginator leaderboard, KTError error);
	}

	private static final Map<String, Map<KTUser, Long>> boards = new HashMap<String, Map<KTUser, Long>>();

	private static Map<KTUser, Long> board(String leaderboardId) {
		Map<KTUser, Long> board = boards.get(leaderboardId);
		if (board == null) {
			board = new LinkedHashMap<KTUser, Long>();
			boards.put(leaderboardId, board);
		}
		return board;
	}

	/**
	 * The listener is called before this method returns, while KTPlay's own reportScore sends the
	 * score over the network and answers later.
	 */
	public static void reportScore(long score, String leaderboardId, OnReportScoreListener listener) {
		KTUser player = KTAccountManager.currentUser();
		if (player == null) {
			listener.onReportScoreResult(false, leaderboardId, score, new KTError());
			return;
		}
		board(leaderboardId).put(player, score);
		listener.onReportScoreResult(true, leaderboardId, score, null);
	}

	/** Rows from the 0-based position start, at most count of them, each with its 1-based rank. */
	public static void globalLeaderboard(String leaderboardId, int start, int count,
			OnGetLeaderboardListener listener) {
		List<Map.Entry<KTUser, Long>> ranked = new ArrayList<Map.Entry<KTUser, Long>>(board(leaderboardId).entrySet());
		Collections.sort(ranked, new Comparator<Map.Entry<KTUser, Long>>() {
			@Override
			public int compare(Map.Entry<KTUser, Long> a, Map.Entry<KTUser, Long> b) {
				return b.getValue().compareTo(a.getValue());
			}
		});
		List<KTUser> rows = new ArrayList<KTUser>();
		int myRank = 0;
		for (int i = 0; i < ranked.size(); i++) {
			KTUser player = ranked.get(i).getKey();
			if (player == KTAccountManager.currentUser()) {
				myRank = i + 1;
			}
			if (i >= start && i < start + count) {
				rows.add(new KTUser(player.getUserId(), player.getNickname(), i + 1, ranked.get(i).getValue()));
			}
		}
		listener.onGetLeaderboardResult(true, leaderboardId, new KTLeaderboardPaginator(rows, myRank), null);
	}
}
