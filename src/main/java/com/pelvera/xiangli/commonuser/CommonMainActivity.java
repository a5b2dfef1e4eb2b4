/*
 * Runs the common user's main screen: a bottom RadioGroup of five tabs chooses which fragment is
 * visible in one content frame and sets the header text from titles. Each tab's fragment is
 * created and added the first time its button is checked, and after that it is only hidden and
 * shown, so earlier tabs keep their state. onAttachFragment fills the same fields when fragments
 * are attached again. The back key becomes a press-twice-to-exit check driven by exitTime.
 */
package com.pelvera.xiangli.commonuser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.commonuser.fragment.MeXiangqinFragment;
import com.pelvera.xiangli.commonuser.fragment.MessageFragment;
import com.pelvera.xiangli.commonuser.fragment.ServiceFragment;
import com.pelvera.xiangli.commonuser.fragment.XiangliFragment;
import com.pelvera.xiangli.commonuser.fragment.XiangqinFragment;

public class CommonMainActivity extends BaseActivity {
	
	private Context mContext;
	private RadioGroup radioGroup;
	private TextView tvtitle;
	/**
	 * Header texts, indexed in switch order: 0 for the notice button through 4 for the me button.
	 */
	private String[] titles = {"乡里", "消息", "服务站", "乡亲", "我"};

	private XiangliFragment xiangliFragment;
	private MessageFragment messageFragment;
	private ServiceFragment serviceFragment;
	private XiangqinFragment xiangqinFragment;
	private MeXiangqinFragment meFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_main);
		radioGroup = (RadioGroup) findViewById(R.id.rg_commonmain_bottom);
		tvtitle = (TextView) findViewById(R.id.top_title);
		// The listener is set before check so that the check call below fires it and opens the
		// first tab at launch.
		radioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		radioGroup.check(R.id.rb_commonmain_bottom_notice);
	}

	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Every fragment created so far is hidden first, so only the chosen one ends up
			// visible. A checked id that matches no case leaves all of them hidden and the title
			// unchanged.
			hideFragment(transaction);
			switch (checkedId) {
			case R.id.rb_commonmain_bottom_notice:
				tvtitle.setText(titles[0]);
				// The first selection creates and adds the fragment, and later selections only
				// show it again, because nothing here removes it.
				if (xiangliFragment == null) {
					xiangliFragment = new XiangliFragment();
					transaction.add(R.id.fl_commonmain_content, xiangliFragment);
				} else {
					transaction.show(xiangliFragment);
				}
				break;
			case R.id.rb_commonmain_bottom_news:
				tvtitle.setText(titles[1]);
				if (messageFragment == null) {
					messageFragment = new MessageFragment();
					transaction.add(R.id.fl_commonmain_content, messageFragment);
				} else {
					transaction.show(messageFragment);
				}
				break;
			case R.id.rb_commonmain_bottom_meeting:
				tvtitle.setText(titles[2]);
				if (serviceFragment == null) {
					serviceFragment = new ServiceFragment();
					transaction.add(R.id.fl_commonmain_content, serviceFragment);
				} else {
					transaction.show(serviceFragment);
				}
				break;
			case R.id.rb_commonmain_bottom_train:
				tvtitle.setText(titles[3]);
				if (xiangqinFragment == null) {
					xiangqinFragment = new XiangqinFragment();
					transaction.add(R.id.fl_commonmain_content, xiangqinFragment);
				} else {
					transaction.show(xiangqinFragment);
				}
				break;
			case R.id.rb_commonmain_bottom_me:
				tvtitle.setText(titles[4]);
				if (meFragment == null) {
					meFragment = new MeXiangqinFragment();
					transaction.add(R.id.fl_commonmain_content, meFragment);
				} else {
					transaction.show(meFragment);
				}
				break;
			}
			transaction.commit();
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Fragments restored with the activity take their fields back, so they are hidden and
		// shown instead of being added again over them.
		if (xiangliFragment == null && fragment instanceof XiangliFragment) {
			xiangliFragment = (XiangliFragment) fragment;
		} else if (messageFragment == null && fragment instanceof MessageFragment) {
			messageFragment = (MessageFragment) fragment;
		} else if (serviceFragment == null && fragment instanceof ServiceFragment) {
			serviceFragment = (ServiceFragment) fragment;
		} else if (xiangqinFragment == null && fragment instanceof XiangqinFragment) {
			xiangqinFragment = (XiangqinFragment) fragment;
		} else if (meFragment == null && fragment instanceof MeXiangqinFragment) {
			meFragment = (MeXiangqinFragment) fragment;
		}
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (xiangliFragment != null) {
			transaction.hide(xiangliFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (serviceFragment != null) {
			transaction.hide(serviceFragment);
		}
		if (xiangqinFragment != null) {
			transaction.hide(xiangqinFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}
	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always fall outside the two-second window.
	 */
	private Long exitTime = 0l;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Back is sent to exit instead of super.onKeyDown, so the activity's default back handling
		// is skipped here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			returnValue = false;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	// 两秒内再按一次返回键才退出
	private void exit(){
		// Example: a press at time t shows the toast and stores t. A second press at t+1500 ms
		// gives 1500, which is not over 2000, so the app exits. A press at t+2500 ms shows the
		// toast again and restarts the window.
		if (System.currentTimeMillis() - exitTime > 2000 ){
		Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		exitTime = System.currentTimeMillis();
		}else {
			finish();
			// After finish, the whole process is ended with status 0.
			System.exit(0);
		}
	}

}
