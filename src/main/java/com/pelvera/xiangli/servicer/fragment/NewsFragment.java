/*
 * Hosts two child fragments in a ViewPager, with a tab strip. initView creates both fragments once
 * and builds the pager adapter on the child fragment manager. The adapter hands back those same
 * two instances by position and takes its tab count and labels from titles. The TabPageIndicator
 * is bound only after the pager has its adapter.
 */
package com.pelvera.xiangli.servicer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.servicer.news.NewNewsFragment;
import com.pelvera.xiangli.servicer.news.NewsListFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

//乡理时事
public class NewsFragment extends BaseFragment {

	@ViewInject(R.id.viewpager_news_fragment)
	private ViewPager viewPager;
	@ViewInject(R.id.tabPageIndicator)
	private TabPageIndicator tabPageIndicator;
	/**
	 * The number of pages and the tab labels come from this array; index 0 goes with
	 * newNewsFragment and index 1 with newsListFragment.
	 */
	String[] titles = { "最新发布", "往期手机报" };

	private NewsListFragment newsListFragment;
	private NewNewsFragment newNewsFragment;

	@Override
	protected View initView() {
		View view = View.inflate(activity, R.layout.fragment_news, null);
		ViewUtils.inject(this, view);
		newNewsFragment = new NewNewsFragment();
		newsListFragment = new NewsListFragment();
		
		 // The child fragment manager is used because the pages are nested inside this fragment.
		 NoticeFragmentPagerAdapter adapter = new NoticeFragmentPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// The indicator reads its tabs from the pager's adapter, so it must be bound after
		// setAdapter.
		tabPageIndicator.setViewPager(viewPager);
		return view;
	}

	class NoticeFragmentPagerAdapter extends FragmentPagerAdapter {

		public NoticeFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gets newNewsFragment, and any other position gets newsListFragment.
			return (position == 0) ? newNewsFragment : newsListFragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
