/*
 * Builds a menu screen of image buttons and sends each tap to another screen or to a short toast.
 * initView inflates the layout, fills the @ViewInject fields through xUtils, and registers this
 * fragment as the one click listener for every button. onClick then picks an action from the
 * tapped view's id. Four buttons and the header image open activities; tongzhi and techan only
 * show a toast.
 */
package com.pelvera.xiangli.servicer.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.servicer.me.FeedBackActivity;
import com.pelvera.xiangli.servicer.me.QuestionnaireActivity;
import com.pelvera.xiangli.servicer.me.ReportActivity;
import com.pelvera.xiangli.servicer.me.RequestActivity;
import com.pelvera.xiangli.servicer.me.SettingActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MeFragment extends BaseFragment implements OnClickListener {

	@ViewInject(R.id.iv_me_fragment)
	private ImageView ivme;
	@ViewInject(R.id.tongzhi)
	private ImageButton tongzhi;
	@ViewInject(R.id.qingshi)
	private ImageButton qingshi;
	@ViewInject(R.id.wenjuan)
	private ImageButton wenjuan;
	@ViewInject(R.id.baogao)
	private ImageButton baogao;
	@ViewInject(R.id.fankui)
	private ImageButton fankui;
	@ViewInject(R.id.techan)
	private ImageButton techan;
	@Override
	protected View initView() {
		View view=View.inflate(activity, R.layout.fragment_me, null);
		// Injection has to come before the setOnClickListener calls below, because the annotated
		// fields stay null until ViewUtils.inject fills them from this view.
		ViewUtils.inject(this,view);
		ivme.setOnClickListener(this);
		tongzhi.setOnClickListener(this);
		qingshi.setOnClickListener(this);
		wenjuan.setOnClickListener(this);
		baogao.setOnClickListener(this);
		fankui.setOnClickListener(this);
		techan.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Every registered view shares this handler, so the view id alone picks the action; an id
		// with no case falls to default and nothing happens.
		switch (v.getId()) {
		case R.id.iv_me_fragment:
			// The header image opens the settings screen.
			startActivity(new Intent(activity,SettingActivity.class));
			break;
		case R.id.tongzhi:
			// No activity opens for this button; the same short toast is used for techan below.
			Toast.makeText(activity, "此功能暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.qingshi:
			startActivity(new Intent(activity,RequestActivity.class));
			break;
		case R.id.wenjuan:
			startActivity(new Intent(activity,QuestionnaireActivity.class));
			break;
		case R.id.baogao:
			startActivity(new Intent(activity,ReportActivity.class));
			break;
		case R.id.fankui:
			startActivity(new Intent(activity,FeedBackActivity.class));
			break;
		case R.id.techan:
			Toast.makeText(activity, "此功能暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
}
