/*
 * Static helpers that reach the running activity through Cocos2dxHelper.getActivity() to read
 * package version, signatures and telephony identifiers, build external-storage paths from
 * GAMEPAth, launch URL, SMS and call intents, and store strings in the GAMEDATA preferences. The
 * APK download path runs through startDownLoadApk, which shows a DownLoadDialog and installs a
 * DownLoadService.mListener that drives it. It then starts and binds the service through the
 * shared conn and blocks in a looper until the dialog is dismissed. On success, onOver hands the
 * file to install. Nothing here writes m_batteryLevel or mNetLevel; they are only read back.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class GameTool
{
	public static boolean mIsOnlineGame	= false;	
	public static String TAG			= "GameTool"; 
	/**
	 * When GAMEPAth is empty, getSDCardDir and getSDCard return "", while getSdCardDirJni falls
	 * back to the path argument alone.
	 */
	public static String GAMEPAth		= "";
	
	/**
	 * Read as a fraction: getBatteryLevelJni multiplies by 100 and truncates, so 0.457 becomes 45.
	 */
	public static float m_batteryLevel	= 1.0f;
	public static int mNetLevel	= 1;
	
	public static void appfinish()
	{
		Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxHelper.getActivity();
		act.exitGame();
	}
	
	public static int getVersionCodeJni()
	{
		// Returned unchanged if the package lookup throws NameNotFoundException.
		int verCode = 1;
		PackageManager manager = Cocos2dxHelper.getActivity().getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0);
			verCode = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return verCode;
	}
	
	public static String getVersionNameJni()
	{
		// Default returned if the package lookup fails.
		String verName = "1.0";
		PackageManager manager = Cocos2dxHelper.getActivity().getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0);
			verName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return verName;
	}
	
	public static String getSDCardDir()
	{
		if(GAMEPAth.length() == 0)
			return "";
			
	    return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator;	
	}
	
	/**
	 * With GAMEPAth "g" and path "s" this gives <external>/g/s/; with GAMEPAth empty it gives
	 * <external>/s/; with path empty it gives <external>/g/.
	 */
	public static String getSdCardDirJni(String path)
	{
		if(GAMEPAth.length() == 0)
		{
		    return Environment.getExternalStorageDirectory() + File.separator + path + File.separator;	
		}
		else if(path.length() == 0)
		{
		    return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator;	
		}
		else
			return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator + path+ File.separator;	
	}
	
	/**
	 * Yields the same string as getSDCardDir.
	 */
	public static String getSDCard()
	{
		if(GAMEPAth.length() == 0)
			return "";

	    return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator;
	}
	
    public static String getFileSeparator()
    {
        return File.separator;
    }
  

    
    static public int startDownLoadApkJni(String title, String msg, String url)
    {
    	boolean bRet = startDownLoadApk(Cocos2dxHelper.getActivity(), title, msg, url);
    	// Reached only after startDownLoadApk's looper ends, and that method always returns true,
    	// so this yields 1.
    	return bRet ? 1 : 0;
    }
    
    // Runs its own message loop on the calling thread until the download dialog is dismissed, which also unbinds the service
    static public boolean startDownLoadApk(final Context context, final String title, final String msg, final String url)
    {
    	// Gives this thread the Looper that Looper.loop() at the end runs and onDismiss quits;
    	// prepare throws if the thread already owns one.
    	Looper.prepare();
    	final DownLoadDialog mDlg = new DownLoadDialog(context);
    	mDlg.dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
    	{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Releases the binding before quitting the loop, which lets startDownLoadApk
				// return.
				context.unbindService(conn);
				Looper.myLooper().quit();
			}
    	});
    	// Captured so onStart can show the name together with the file size.
    	final String downloadAppName = msg;
    	mDlg.startDownload(title, msg, url);
   		// A single static listener, so each call replaces it and only the latest dialog receives
   		// progress.
   		DownLoadService.mListener = new DownLoadService.DownloadListener()
    	{
			@Override
			public void onStop()
			{
				// Stops the service but leaves the dialog open, showing the network-interruption
				// text.
				Intent intent = new Intent();
				intent.setClass(context, DownLoadService.class);
				context.stopService(intent);
				mDlg.setErrMsg("由于网络原因安装过程被中断，请您检查网络连接是否顺畅，修复后可以继续安装。");
			}
			
			@Override
			public void onStart(long filesize)
			{
				// Bytes to megabytes rounded up to two places: 5,000,000 / 1,048,576 = 4.768…
				// becomes 4.77.
				BigDecimal file = new BigDecimal(filesize);
				BigDecimal megabyte = new BigDecimal(1024 * 1024);
				float returnValue = file.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
				mDlg.setMsg(downloadAppName + "(" + returnValue + "MB)");
			}
			
			@Override
			public void onOver()
			{
				// Dismissing fires onDismiss, which unbinds and ends the loop; the installer is
				// then launched.
				mDlg.dismiss();
				install(context);
			}
			
			@Override
			public void onFailed(String msg)
			{
				Intent intent = new Intent();
				intent.setClass(context, DownLoadService.class);
				context.stopService(intent);
				mDlg.setErrMsg("下载失败：" + msg);
			}
			
			@Override
			public void onDownloading(int precent)
			{
				mDlg.setProgress(precent);
			}
    		
    	};
        Intent intent = new Intent();
        intent.setClass(context, DownLoadService.class);
        intent.putExtra("url", url);
        context.startService(intent);
        // The service is both started and bound, so the unbind in onDismiss alone does not stop
        // it; only the stopService calls in onStop and onFailed do.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		// Blocks here until onDismiss quits the looper.
		Looper.loop();
    	return true;
    }
    
    static void install(Context context)
    {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK is expected in the app's internal files directory under
		// DownLoadService.downloadFile.
		File apkFile = new File(context.getFilesDir() + File.separator + DownLoadService.downloadFile);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
    }
    
    /**
     * Shared by every download call; onServiceConnected fetches the service from the binder but
     * discards it.
     */
    private static ServiceConnection conn = new ServiceConnection()
    {
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			DownLoadService.MyBinder binder = (DownLoadService.MyBinder) service;
			binder.getService();
		}
    };
    
	    
    public static boolean sendSMSJni(String phoneNum, String sms)
    {
    	boolean bRet = false;
    	try
    	{
    		String smsUri = "smsto:" + phoneNum;
	    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri));
	    	sendIntent.putExtra("sms_body", sms);
	    	Cocos2dxHelper.getActivity().startActivity(sendIntent);
	    	// Set only if startActivity did not throw; for example, a missing SMS handler's
	    	// exception is swallowed and false is returned.
	    	bRet = true;
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return bRet;
    }
    
    
	public static String getIMSI()
	{
		TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);  
		String imsi = tm.getSubscriberId();
		return imsi;
	}
	
	public static String getDeviceId()
	{
		TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);  
		String imei = tm.getDeviceId();
		return imei;
	}
	
	public static String getDeviceModel()
	{
		return android.os.Build.MODEL; 
	}
	
	public static int getBatteryLevelJni()
	{
		// Percentage derived from m_batteryLevel.
		return (int) (m_batteryLevel * 100);
	}
	
	public static int getNetLevelJni()
	{
		return mNetLevel;
	}
    public static void openUrlJni(String url)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	Cocos2dxHelper.getActivity().startActivity(i);
    }
    
    public static void callTelJni(String num)
    {
    	// ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it the
    	// SecurityException reaches the caller.
    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
    	Cocos2dxHelper.getActivity().startActivity(intent);
    }
    
	public static void quickSaveJni(String key, String value)
    {
    	SharedPreferences mySharedPreferences= Cocos2dxHelper.getActivity().getSharedPreferences("GAMEDATA", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = mySharedPreferences.edit();
    	editor.putString(key, value);
    	// commit writes synchronously before returning, unlike apply.
    	editor.commit();
    }

	public static boolean isRunning(Context ctx,final String packageName){
		return isRunning(ctx,packageName,true);
	}
	
	public static boolean isRunning(Context ctx, final String packageName, boolean onlyTop){
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			if (onlyTop){
				// Compares only the front task's top activity.
				return manager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(packageName);
			}else{
				// Scans up to ten recent tasks and returns true on the first matching top
				// activity.
				List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(10);
				for (ActivityManager.RunningTaskInfo rapi : list) {
					if (rapi.topActivity.getPackageName().equals(packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
   
    public static String getSignInfo()
    {
    	StringBuilder builder = new StringBuilder();
    	try
    	{
        	PackageInfo packageInfo = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), PackageManager.GET_SIGNATURES); 
        	// Concatenates the character form of every signature; the result is empty if the
        	// package lookup fails.
        	for(Signature signature : packageInfo.signatures)
        	{ 
        		builder.append(signature.toCharsString()); 
        	} 
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	return builder.toString();
    } 
}
