/*
 * Builds a three-tab screen of market reports: a TabPageIndicator over a ViewPager whose pages are
 * report-list fragments. The fragments share one class and differ only by the node id placed in
 * their arguments. Tab captions come from titles by position. onCreate fills baseFragments before
 * attaching the pager adapter, because the adapter reads that list for both its count and its
 * pages.
 */
package com.pelvera.xiangli.servicer.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.utils.ConstantValues;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.indicator_report_title)
	private TabPageIndicator indicator;
	@ViewInject(R.id.viewpager_report_content)
	private ViewPager viewPager;
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	@ViewInject(R.id.top_title_back)
	private ImageView ivgoback;
	/**
	 * Captions by page index. The array needs an entry for every fragment in baseFragments, since
	 * getPageTitle indexes it with the pager's positions.
	 */
	private String[] titles = { "商品市场", "流通行业", "宏观经济" };
	private List<BaseFragment> baseFragments;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features such as no-title must be requested before content is added, which is why
		// the request runs ahead of super.onCreate.
		super.onCreate(savedInstanceState);
		// 注解生效
		ViewUtils.inject(this);
		tvtitle.setText("市场报告");
		ivgoback.setVisibility(View.VISIBLE);
		ivgoback.setOnClickListener(this);
		// 准备fragmnet集合
		baseFragments = new ArrayList<BaseFragment>();

		MarketListReportFragment marketListproduceFragment = new MarketListReportFragment();
		Bundle bundleCreation1 = new Bundle();
		// Each tab's fragment receives its own node id through its arguments bundle.
		bundleCreation1.putString(ConstantValues.NODEID, "35359");
		marketListproduceFragment.setArguments(bundleCreation1);
		baseFragments.add(marketListproduceFragment);
		
		MarketListReportFragment marketListRecycleFragment = new MarketListReportFragment();
		Bundle bundleCreation2 = new Bundle();
		bundleCreation2.putString(ConstantValues.NODEID, "35360");
		marketListRecycleFragment.setArguments(bundleCreation2);
		baseFragments.add(marketListRecycleFragment);
		
		MarketListReportFragment marketListEconomyFragment = new MarketListReportFragment();
		Bundle bundleCreation3 = new Bundle();
		bundleCreation3.putString(ConstantValues.NODEID, "35361");
		marketListEconomyFragment.setArguments(bundleCreation3);
		baseFragments.add(marketListEconomyFragment);

		// FragmentPagerAdapter keeps created fragments in the fragment manager and looks them up
		// by tag, so getItem is asked for a position only when no fragment exists for it yet.
		MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		// The indicator is bound after the pager has its adapter, because it reads the page count
		// and titles from that adapter.
		indicator.setViewPager(viewPager);
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return baseFragments.get(position);
		}

		@Override
		public int getCount() {
			return baseFragments.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}
	}

}
