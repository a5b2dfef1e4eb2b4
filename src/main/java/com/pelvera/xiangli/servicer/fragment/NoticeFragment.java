/*
 * Shows the notice list for channel 10, with pull-to-refresh and paging when the last row scrolls
 * into view. getData chooses between the cached JSON and a network request for page 1. processData
 * replaces the list, caches the body and sets a new adapter. Reaching the last row calls loadMore,
 * which asks for the next page, and processMoreData appends that page to the shown list. isLoading
 * gates paging: a page of fewer than 10 items ends it and removes the footer. Tapping a row opens
 * the detail screen with that notice's id, URL and title.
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
import com.pelvera.xiangli.servicer.detail.NoticeNewsDetailActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.NetworkUtils;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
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

//--------香里规范：通知公告页面

public class NoticeFragment extends BaseFragment {

	@ViewInject(R.id.lv_news_list)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.iv_producing_nonet)
	private ImageView ivnonet;

	@ViewInject(R.id.ll_producting_loading)
	private LinearLayout llLoading;
	private ListView actualListView;
	/**
	 * Holds the most recently received page.
	 */
	private List<NoticeDataList> noticeDatas;
	/**
	 * The growing list the adapter shows and the item clicks read. After processData it is the
	 * same object as noticeDatas, and later pages are appended to it.
	 */
	private List<NoticeDataList> addNoticeDatas;

	/**
	 * True for a pull-to-refresh and false for the first load; a failed request shows the
	 * no-network image only when it is false.
	 */
	private Boolean isRefresh;
	private MyAdapter mAdapter;
	private int pageNum;
	private View footerView;

	@Override
	protected View initView() {
		View view = View.inflate(activity, R.layout.fragment_notice, null);
		ViewUtils.inject(this, view);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {// 刷新
						pageNum = 1;
						String label = DateUtils.formatDateTime(activity,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						isRefresh=true;
						getDataFromNet();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {// 加载下一页
						// isLoading is true until the first page is in, while a page is loading and
						// once a short last page is seen, which stops further paging.
						if (!isLoading) {
							// The footer serves as the loading row while the next page is
							// requested.
							footerView.setVisibility(View.VISIBLE);
							loadMore();
						}
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		// The footer is added as a non-selectable row before any setAdapter call, including the
		// one processData makes on the cache path from getData below.
		footerView = View.inflate(activity, R.layout.listview_footer, null);
		actualListView.addFooterView(footerView, null, false);
		ivnonet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();

		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The one-row offset maps clicked position 1 to index 0. The data comes from
				// addNoticeDatas, so rows from later pages resolve as well.
				String noticeId = addNoticeDatas.get(position - 1).getId();
				String url = addNoticeDatas.get(position - 1).getUrl();
				String title = addNoticeDatas.get(position - 1).getTitle();
				Intent intent = new Intent(activity,
						NoticeNewsDetailActivity.class);
				intent.putExtra(ConstantValues.NOTICE_ID, noticeId);
				intent.putExtra(ConstantValues.URL, url);
				intent.putExtra(ConstantValues.TITLE, title);
				intent.putExtra(ConstantValues.DETAILTAG, "1");
				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * 判断网络和缓存来获取数据
	 */
	private void getData() {
		ivnonet.setVisibility(View.GONE);
		// 拿到缓存
		String newsResult = PreferencesUtils.getStringPreference(activity,
				Connect.COMMON_LIST + 10, "");
		// 判断是否有网络
		if (NetworkUtils.getNetworkState(activity) == NetworkUtils.NETWORN_NONE) {
			// 没有网络
			if (!TextUtils.isEmpty(newsResult)) {
				// 有缓存
				processData(newsResult);
			} else {
				// 没有缓存
				ivnonet.setVisibility(View.VISIBLE);
			}
		} else {
			// 有网络
			pageNum = 1;
			isRefresh = false;
			
			// INVISIBLE hides the footer but keeps its space until the last-item listener shows it
			// again.
			footerView.setVisibility(View.INVISIBLE);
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
						// A failure stops the refresh spinner and the loading view; the rows
						// already shown stay.
						mPullRefreshListView.onRefreshComplete();
						
						llLoading.setVisibility(View.GONE);
						if (!isRefresh) {
							ivnonet.setVisibility(View.VISIBLE);
						}
					}

				});

	}

	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("siteId", "1");
		// The channel is fixed at 10 and must match the cache key used in getData and processData.
		params.addQueryStringParameter("channelId", "10");
		params.addQueryStringParameter("orderBy", "0");
		params.addQueryStringParameter("pageNo", "" + pageNum);
		// 一页加载多少条数据
		params.addQueryStringParameter("pageSize", "10");

		return params;

	}

	/**
	 * True until the first page is in, while a page request is in flight, and once the last page
	 * has been reached.
	 */
	private boolean isLoading = true;

	private void loadMore() {
		// Raised before the request and rolled back on failure, so a retry asks for the same page.
		pageNum++;
		// Set before sending, so further last-item events do nothing while this page is in flight.
		isLoading = true;
		RequestParams requestParams = getRequestParams();
		final HttpUtils httpUtils = MyApplication.getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Connect.COMMON_LIST, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.e(result);
						processMoreData(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure isLoading is cleared, so reaching the end again calls
						// loadMore once more.
						actualListView.removeFooterView(footerView);
						pageNum--;
						isLoading = false;
					}
				});
	}

	protected void processData(String result) {
		if (result.equals("")) {
			llLoading.setVisibility(View.GONE);
			actualListView.removeFooterView(footerView);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(activity, "暂无数据...", Toast.LENGTH_SHORT).show();
		} else {

			llLoading.setVisibility(View.GONE);
			Gson gson = new Gson();
			CommonBean commonBean = gson.fromJson(result, CommonBean.class);
			// Both fields point to the first page, so processMoreData's addAll grows this same
			// list object.
			addNoticeDatas = noticeDatas = commonBean.success.getList();
			// 存储缓存
			PreferencesUtils.setStringPreferences(activity,
					Connect.COMMON_LIST + 10, result);
			// 判断是否是最后一页
			if (noticeDatas.size() > 0) {

				// For example, a page of 7 items is below the page size of 10, so it is treated as
				// the last page: isLoading stays true and the footer is removed. A full page of 10
				// reopens paging.
				if (noticeDatas.size() < 10) {
					isLoading = true;
					actualListView.removeFooterView(footerView);
				} else {
					isLoading = false;
				}
			} else {
				// An empty page removes the footer and leaves isLoading as it was.
				actualListView.removeFooterView(footerView);
				Toast.makeText(activity, "暂无数据...", Toast.LENGTH_SHORT).show();
			}
			// 给adapter设置数据
			mAdapter = new MyAdapter();
			actualListView.setAdapter(mAdapter);
			mPullRefreshListView.onRefreshComplete();
		}

	}

	protected void processMoreData(String result) {
		// An empty body leaves isLoading true after loadMore set it, so no further pages are
		// requested.
		if (result.equals("")) {
			actualListView.removeFooterView(footerView);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(activity, "暂无更多数据...", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			CommonBean commonBean = gson.fromJson(result, CommonBean.class);
			noticeDatas = commonBean.success.getList();
			// The new page is appended in place; an empty page adds nothing.
			addNoticeDatas.addAll(noticeDatas);
			if (noticeDatas.size() > 0) {
				// For example, page 3 returns 4 items: the list grows from 20 to 24 rows, a
				// last-page toast is shown, and paging stops.
				if (noticeDatas.size() < 10) {
					isLoading = true;
					actualListView.removeFooterView(footerView);
					Toast.makeText(activity, "最后一页了", Toast.LENGTH_SHORT).show();
				} else {
					isLoading = false;
				}
				// The shown list grew in place, so the existing adapter is notified instead of
				// being replaced.
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				// An empty page also leaves isLoading true, which ends paging.
				Toast.makeText(activity, "暂无更多数据...", Toast.LENGTH_SHORT).show();
				actualListView.removeFooterView(footerView);
			}
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the accumulated list, so it includes every appended page.
			return addNoticeDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return addNoticeDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.item_noticelist, null);
				viewHolder = new ViewHolder();
				viewHolder.tvtitle = (TextView) convertView
						.findViewById(R.id.tv_item_noticelist_title);
				viewHolder.tvtime = (TextView) convertView
						.findViewById(R.id.tv_item_noticelist_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvtitle
					.setText(addNoticeDatas.get(position).getTitle());
			// The release date must have at least 10 characters or substring throws; only its
			// first 10 are shown.
			viewHolder.tvtime.setText(addNoticeDatas.get(position)
					.getReleaseDate().substring(0, 10));
			return convertView;
		}

		class ViewHolder {
			TextView tvtitle;
			TextView tvtime;
		}
	}

}
