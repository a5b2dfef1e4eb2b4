/*
 * Application object holding state shared by the whole process: a UserBean for the logged-in user,
 * the app's display name and version name read at startup, one lazily created HttpUtils that every
 * screen's requests go through, and the list of open activities that BaseActivity keeps up to date
 * so exit() can finish them all.
 */
package com.pelvera.xiangli;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.pelvera.xiangli.bean.UserBean;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	public UserBean userBean;
	public static String mVersionName;
	public static String mAppName;
	private static HttpUtils httpUtils;
	// 打开的界面，退出时逐个关闭
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		userBean = new UserBean();
		mAppName = getString(R.string.app_name);
		try {
			// If the lookup throws, the error is only printed and mVersionName stays null.
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	// 关闭所有界面
	public void exit() {
		// Walks a copy so that removeActivity, called from BaseActivity.onDestroy, cannot change
		// the list while it is being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
