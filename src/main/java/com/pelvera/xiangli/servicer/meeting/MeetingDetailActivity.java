/*
 * Hosts a meeting's detail screen as four swipeable tabs. onCreate takes the meeting id from the
 * launching intent and builds the outline, agenda, leader and data fragments, each carrying that
 * id under the MEETINGID argument. It hands them to a pager whose tab strip is driven by
 * TabPageIndicator. The adapter indexes both the fragment list and the titles array by position,
 * so the two must keep the same length and order. The back icon finishes the activity.
 */
package com.pelvera.xiangli.servicer.meeting;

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
import com.pelvera.xiangli.utils.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_meeting_detail)
public class MeetingDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.viewpager_meeting_detail_fragment)
    private ViewPager viewPager;
    @ViewInject(R.id.tabPageIndicator_meeting_detail_fragment)
    private TabPageIndicator tabPageIndicator;
    @ViewInject(R.id.top_title)
    private TextView tvtitle;
    @ViewInject(R.id.top_title_back)
    private ImageView ivback;

    /**
     * Tab labels in fragment order; getPageTitle reads index i here for the fragment at index i of
     * baseFragments.
     */
    String titles[] = new String[] {"会议概要", "会议议程", "领导和嘉宾","会议资料"};
    /**
     * Built once in onCreate; the adapter returns these instances rather than creating new ones.
     */
    private List<BaseFragment> baseFragments;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	     // Must come before super.onCreate and the content-view injection, because Android refuses
	     // window feature requests once content has been added.
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        LogUtil.e("会议详情页");
        // Every fragment receives this same id, which is null if the intent lacks the extra.
        String meetingId = getIntent().getStringExtra(ConstantValues.MEETING_ID);
        baseFragments = new ArrayList<BaseFragment>();
        MeetingOutlineFragment meetingOutlineFragment = new MeetingOutlineFragment();
        // Each fragment gets its own Bundle with the key its initView reads.
        Bundle args = new Bundle();
        args.putString("MEETINGID",meetingId);
        meetingOutlineFragment.setArguments(args);
        baseFragments.add(meetingOutlineFragment);

        MeetingAgendaFragment meetingAgendaFragment = new MeetingAgendaFragment();
        Bundle args1 = new Bundle();
        args1.putString("MEETINGID",meetingId);
        meetingAgendaFragment.setArguments(args1);
        baseFragments.add(meetingAgendaFragment);

        MeetingLeaderFragment meetingLeaderFragment = new MeetingLeaderFragment();
        Bundle args2 = new Bundle();
        args2.putString("MEETINGID",meetingId);
        meetingLeaderFragment.setArguments(args2);
        baseFragments.add(meetingLeaderFragment);

        MeetingDataFragment meetingDataFragment = new MeetingDataFragment();
        Bundle args3 = new Bundle();
        args3.putString("MEETINGID",meetingId);
        meetingDataFragment.setArguments(args3);
        baseFragments.add(meetingDataFragment);

        // The adapter is set before the indicator is attached, since the indicator takes the page
        // count and titles from it.
        viewPager.setAdapter(new MFragmentPagerAdapter(getSupportFragmentManager()));
        tabPageIndicator.setViewPager(viewPager);

        ivback.setVisibility(View.VISIBLE);
        ivback.setOnClickListener(this);
        tvtitle.setText("会议");
    }

    /**
     * Serves the prebuilt fragments. getCount follows the list size, giving four pages, and
     * FragmentPagerAdapter keeps each fragment in the fragment manager once it has been added.
     */
    class MFragmentPagerAdapter extends FragmentPagerAdapter {

        public MFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return baseFragments.get(i);
        }

        @Override
        public int getCount() {
            return baseFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                this.finish();
                break;
        }
    }

}
