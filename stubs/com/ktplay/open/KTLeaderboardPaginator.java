// Stand-in for the leaderboard SDK's page of rows: the rows asked for and the logged-in
// player's own rank (0 when the player has no score on the board).
package com.ktplay.open;

import java.util.List;

public class KTLeaderboardPaginator {
	private final List<KTUser> users;
	private final int myRank;

	KTLeaderboardPaginator(List<KTUser> users, int myRank) {
		this.users = users;
		this.myRank = myRank;
	}

	public List<KTUser> getUsers() {
		return users;
	}

	public int getMyRank() {
		return myRank;
	}
}
