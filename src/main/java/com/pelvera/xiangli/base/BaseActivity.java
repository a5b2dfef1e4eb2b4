/*
 * Base screen that adds itself to the application's open-activity list on creation and removes
 * itself on destruction, so exit() reaches the screens that are still alive.
 */
package com.pelvera.xiangli.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvera.xiangli.utils.DataWareHourse;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataWareHourse.getApplication(this).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		DataWareHourse.getApplication(this).removeActivity(this);
		super.onDestroy();
	}
}
