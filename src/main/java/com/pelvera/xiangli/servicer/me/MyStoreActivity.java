/*
 * Shows the user's saved items as a paged pull-to-refresh list of titles, 15 per page, and opens a
 * detail screen when an item is tapped. onCreate wires the listeners and loads page 1. Pulling
 * down resets pageNum to 1 and reloads through getDataFromNet and processData, which replace the
 * adapter. Reaching the last row calls loadMore and processMoreData, which append to
 * addMyStoreListData and notify the adapter. The isLoading flag gates loadMore: it is cleared only
 * when a full page of 15 arrives or a load-more request fails. The footer is removed when a reply
 * is empty, a page holds fewer than 15 items, or a load-more request fails.
 */
package com.pelvera.xiangli.servicer.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.bean.MyStoreListBean;
import com.pelvera.xiangli.servicer.detail.NoticeNewsDetailActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.LogUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_producingoods)
public class MyStoreActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.top_title_back)
	private ImageView ivgoback;
	@ViewInject(R.id.top_title)
	private TextView tvTitle;
	@ViewInject(R.id.lv_news_list)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The inner ListView of the pull-to-refresh control; the footer, the adapter and item clicks
	 * are all attached to it.
	 */
	private ListView actualListView;
	private MyAdapter mAdapter;
	private List<MyStoreListBean.MyStoreListData> mStoreListData;
	/**
	 * The list behind the adapter: processData points it at the first page's list, and
	 * processMoreData appends later pages to it.
	 */
	private List<MyStoreListBean.MyStoreListData> addMyStoreListData;
	private int pageNum;
	private View footerView;
	/**
	 * Starts true, so loadMore cannot fire before the first page has shown that there is more to
	 * load.
	 */
	private boolean isLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		getIntent();
		ivgoback.setVisibility(View.VISIBLE);
		ivgoback.setOnClickListener(this);
		tvTitle.setText("我的收藏");
		
		// 给刷新控件设置刷新监听
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull always restarts at page 1, and processData then replaces the adapter,
				// dropping any pages loaded so far.
				pageNum = 1;

				String label = DateUtils.formatDateTime(MyStoreActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getDataFromNet();
			}
		});

		// 给刷新控件设置滑动到最后监听
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Skips while a load-more request is in flight or after the last page; both cases
				// leave isLoading true.
				if (!isLoading) {
					loadMore();
				}
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		footerView = View.inflate(this, R.layout.listview_footer, null);
		// The false argument keeps the footer from being selectable.
		actualListView.addFooterView(footerView, null, false);

		pageNum = 1;
		getDataFromNet();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The clicked position is lowered by one before indexing, so position 1 maps to
				// the first saved item.
				String item_url = addMyStoreListData.get(position-1).getUrl();
				String contentId = addMyStoreListData.get(position-1).getContentid();
				String title = addMyStoreListData.get(position-1).getTitle();
				Intent intent = new Intent(MyStoreActivity.this, NoticeNewsDetailActivity.class);
				intent.putExtra(ConstantValues.URL, item_url);
				intent.putExtra(ConstantValues.NOTICE_ID, contentId);
				intent.putExtra(ConstantValues.TITLE, title);
				intent.putExtra(ConstantValues.DETAILTAG, "1");
				startActivity(intent);
			}
		});

	}
	
	/**从网络加载数据*/
	private void getDataFromNet() {
		// 请求数据
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", "15");
		// pageNo is a 1-based page counter; the first load and every refresh send 1.
		params.addQueryStringParameter("pageNo", pageNum + "");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.STORE_LIST_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e(responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure only the refresh indicator is stopped; the existing list and the
				// footer are kept.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	// 加载更多数据
	private void loadMore() {
		// The counter moves forward before the request, and isLoading blocks repeat calls until
		// the reply is handled.
		pageNum++;
		isLoading = true;

		// 请求数据
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", "15");
		params.addQueryStringParameter("pageNo", pageNum + "");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.STORE_LIST_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e(responseInfo.result);
				processMoreData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				actualListView.removeFooterView(footerView);
				// Rolls the counter back so the next attempt asks for the same page: a failed page
				// 3 request leaves pageNum at 2. Clearing isLoading then allows a retry.
				pageNum--;
				isLoading = false;
			}
		});
	}
	/**解析网络返回数据*/
	protected void processData(String result) {
		if (result.equals("")) {
			actualListView.removeFooterView(footerView);
			// 停止刷新
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(MyStoreActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
		} else {
			// 获取到网络数据
			Gson gson = new Gson();
			MyStoreListBean myStoreListBean = gson.fromJson(result, MyStoreListBean.class);

			// 收藏列表数据集合
			mStoreListData = myStoreListBean.getSuccess().getList();

			// 存储请求到的最新数据
			addMyStoreListData = mStoreListData;
			// 判断是否请求到数据
			if (mStoreListData.size() > 0) {
				// 每页15条，请求到的数据小于15条，说明是最后一页了
				if (mStoreListData.size() < 15) {
					// A short page, for example 7 items, keeps loadMore off until the next
					// refresh.
					isLoading = true;
					actualListView.removeFooterView(footerView);
				} else {
					// A full page of 15 re-enables loadMore, so scrolling to the last row requests
					// the next page.
					isLoading = false;
				}
			} else {
				Toast.makeText(MyStoreActivity.this, "暂无收藏...", Toast.LENGTH_SHORT).show();
				actualListView.removeFooterView(footerView);
			}

			// 实例化BaseAdapter
			mAdapter = new MyAdapter();

			// 给listview设置适配器
			actualListView.setAdapter(mAdapter);

			// 停止刷新
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**解析网络返回数据*/
	protected void processMoreData(String result) {
		if (result.equals("")) {
			actualListView.removeFooterView(footerView);
			// 停止刷新
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(MyStoreActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
		} else {
			// 获取到网络数据
			Gson gson = new Gson();
			MyStoreListBean myStoreListBean = gson.fromJson(result, MyStoreListBean.class);

			// 收藏列表数据集合
			mStoreListData = myStoreListBean.getSuccess().getList();
			
			// 将新请求到的收藏数据添加到全局集合中
			addMyStoreListData.addAll(mStoreListData);

			// 判断是否请求到数据
			if (mStoreListData.size() > 0) {
				// 每页15条，请求到的数据小于15条，说明是最后一页了
				if (mStoreListData.size() < 15) {
					isLoading = true;
					actualListView.removeFooterView(footerView);
					Toast.makeText(MyStoreActivity.this, "最后一页了", Toast.LENGTH_SHORT).show();
				} else {
					isLoading = false;
				}

				// 刷新适配器
				mAdapter.notifyDataSetChanged();

				// 停止刷新
				mPullRefreshListView.onRefreshComplete();

			} else {
				// This branch neither stops the refresh indicator nor changes isLoading, which is
				// still true from loadMore, so no further pages are requested.
				Toast.makeText(MyStoreActivity.this, "暂无更多收藏...", Toast.LENGTH_SHORT).show();
				actualListView.removeFooterView(footerView);
			}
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

	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// The row count covers the whole list built up across pages, not only the last page.
			return addMyStoreListData.size();
		}

		@Override
		public Object getItem(int position) {
			return addMyStoreListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Recycled rows take their ViewHolder from the tag, so findViewById runs only once for
			// each inflated row.
			if (convertView == null) {
				// 布局转对象
				convertView = View.inflate(MyStoreActivity.this, R.layout.item_mystore, null);
				viewHolder = new ViewHolder();
				viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tv_item_mystore_title);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvtitle.setText(addMyStoreListData.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			TextView tvtitle;
		}

	}

}
