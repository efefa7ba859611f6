// Stand-in for the pay SDK (billing is not rebuilt): every payment answers unpaid unless a
// test's own call to answerNext has told it to answer paid or cancelled, for one payment.
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {
	public static final int FAILED = 0;
	public static final int PAID = 1;
	public static final int CANCELLED = 2;
	/** The code that an unpaid payment fails with. */
	public static final int NOT_PAID = -1;

	private static int nextAnswer = FAILED;
	public static Map<String, String> lastParams;
	public static Activity moreGameAskedBy;

	public static void answerNext(int answer) {
		nextAnswer = answer;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		lastParams = params;
		int answer = nextAnswer;
		nextAnswer = FAILED;
		if (answer == PAID) {
			listener.paySuccess(params);
		} else if (answer == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, NOT_PAID);
		}
	}

	public static void moreGame(Activity activity) {
		moreGameAskedBy = activity;
	}
}
