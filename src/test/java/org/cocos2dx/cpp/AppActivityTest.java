/*
 * Launches AppActivity through the package's launch intent and checks what onCreate wires up:
 * PayTool's activity, Cocos2dxHelper's activity and the KtPlayerService start. It then sends a
 * battery broadcast and a connectivity broadcast and reads the values GameTool keeps.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameTool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void launchRegistersStartsSyncAndKeepsBatteryAndNetworkCurrent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() runs the activity through create, start and resume, so onCreate's registration
		// and service start have happened.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

		assertSame(activity, PayTool.act);
		assertSame(activity, Cocos2dxHelper.getActivity());
		assertEquals(KtPlayerService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the receiver must store 0.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper; idling runs them before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, GameTool.getBatteryLevelJni());
		assertEquals(0, GameTool.getNetLevelJni());
	}
}
