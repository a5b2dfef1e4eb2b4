/*
 * Training screen: a title bar with a back arrow above a container that holds a TrainFragment,
 * which loads the training web page.
 */
package com.pelvera.xiangli.commonuser.user;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.servicer.fragment.TrainFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 乡亲的培训界面
 */
@ContentView(R.layout.activity_usertrain)
public class Usertrain extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	@ViewInject(R.id.top_title_back)
	private ImageView ivgoback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the content view is set, and ViewUtils.inject sets it from the
		// @ContentView layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Sets the layout and fills the @ViewInject fields, which are null before this call.
		ViewUtils.inject(this);
		tvtitle.setText("培训");
		ivgoback.setVisibility(View.VISIBLE);
		ivgoback.setOnClickListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_usertrain_content, new TrainFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow is the only view given this listener.
		case R.id.top_title_back:
			finish();
			break;
		}
	}
}
