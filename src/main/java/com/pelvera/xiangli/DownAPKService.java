/*
 * Downloads a file from the URL given in the start intent, shows its progress in a notification,
 * and opens the package installer on the result when the download completes. onStartCommand reads
 * the URL, name and directory extras and starts the transfer through xUtils. The callback then
 * drives the notification: onStart creates the manager and builder, onLoading updates the progress
 * bar and percentage, and onSuccess or onFailure closes the notification and stops the service.
 * The builder and manager fields are shared across these callbacks, so onStart must run before the
 * others touch them.
 */
package com.pelvera.xiangli;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pelvera.xiangli.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;

public class DownAPKService extends Service {
	/**
	 * One notification id is used by every notify and cancel call, so each update replaces the
	 * same entry; 1<<16 is 65536.
	 */
	private final int NotificationID = 1<<16;
	private NotificationManager mNotificationManager = null;
	private NotificationCompat.Builder builder;

	/**
	 * Handle returned by the download call, kept so onCancelled can cancel the transfer.
	 */
	private HttpHandler<File> mDownLoadHelper;
	
	private String APK_url = "";
	/**
	 * initAPKDir fills this in onCreate with either the external storage path or the app files
	 * path, each ending in /apk/download/.
	 */
	private String APK_dir = "";
	private String name;
	private String downLoadPath;
	
	@Override
	public IBinder onBind(Intent intent) {
		// This is a started service only; returning null means clients cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.e("onCreate service");
		initAPKDir();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		LogUtil.e("onStartCommand");
		APK_url = intent.getStringExtra("apk_url");
		name = intent.getStringExtra("name");
		downLoadPath = intent.getStringExtra("downLoadPath");
		// The target is a plain concatenation, so downLoadPath must end with a path separator: a
		// directory ending in "apk/" plus "app.apk" gives ".../apk/app.apk".
		String path = downLoadPath+name;
		DownFile(APK_url,path);
		// START_REDELIVER_INTENT makes the system restart the service with the same intent if it
		// is killed before stopping, so the extras are read again.
		return START_REDELIVER_INTENT;
	}

	// 初始化下载apk目录
	private void initAPKDir() {
		// External storage is used only when its state is MEDIA_MOUNTED; otherwise the directory
		// goes under the app's private files dir.
		if (isHasSdcard()) {
			APK_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/download/";
		} else {
			APK_dir = getApplicationContext().getFilesDir().getAbsolutePath()+ "/apk/download/";
		}

		File destDir = new File(APK_dir);
		// mkdirs also creates missing parent folders; its boolean result is not checked.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}
	
	private boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	private void DownFile(String file_url,final String target_name) {
		HttpUtils httpUtils = new HttpUtils();
		// The two true flags are xUtils' auto-resume and auto-rename options for the target file.
		mDownLoadHelper = httpUtils.download(file_url, target_name, true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.e("onStart()");
				// The manager and builder are created here rather than in onCreate, so onLoading,
				// onSuccess and onFailure depend on onStart having run first.
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				builder = new NotificationCompat.Builder(getApplicationContext());
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setTicker("正在下载"+name);
				builder.setContentTitle(name);
				builder.setContentText("正在下载,请稍后...");
				builder.setNumber(0);
				builder.setAutoCancel(true);
				mNotificationManager.notify(NotificationID, builder.build());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				System.out.println("文件下载中");
				// Both long values are narrowed to int because setProgress takes ints.
				int x = Long.valueOf(current).intValue();
				int totalS = Long.valueOf(total).intValue();
				builder.setProgress(totalS, x, false);
				// For example, current 512 and total 1024 shows "50.00%".
				builder.setContentInfo(getPercent(x, totalS));
				mNotificationManager.notify(NotificationID, builder.build());
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtil.e("onSuccess");
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(responseInfo.result.getPath()));
				installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 0 and flags 0 give a PendingIntent that a tap on the notification
				// uses to open the installer for the downloaded file.
				PendingIntent mPendingIntent = PendingIntent.getActivity(DownAPKService.this, 0, installIntent, 0);
				builder.setContentText("下载完成").setContentIntent(mPendingIntent);
				mNotificationManager.notify(NotificationID, builder.build());
				// The service is stopped before the installer starts, and the notification is
				// cancelled right after its completed state is posted, so the install screen opens
				// directly.
				stopSelf();
				startActivity(installIntent);
				mNotificationManager.cancel(NotificationID);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("文件下载失败");
				// No progress is kept here: the notification is removed and the service stops, so
				// retrying needs a new start intent.
				mNotificationManager.cancel(NotificationID);
				Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
				stopSelf();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				System.out.println("文件下载结束，停止下载器");
				mDownLoadHelper.cancel();
			}
		});
	}

	private String getPercent(int x, int total) {
		String result = "";// 接受百分比的值
		double x_double = x * 1.0;
		// The division is done in double, so a zero total raises no ArithmeticException; 1 of 3
		// gives 0.333..., formatted as "33.33%".
		double tempresult = x_double / total;
		// 百分比格式，后面不足2位的用0补齐
		DecimalFormat df1 = new DecimalFormat("0.00%");
		result = df1.format(tempresult);
		return result;
	}
	

	/**
	 * 获取应用程序名称
	 */
	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			// Looks up this app's own package and returns the label the package manager reports
			// for it, cast to String.
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}
}
