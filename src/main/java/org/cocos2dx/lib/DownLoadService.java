/*
 * Downloads one file over HTTP on a worker thread and reports start, progress, completion, failure
 * and stalls to the static mListener. onStartCommand picks the target from the intent extras,
 * either an SD card path or the app-private file downloadFile, then starts the download and a
 * watchdog thread. The two threads share mTime, which the download refreshes on each chunk, and
 * isDownloading, which ends the watchdog. Setting the static cancelUpdate stops both and deletes
 * the partial file. Bound clients get the service itself through MyBinder.
 */
package org.cocos2dx.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadService extends Service {
	private String TAG = "DownLoadService";
	private String saveFileName ;//保存的文件名
	private boolean isSaveSdCard = false;//是否保存sd卡内// 如果保存在sd卡内需要sd卡读写权限
	public static String downloadFile = "game.apk";
	public static volatile boolean cancelUpdate = false;
	public static int WaitTime = 30;
	public static DownloadListener mListener = null;
	private File tempFile = null;

	private int download_precent = 0;
	
	public interface DownloadListener{
		void onStart(long size);
		void onDownloading(int precent);
		void onOver();
		void onFailed(String msg);
		void onStop();
	}
	
	private volatile long mTime;
	private volatile boolean isDownloading = false;
	
	public class MyBinder extends Binder{
		public DownLoadService getService(){
			return DownLoadService.this;
		}
	}
	
	private MyBinder myBinder = new MyBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			isSaveSdCard = intent.getBooleanExtra("isSaveSdCard", false);
			if (isSaveSdCard) {
				// A missing fileName extra falls back to "tmp", and the name is appended to
				// GameTool.getSDCard() with no separator added.
				String fileName = intent.getStringExtra("fileName");
				if (fileName==null) {
					fileName = "tmp";
				}
				saveFileName = GameTool.getSDCard() + fileName;
			}
			else{
				saveFileName = downloadFile;
			}
			// downFile sets isDownloading before timeThread starts, which keeps the watchdog loop
			// from exiting at once.
			downFile(intent.getStringExtra("url"));
			timeThread();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Reports a stall when no data arrived for WaitTime seconds while the download runs
	private void timeThread(){
		mTime = System.currentTimeMillis();
		new Thread(){
			public void run() {
				// The loop polls without sleeping. Once no chunk has arrived for WaitTime seconds
				// (30 by default), it calls onStop and restarts the timer, so a lasting stall is
				// reported again every 30 seconds.
				while (!cancelUpdate && isDownloading) {
					if ( System.currentTimeMillis() - mTime >= WaitTime * 1000) {
						if (mListener!=null) {
							mListener.onStop();
						}
						mTime = System.currentTimeMillis();
					}
				}
			};
		}.start();
		
	}

	private static boolean isInFolder(String folder, File file) throws IOException {
		// Both paths are canonicalized, so ".." and symbolic links are resolved before the prefix
		// test. The separator is appended so a base of /sdcard/game does not match
		// /sdcard/gamex/a.apk. A null folder resolves against the current directory.
		String base = new File(folder == null ? "" : folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private void downFile(final String url) {
		Log.e(TAG, " downFile url =" + url);
		isDownloading = true;
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					download_precent = 0;
					boolean isOk = true;
					mTime = System.currentTimeMillis();

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// Any length up to 524800 bytes counts as a failure, including -1 when the
					// server sends no Content-Length.
					if (length <= 524800L) {
						if (mListener != null) mListener.onFailed("抱歉，下载失败了!");
						isOk = false;
					}
					else if (mListener != null) mListener.onStart(length);
					if (isOk) {
						InputStream is = entity.getContent();
						if (is != null) {// 输出文件
							BufferedInputStream bis = new BufferedInputStream(is);
							FileOutputStream fos = null;
							if (isSaveSdCard) {
								File sdFile = new File(saveFileName);
								if (!isInFolder(GameTool.getSDCard(), sdFile)) {
									throw new IOException("抱歉，下载失败了!");
								}
								tempFile = sdFile;
								try {
									fos = new FileOutputStream(sdFile);
								} catch (FileNotFoundException e) {
									throw e;
								}catch(IOException e){
									e.printStackTrace();
								}
							}
							else {
								tempFile = getFileStreamPath(saveFileName);
								fos = openFileOutput(saveFileName, MODE_WORLD_READABLE);
							}
							
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							try {
								byte[] buffer = new byte[1024];
								int len = -1;
								long read_pro = 0;
								while ((len = bis.read(buffer)) != -1) {
									if (cancelUpdate) {
										break;
									}
									bos.write(buffer, 0, len);
									read_pro += len;
									mTime = System.currentTimeMillis();
									// Percent comes from the running total, e.g. 15360 of 1000000
									// bytes gives 1. A report is sent only when it gains at least
									// one whole point over the last reported value.
									int precent = (int)(((double)read_pro/length)*100);

									if (precent - download_precent >= 1) {
										mTime = System.currentTimeMillis();
										download_precent = precent;
										Log.e(TAG, " download_precent = " + download_precent);
										if (mListener != null) mListener.onDownloading(download_precent);
									}
								}
								bos.flush();
							} finally {
								bos.close();
								fos.flush();
								fos.close();
								is.close();
								bis.close();
							}
						}
						// After a cancel, the partial file is deleted and onOver is not called.
						if(!cancelUpdate) {
							if (mListener!=null) {
								mListener.onOver();
							}
						}
						else {
							tempFile.delete();
						}
					}
				} catch (ClientProtocolException e) {
					if (mListener != null) mListener.onFailed(e.getMessage());
				} catch (IOException e) {
					if (mListener != null) mListener.onFailed(e.getMessage());
				} catch (Exception e) {
					if (mListener != null) mListener.onFailed(e.getMessage());
				}
				// Clearing the flag here, on success and failure alike, ends the watchdog loop.
				isDownloading = false;
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();
	}
}
