/*
 * Tests GameTool's static helpers with Robolectric after launching AppActivity. The areas covered
 * are app version and signature, device model and ids, external-storage paths built from GAMEPAth,
 * and the SMS, URL and call intents. It also covers the quick save, the running-task check and
 * finishing the game.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GameToolTest {
	private AppActivity activity;

	@Before
	public void launch() {
		// Launching makes this activity Cocos2dxHelper's activity, as AppActivityTest checks.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void deviceAndAppFactsComeFromTheDevice() {
		assertEquals(1, GameTool.getVersionCodeJni());
		assertEquals("1.0", GameTool.getVersionNameJni());

		// The package's signatures are replaced with two entries. The expected result is their
		// character strings joined in order: "0a0b" plus "0c".
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {new Signature("0a0b"), new Signature("0c")};
		assertEquals("0a0b0c", GameTool.getSignInfo());

		ShadowBuild.setModel("X9");
		// The permission is granted before the subscriber and device ids are read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setDeviceId("860000000000001");
		assertEquals("X9", GameTool.getDeviceModel());
		assertEquals("460001234567890", GameTool.getIMSI());
		assertEquals("860000000000001", GameTool.getDeviceId());
	}

	@Test
	public void sdCardPathsFollowTheGamePath() {
		String sd = Environment.getExternalStorageDirectory() + File.separator;
		// With an empty GAMEPAth, getSDCard returns "" and a named folder sits directly under
		// external storage.
		GameTool.GAMEPAth = "";
		assertEquals("", GameTool.getSDCard());
		assertEquals(sd + "save" + File.separator, GameTool.getSdCardDirJni("save"));
		GameTool.GAMEPAth = "xmnyj";
		// With GAMEPAth set, paths nest under that folder and end with the separator. An empty
		// name gives the game folder itself.
		assertEquals(sd + "xmnyj" + File.separator, GameTool.getSDCardDir());
		assertEquals(sd + "xmnyj" + File.separator, GameTool.getSdCardDirJni(""));
		assertEquals(sd + "xmnyj" + File.separator + "save" + File.separator, GameTool.getSdCardDirJni("save"));
		assertEquals(File.separator, GameTool.getFileSeparator());
		// GAMEPAth is static, so it is reset for the other tests.
		GameTool.GAMEPAth = "";
	}

	@Test
	public void smsUrlAndCallStartTheirIntents() {
		// Must return true and start SENDTO with an smsto: URI and an "sms_body" extra.
		assertTrue(GameTool.sendSMSJni("10086", "你好"));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));

		GameTool.openUrlJni("http://localhost/game");
		Intent url = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://localhost/game", url.getDataString());

		GameTool.callTelJni("10000");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10000", call.getDataString());
	}

	@Test
	public void quickSaveStoresIntoGameData() {
		GameTool.quickSaveJni("level", "7");
		// The quick save goes to the "GAMEDATA" preferences file, not to AppActivity's file.
		assertEquals("7", activity.getSharedPreferences("GAMEDATA", Context.MODE_PRIVATE).getString("level", null));
	}

	@Test
	public void runningCheckLooksAtTheTopOrAmongTen() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		// Another app's task comes first and the game's task second.
		for (String name : new String[] {"com.other.top", "com.lanmezo.xmnyj"}) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(name, name + ".Main");
			tasks.add(task);
		}
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		// The two-argument form matches only the top task. With false, the three-argument form
		// also finds the second task, but not an absent package.
		assertTrue(GameTool.isRunning(activity, "com.other.top"));
		assertFalse(GameTool.isRunning(activity, "com.lanmezo.xmnyj"));
		assertTrue(GameTool.isRunning(activity, "com.lanmezo.xmnyj", false));
		assertFalse(GameTool.isRunning(activity, "com.absent", false));
	}

	@Test
	public void appFinishEndsTheGame() {
		GameTool.appfinish();
		// appfinish must finish the launched activity.
		assertTrue(activity.isFinishing());
	}
}
