// Stand-in for the leaderboard SDK's sign-in, in memory: logging in with a game user id makes
// or finds that player (a new one gets an id and the nickname "ID" + id) and calls back at once.
package com.ktplay.open;

import java.util.HashMap;
import java.util.Map;

public class KTAccountManager {
	public interface KTGameUserLoginListener {
		void onLoginResult(boolean success, String gameUserId, KTUser user, KTError error);
	}

	private static final Map<String, KTUser> players = new HashMap<String, KTUser>();
	private static int nextUserId = 10001;
	private static KTUser current;

	public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
		KTUser user = players.get(gameUserId);
		if (user == null) {
			String userId = String.valueOf(nextUserId++);
			user = new KTUser(userId, "ID" + userId, 0, 0);
			players.put(gameUserId, user);
		}
		current = user;
		listener.onLoginResult(true, gameUserId, user, null);
	}

	public static void setNickname(String nickname) {
		if (current != null) {
			current.nickname = nickname;
		}
	}

	static KTUser currentUser() {
		return current;
	}
}
