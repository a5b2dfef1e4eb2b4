/*
 * Shows a paged, pull-to-refresh list of questionnaires fetched over HTTP, and opens a detail
 * screen with an item's URL when the item is tapped. onCreate wires the refresh and last-item
 * listeners and requests the first page. getDataFromNet feeds processData, which replaces the list
 * and builds the adapter. loadMore feeds processMoreData, which appends to the same list the
 * adapter reads. These paths share isLoading and pageNum: a page of fewer than 15 rows leaves
 * isLoading true and removes the footer, so scrolling to the end stops requesting pages.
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
import com.pelvera.xiangli.bean.QuestionnaireBean;
import com.pelvera.xiangli.servicer.detail.QuestionnaireDetailActivity;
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

@ContentView(R.layout.activity_questionnaire)
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.top_title_back)
	private ImageView ivgoback;
	@ViewInject(R.id.lv_news_list)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.top_title)
	private TextView tvTitle;
	private ListView actualListView;
	private MyAdapter mAdapter;
	private View footerView;
	/**
	 * Rows the adapter shows. After the first page it is the same list object as qsnaireListData,
	 * and later pages are appended to it.
	 */
	private List<QuestionnaireBean.DataList> addQsnaireListData;
	/**
	 * Starts true so the last-item listener cannot trigger loadMore before the first page has
	 * arrived and set it.
	 */
	private boolean isLoading = true;
	/**
	 * Holds only the most recently received page, whose size is compared against the page size of
	 * 15.
	 */
	private List<QuestionnaireBean.DataList> qsnaireListData;
	/**
	 * Page number last requested by loadMore. Refresh and the first load set it back to 1.
	 */
	private int pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);// 注入
		
		getIntent();
		ivgoback.setVisibility(View.VISIBLE);
		ivgoback.setOnClickListener(this);
		tvTitle.setText("问卷调查");

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh starts paging over, so the next loadMore asks for page 2.
				pageNum = 1;
				String label = DateUtils.formatDateTime(QuestionnaireActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				getDataFromNet();
			}
		});
		// Fires when the list scrolls to its last row. isLoading blocks a second request while one
		// is pending or after the last page has arrived.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					loadMore();
				}
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		footerView = View.inflate(this, R.layout.listview_footer, null);
		// The footer is added before setAdapter, as older Android versions require. The false
		// argument makes the footer row non-selectable.
		actualListView.addFooterView(footerView, null, false);

		// 第一次下载数据
		pageNum = 1;
		getDataFromNet();

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions count the header row that the pull-to-refresh list puts before the
				// data, so subtracting one maps tapped position 1 to element 0.
				String item_url = addQsnaireListData.get(position - 1).getUrl();
				addQsnaireListData.get(position - 1).getTitle();

				Intent intent = new Intent(QuestionnaireActivity.this, QuestionnaireDetailActivity.class);
				intent.putExtra(ConstantValues.URL, item_url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests 15 rows with GET and always sends pageNo as 1. A failure only ends the refresh
	 * animation.
	 */
	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", "15");
		params.addQueryStringParameter("pageNo", "1");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.QUESTIONNAIRE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	// 加载更多
	private void loadMore() {
		// Incremented before sending. On failure onFailure decrements it so a retry asks for the
		// same page, e.g. 3 goes back to 2.
		pageNum++;
		// Blocks further loadMore calls until a response or failure resets the flag.
		isLoading = true;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", "15");
		params.addQueryStringParameter("pageNo", pageNum + "");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, Connect.QUESTIONNAIRE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(responseInfo.result);
						processMoreData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						actualListView.removeFooterView(footerView);
						pageNum--;
						isLoading = false;
					}
				});
	}

	/**
	 * Parses the first page. An empty body is treated as no data and only ends the refresh with a
	 * toast.
	 */
	protected void processData(String result) {
		if (result.equals("")) {
			actualListView.removeFooterView(footerView);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			QuestionnaireBean qsnBean = gson.fromJson(result, QuestionnaireBean.class);

			qsnaireListData = qsnBean.getSuccess().getList();
			// Shares the list object, so addAll in processMoreData grows the list the adapter
			// reads.
			addQsnaireListData = qsnaireListData;

			// A full page of 15 rows means another page may exist, so loading is unblocked. A
			// short page, e.g. 9 rows, is the last one: the footer goes and isLoading stays true.
			if (qsnaireListData.size() > 0) {
				// 在数据加载完成后，设置
				if (qsnaireListData.size() < 15) {
					isLoading = true;
					actualListView.removeFooterView(footerView);
				} else {
					isLoading = false;
				}
			} else {
				// 返回条目为空
				Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
				actualListView.removeFooterView(footerView);
			}
			// 为ListView设好适配器
			mAdapter = new MyAdapter();
			// A fresh adapter redraws the list from the replaced addQsnaireListData.
			actualListView.setAdapter(mAdapter);
			// 刷新完毕
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Appends a later page. It relies on processData having set addQsnaireListData and mAdapter
	 * first, which holds because isLoading stays true until then.
	 */
	protected void processMoreData(String result) {
		if (result.equals("")) {
			actualListView.removeFooterView(footerView);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			QuestionnaireBean upQsnBean = gson.fromJson(result, QuestionnaireBean.class);
			qsnaireListData = upQsnBean.getSuccess().getList();
			addQsnaireListData.addAll(qsnaireListData);

			// The rules match processData: 15 rows unblock loading, while fewer than 15 keep it
			// blocked and announce the last page. An empty page leaves isLoading true, so no more
			// pages are requested.
			if (qsnaireListData.size() > 0) {
				// 在数据加载完成后，设置
				if (qsnaireListData.size() < 15) {
					isLoading = true;
					actualListView.removeFooterView(footerView);
					Toast.makeText(this, "最后一页了", Toast.LENGTH_SHORT).show();
				} else {
					isLoading = false;
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				// 返回条目为空
				Toast.makeText(this, "暂无更多数据...", Toast.LENGTH_SHORT).show();
				actualListView.removeFooterView(footerView);
			}
		}
	}

	/**
	 * Reads addQsnaireListData on every call, so appending to that list and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addQsnaireListData.size();
		}

		@Override
		public Object getItem(int position) {
			return addQsnaireListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = View.inflate(QuestionnaireActivity.this, R.layout.item_questionnaire, null);
				viewHolder = new ViewHolder();
				viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tv_item_questionnaire_title);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvtitle.setText(addQsnaireListData.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			TextView tvtitle;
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
