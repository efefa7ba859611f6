// Stand-in for the leaderboard SDK's error: the in-memory stand-in gives it when a call fails.
package com.ktplay.open;

public class KTError {
}
