// Stand-in for the leaderboard SDK's player; a leaderboard row also carries its rank and score.
package com.ktplay.open;

public class KTUser {
	private final String userId;
	String nickname;
	private final int rank;
	private final long score;

	KTUser(String userId, String nickname, int rank, long score) {
		this.userId = userId;
		this.nickname = nickname;
		this.rank = rank;
		this.score = score;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public int getRank() {
		return rank;
	}

	public long getScore() {
		return score;
	}
}
