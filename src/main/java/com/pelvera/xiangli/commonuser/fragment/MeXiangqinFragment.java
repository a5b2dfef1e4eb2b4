/*
 * Builds the me tab: it inflates the layout, lets xUtils fill the @ViewInject fields from that
 * view, and sends clicks on the four images to SettingActivity, ReportActivity, Usertrain, or a
 * not-yet-available toast.
 */
package com.pelvera.xiangli.commonuser.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.commonuser.user.Usertrain;
import com.pelvera.xiangli.servicer.me.ReportActivity;
import com.pelvera.xiangli.servicer.me.SettingActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MeXiangqinFragment extends BaseFragment implements
		android.view.View.OnClickListener {
	@ViewInject(R.id.iv_me_fragment)
	private ImageView ivme;
	@ViewInject(R.id.baogao)
	private ImageButton baogao;
	@ViewInject(R.id.peixun)
	private ImageButton peixun;
	@ViewInject(R.id.techan)
	private ImageButton techan;

	@Override
	protected View initView() {
		View view = View.inflate(activity, R.layout.fragment_mexiangqin, null);
		// Injection must run before the listeners below are set, because until then the annotated
		// fields are null.
		ViewUtils.inject(this, view);
		ivme.setOnClickListener(this);
		baogao.setOnClickListener(this);
		peixun.setOnClickListener(this);
		techan.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// This fragment is the listener for every button, so the clicked view's id picks the
		// action, and ids outside the four cases do nothing.
		switch (v.getId()) {
		case R.id.iv_me_fragment: // 点击头像进入设置
			startActivity(new Intent(activity, SettingActivity.class));
			break;

		case R.id.baogao: // 举报
			startActivity(new Intent(activity, ReportActivity.class));
			break;
			
		case R.id.techan: // 特产功能未开通
			Toast.makeText(activity, "此功能暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.peixun:
			startActivity(new Intent(activity, Usertrain.class));
			break;
		}
	}

}
