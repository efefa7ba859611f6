/*
 * Tests PayTool's purchase flow, info dialog, more-games link and nickname check. GameSide
 * replaces nativeSetBuyResult and records "index,result". buy() sets EgamePay's next answer, calls
 * BuyItemJNI and runs the main looper. It then returns the analytics events as "id{sorted
 * values}". The last test also runs SensitivewordFilter directly.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.egame.terminal.paysdk.EgamePay;

import com.lanmezo.xmnyj.R;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayToolTest.GameSide.class)
public class PayToolTest {
	/** Plays the C++ game's side: keeps each buy result it receives. */
	@Implements(PayTool.class)
	public static class GameSide {
		/**
		 * Static list, cleared in launch together with UMGameAgent.events.
		 */
		static final List<String> results = new ArrayList<String>();

		@Implementation
		protected static void nativeSetBuyResult(int payindex, int result) {
			results.add(payindex + "," + result);
		}
	}

	private AppActivity activity;

	@Before
	public void launch() {
		// onCreate hands this activity to PayTool.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		GameSide.results.clear();
		UMGameAgent.events.clear();
	}

	private List<String> buy(int id, int answer) {
		// The answer holds for exactly one pay call; EgamePay falls back to FAILED afterwards.
		EgamePay.answerNext(answer);
		// A price of 600 shows up as money=6.0 in the pay event.
		PayTool.BuyItemJNI(id, 600, "gold");
		// Runs the work PayTool posted to the main thread before the events are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<String>();
		for (UMGameAgent.Event event : UMGameAgent.events) {
			// TreeMap sorts the keys, so strings such as "buyResult{errId=..., result=false}"
			// compare stably.
			events.add(event.id + new TreeMap<String, String>(event.values));
		}
		return events;
	}

	@Test
	public void unpaidBuyReportsPaymentAndFailure() {
		List<String> events = buy(3, EgamePay.FAILED);
		// A failed payment reports pay, the buy event, then buyResult with the SDK's error code.
		assertEquals(Arrays.asList("pay{money=6.0, source=1}", "buySliver{goodId=gold}",
				"buyResult{errId=" + EgamePay.NOT_PAID + ", result=false}"), events);
		// Index 3 is sent as TOOL4, and the game receives result 0.
		assertEquals("TOOL4", EgamePay.lastParams.get("toolsAlias"));
		assertEquals(Arrays.asList("3,0"), GameSide.results);
	}

	@Test
	public void paidAndCancelledBuysEndAsTheyShould() {
		List<String> events = buy(16, EgamePay.PAID);
		assertEquals("TOOL17", EgamePay.lastParams.get("toolsAlias"));
		// A paid buy ends with result=true as its third event, and the game receives 1.
		assertEquals("buyResult{result=true}", events.get(2));
		assertEquals(Arrays.asList("16,1"), GameSide.results);

		UMGameAgent.events.clear();
		GameSide.results.clear();
		events = buy(17, EgamePay.CANCELLED);
		assertEquals("TOOL18", EgamePay.lastParams.get("toolsAlias"));
		// A cancel gives no buyResult event, only the first two, and the game receives 0.
		assertEquals(2, events.size());
		assertEquals(Arrays.asList("17,0"), GameSide.results);
	}

	@Test
	public void goodsIdFollowsTheItemIndex() {
		// Index i mostly gives TOOL(i+1), but indexes 4 and 5 both give TOOL5.
		int[] index = {0, 4, 5, 8, 16, 17};
		String[] goods = {"TOOL1", "TOOL5", "TOOL5", "TOOL8", "TOOL17", "TOOL18"};
		for (int i = 0; i < index.length; i++) {
			PayTool.payindex = index[i];
			assertEquals(goods[i], PayTool.getgoodId());
		}
	}

	@Test
	public void infoDialogNamesTheGameAndVersionAndCloses() {
		// The dialog is shown through the main looper, so the looper is idled before it is looked
		// up.
		PayTool.showInfoMsgJni();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof InfoWin && dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
		assertTrue(text, text.contains("游戏名称:xmnyj") && text.contains("版本号：1.0"));
		// Pressing btn_enter must close the dialog.
		dialog.findViewById(R.id.btn_enter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreGamesOpensThePaySdkPage() {
		PayTool.moveGameJni();
		// moveGameJni passes the launched activity to EgamePay.moreGame.
		assertSame(activity, EgamePay.moreGameAskedBy);
	}

	@Test
	public void nicknameCheckFindsListedWords() {
		// isNameillegal returns 1 for a name with no listed word and 0 for one that contains a
		// listed word.
		assertEquals(1, PayTool.isNameillegal("快乐的小王子"));
		assertEquals(0, PayTool.isNameillegal("我爱赌博"));

		SensitivewordFilter filter = new SensitivewordFilter(activity);
		// The same text gives the shorter listed word with matchType 1 and the longer one with
		// matchType 2.
		assertEquals(new HashSet<String>(Arrays.asList("法轮")), filter.getSensitiveWord("一个法轮功", 1));
		assertEquals(new HashSet<String>(Arrays.asList("法轮功")), filter.getSensitiveWord("一个法轮功", 2));
		// Each listed word in the text is found once.
		assertEquals(new HashSet<String>(Arrays.asList("赌博", "色情", "毒品")),
				filter.getSensitiveWord("赌博、色情和毒品都不行", 2));
	}
}
