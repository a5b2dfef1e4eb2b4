/*
 * Shows a pull-to-refresh list of meeting entries for channel 14. getData chooses between the
 * cached JSON and the network. Both the first load and each pull-to-refresh call getDataFromNet,
 * which sends a GET for page 1 of 10 items and passes the body to processData. processData parses
 * it with Gson, replaces meetingDatas, caches the raw body and sets a new adapter. Each row's
 * status label comes from comparing its release date with a timestamp taken at parse time. Tapping
 * a row opens the meeting detail screen with that entry's id.
 */
package com.pelvera.xiangli.servicer.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.bean.CommonBean;
import com.pelvera.xiangli.bean.CommonBean.NoticeDataList;
import com.pelvera.xiangli.servicer.meeting.MeetingDetailActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.Datautils;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.NetworkUtils;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MeetingFragment extends BaseFragment {

	@ViewInject(R.id.lv_news_list)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.iv_producing_nonet)
	private ImageView ivnonet;

	/**
	 * The ListView inside the pull-to-refresh wrapper; it receives the adapter and the item
	 * clicks.
	 */
	private ListView actualListView;
	/**
	 * True for a pull-to-refresh and false for the first load. onFailure reads it so that a failed
	 * refresh leaves the current list on screen and only a failed first load shows the no-network
	 * image.
	 */
	private Boolean isRefresh;
	private MyAdapter mAdapter;
	/**
	 * Set to 1 on every path here, so only the first page is ever requested.
	 */
	private int pageNum;
	private View footerView;
	private List<NoticeDataList> meetingDatas;
	/**
	 * The value Datautils.getLongData() returned when the list was last parsed; every row is
	 * compared against this one value.
	 */
	private Long currentLongData;
	private String dataString;
	@ViewInject(R.id.ll_producting_loading)
	private LinearLayout llLoading;
	/**
	 * Selects the channel in the query and suffixes the cache key, so this list is cached under
	 * Connect.COMMON_LIST + "14".
	 */
	private int channelId = 14;
	private boolean isLoading;

	@Override
	protected View initView() {
		View view = View.inflate(activity, R.layout.fragment_notice, null);
		ViewUtils.inject(this, view);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh always restarts from page 1 and replaces the list rather than
						// appending to it.
						pageNum = 1;
						String label = DateUtils.formatDateTime(activity,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						isRefresh=true;
						getDataFromNet();
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		ivnonet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		// On the offline-with-cache path processData has already built and set mAdapter. Otherwise
		// mAdapter is still null at this point, and the real adapter is set when the response
		// arrives.
		getData();
		actualListView.setAdapter(mAdapter);

		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The subtraction keeps row taps in step with the data: clicked position 1 maps to
				// meetingDatas index 0, which matches the one-row offset of the inner ListView.
				String meetingId = meetingDatas.get(position - 1).getId();
				Intent intent=new Intent(activity,MeetingDetailActivity.class);
				intent.putExtra(ConstantValues.MEETING_ID, meetingId);
				startActivity(intent);
			}
		});
		return view;

	}
	
	/**
	 * 判断网络和缓存来获取数据
	 */
	private void getData() {
		// Hiding the no-network image first lets a tap on it clear the image before the retry. The
		// image comes back only if there is no network and no cache, or if the request fails.
		ivnonet.setVisibility(View.GONE);
	//拿到缓存
	String newsResult = PreferencesUtils.getStringPreference(
			activity, Connect.COMMON_LIST + channelId, "");
	//判断是否有网络
	if(NetworkUtils.getNetworkState(activity)==NetworkUtils.NETWORN_NONE){
		//没有网络
		if(!TextUtils.isEmpty(newsResult)){
			//有缓存
			processData(newsResult);
		}else{
			//没有缓存
			ivnonet.setVisibility(View.VISIBLE);
		}
	}else{
		//有网络
		pageNum = 1;
		// Marks this as a first load, so a failed request shows the no-network image instead of
		// leaving an empty list.
		isRefresh=false;
		llLoading.setVisibility(View.VISIBLE);
		getDataFromNet();
	}
}
	
	private void getDataFromNet() {
		RequestParams requestParams = getRequestParams();
		final HttpUtils httpUtils = MyApplication.getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Connect.COMMON_LIST, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.e(result);
						processData(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the refresh spinner and the loading view are stopped; any
						// list already shown stays as it was.
						mPullRefreshListView.onRefreshComplete();
						llLoading.setVisibility(View.GONE);
						if(!isRefresh){
							ivnonet.setVisibility(View.VISIBLE);
						}
			}

		});

	}

	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Each request asks for pageSize 10 items of channelId on page pageNum; siteId and orderBy
		// are sent as fixed values.
		params.addQueryStringParameter("siteId", "1");
		params.addQueryStringParameter("channelId", channelId + "");
		params.addQueryStringParameter("orderBy", "0");
		params.addQueryStringParameter("pageNo", "" + pageNum);
		// 一页加载多少条数据
		params.addQueryStringParameter("pageSize", "10");

		return params;

	}
	
	/**
	 * An empty body only stops the refresh and the loading view; otherwise the list replaces the current data, is
	 * cached, and gets a new adapter.
	 */
	protected void processData(String result) {
		if(result.equals("")){
			llLoading.setVisibility(View.GONE);
			actualListView.removeFooterView(footerView);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(activity,"暂无数据...",Toast.LENGTH_SHORT).show();
		}else{
			//有数据
			llLoading.setVisibility(View.GONE);
			Gson gson = new Gson();
			// The body must parse into a CommonBean whose success list is present; if success is
			// missing, a NullPointerException is thrown here before anything is cached.
			CommonBean meetingBean = gson.fromJson(result, CommonBean.class);
			meetingDatas = meetingBean.success.getList();
			// The body is stored only after parsing gets this far, so the cache holds the last
			// body that parsed, and an offline getData replays it.
			PreferencesUtils.setStringPreferences(activity, Connect.COMMON_LIST + channelId, result);
			if(meetingDatas.size()>0){
				isLoading=false;
			}else{
				actualListView.removeFooterView(footerView);
				Toast.makeText(activity,"暂无数据...",Toast.LENGTH_SHORT).show();
			}
			// Taken once per parse so that every row is judged against the same instant.
			currentLongData = Datautils.getInstance().getLongData();
			// A new adapter is built because meetingDatas now refers to a different list object.
			mAdapter = new MyAdapter();
			actualListView.setAdapter(mAdapter);
		mPullRefreshListView.onRefreshComplete();
		}
		
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field directly, so the count always follows the list that processData
			// assigned last.
			return meetingDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return meetingDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(activity,R.layout.item_meetinglist, null);
				viewHolder = new ViewHolder();
				viewHolder.tvtitle = (TextView) convertView
						.findViewById(R.id.tv_item_meeting_title);
				viewHolder.tvstate = (TextView) convertView
						.findViewById(R.id.tv_item_meeting_state);
				viewHolder.tvtime = (TextView) convertView
						.findViewById(R.id.tv_item_meeting_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The release date must have at least 19 characters or substring throws. The first 19
			// are converted to a long and the first 10 are shown as the date.
			String data = meetingDatas.get(position).getReleaseDate()
					.substring(0, 19);
			// A release date earlier than the snapshot gets the past label and background; an
			// equal or later one gets the other label and background.
			if (Datautils.getInstance().getDataToLong(data) < currentLongData) {
				viewHolder.tvstate.setText("已召开");
				viewHolder.tvstate
						.setBackgroundResource(R.drawable.et_meeting_ye_state);
			} else {
				viewHolder.tvstate.setText("未召开");
				viewHolder.tvstate
						.setBackgroundResource(R.drawable.et_meeting_no_state);
			}
			viewHolder.tvtitle.setText(meetingDatas.get(position).getTitle());
			viewHolder.tvtime.setText(meetingDatas.get(position)
					.getReleaseDate().substring(0, 10));
			return convertView;
		}

		/**
		 * Kept in each row's tag, so a recycled convertView reuses its three TextViews without
		 * another findViewById.
		 */
		class ViewHolder {
			TextView tvtitle;
			TextView tvstate;
			TextView tvtime;
		}
	}

}
