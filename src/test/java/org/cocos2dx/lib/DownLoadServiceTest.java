/*
 * Tests DownLoadService against a local HttpServer. A game thread calls
 * GameTool.startDownLoadApkJni. The test waits for that call to bind the service, runs the
 * service's start command, then watches the dialog and the saved file. /small declares 1000 bytes
 * and every other path 600000. /stall and /cancel first send only 10000 bytes and then hold until
 * `released` is counted down; /cancel then sends the rest. tearDown cancels, releases, joins the
 * service's threads and resets its statics.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmezo.xmnyj.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	private HttpServer server;
	/**
	 * One count; every request handler waits on it for up to 30 seconds.
	 */
	private final CountDownLatch released = new CountDownLatch(1);
	private AppActivity activity;
	private ServiceController<DownLoadService> service;
	private Thread game;
	/**
	 * Written by the game thread and read by the test thread; -1 means the call has not returned
	 * yet.
	 */
	private volatile int returned = -1;

	@Before
	public void setUp() throws IOException {
		// Port 0 picks a free port, which is read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				int size = path.equals("/small") ? 1000 : 600000;
				// The full size is declared even when only part of the body is sent first.
				exchange.sendResponseHeaders(200, size);
				OutputStream body = exchange.getResponseBody();
				byte[] part = new byte[path.equals("/stall") || path.equals("/cancel") ? 10000 : size];
				body.write(part);
				body.flush();
				try {
					// Every response stays open here, even a complete one, until released or 30
					// seconds pass.
					released.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (path.equals("/cancel")) {
					// /cancel completes its declared length once released; /stall closes short.
					body.write(new byte[size - part.length]);
				}
				exchange.close();
			}
		});
		server.start();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		service = Robolectric.buildService(DownLoadService.class).create();
		// Makes a bindService to DownLoadService connect to this controller's service, the same
		// instance whose onStartCommand the test calls.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, DownLoadService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() throws InterruptedException {
		// Cancel and release come before joining, so held downloads can end. The statics persist
		// between tests, so they are reset afterwards.
		DownLoadService.cancelUpdate = true;
		released.countDown();
		downloadThreadsEnd();
		server.stop(0);
		DownLoadService.mListener = null;
		DownLoadService.cancelUpdate = false;
		DownLoadService.WaitTime = 30;
	}

	/** Waits for the service's download and watchdog threads; true when all of them ended. */
	private static boolean downloadThreadsEnd() throws InterruptedException {
		boolean ended = true;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Service threads are recognised as instances of DownLoadService's nested classes by
			// the "$" name prefix.
			if (thread.getClass().getName().startsWith(DownLoadService.class.getName() + "$")) {
				// Each thread gets up to 10 seconds; one still alive makes the result false.
				thread.join(10000);
				ended &= !thread.isAlive();
			}
		}
		return ended;
	}

	/** Starts the download from a thread of the game's, then runs the service as Android would. */
	private Dialog download(final String path) throws InterruptedException {
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		game = new Thread() {
			@Override
			public void run() {
				returned = GameTool.startDownLoadApkJni("更新", "新版本", url);
			}
		};
		game.start();
		// Polls for up to 10 seconds until the game's bind is registered.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty(); Thread.sleep(10)) {
		}
		// Delivers queued main-thread work, such as the connection callback and the dialog, before
		// the started services are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedService();
		// Skips other started services, such as KtPlayerService from launch.
		while (!intent.getComponent().getClassName().equals(DownLoadService.class.getName())) {
			intent = shadowOf(activity).getNextStartedService();
		}
		service.get().onStartCommand(intent, 0, 1);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Waits up to 10 seconds for the text and visibility; with "" it waits only for visibility,
	 * since every string contains "".
	 */
	private static void waitFor(View view, String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (((TextView) view).getText().toString().contains(text) && view.getVisibility() == View.VISIBLE) {
				return;
			}
		}
		throw new AssertionError("no '" + text + "' in " + ((TextView) view).getText());
	}

	/** The player presses OK, a click that the dialog's own thread handles. */
	private void pressOkAndReturn(Dialog dialog) throws InterruptedException {
		final View ok = dialog.findViewById(R.id.btn_enter);
		waitFor(ok, "");
		// The click is posted to the view rather than performed on the test thread.
		ok.post(new Runnable() {
			@Override
			public void run() {
				ok.performClick();
			}
		});
		// After OK, the game's blocking call must return 1.
		game.join(10000);
		assertEquals(1, returned);
	}

	@Test
	public void fileIsSavedWithProgressAndTheInstallerOpens() throws InterruptedException {
		Dialog dialog = download("/game");
		game.join(10000);
		assertEquals(1, returned);
		// All 600000 bytes end up in game.apk in the app's files directory.
		assertEquals(600000, new File(activity.getFilesDir(), "game.apk").length());
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pro)).getProgress());
		Intent install = null;
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			install = shadowOf(activity).getNextStartedActivity();
		}
		// The installer is opened with the APK MIME type, and the service must be unbound by then.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
		assertTrue("a download thread is still running", downloadThreadsEnd());
	}

	@Test
	public void cancelledDownloadRemovesThePartialFileAndShowsNoFailure() throws InterruptedException {
		Dialog dialog = download("/cancel");
		// The first 10000 of 600000 bytes are about 1.7 percent, so the test waits for "1%" while
		// the rest is held back.
		waitFor(dialog.findViewById(R.id.proshow), "1%");
		// Cancels while the server is still holding the body, then lets the server finish.
		DownLoadService.cancelUpdate = true;
		released.countDown();
		assertTrue("a download thread is still running", downloadThreadsEnd());
		assertTrue("the partial file stays", !new File(activity.getFilesDir(), "game.apk").exists());
		assertTrue(!((TextView) dialog.findViewById(R.id.msg)).getText().toString().contains("下载失败"));
		dialog.dismiss();
		game.join(10000);
		assertEquals(1, returned);
	}

	@Test
	public void tooSmallFileShowsTheFailure() throws InterruptedException {
		Dialog dialog = download("/small");
		// The server delivers only 1000 bytes here.
		waitFor(dialog.findViewById(R.id.msg), "抱歉，下载失败了!");
		pressOkAndReturn(dialog);
	}

	@Test
	public void stalledDownloadShowsTheInterruption() throws InterruptedException {
		// A WaitTime of 1 instead of 30 makes the service give up quickly on the held body.
		DownLoadService.WaitTime = 1;
		Dialog dialog = download("/stall");
		waitFor(dialog.findViewById(R.id.msg), "由于网络原因安装过程被中断");
		pressOkAndReturn(dialog);
	}
}
