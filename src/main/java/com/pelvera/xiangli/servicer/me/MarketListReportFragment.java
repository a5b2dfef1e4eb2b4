/*
 * Lists one node's market reports. It requests the first page of ten from the report address with
 * the node id from its arguments, parses the reply with Gson into reportDatas, and shows titles
 * and dates in a pull-to-refresh list. Pulling down or tapping the no-network image repeats the
 * same request and replaces the adapter. Tapping a row hands that report's url to any app that can
 * view it. reportDatas is shared by the parser, the adapter and the click handler, and it is set
 * only when a reply arrives.
 */
package com.pelvera.xiangli.servicer.me;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 一个节点的市场报告列表，节点id由参数nodeid给出
 */
public class MarketListReportFragment extends BaseFragment {

	@ViewInject(R.id.lv_news_list)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.iv_producing_nonet)
	private ImageView ivnonet;
	@ViewInject(R.id.ll_producting_loading)
	private LinearLayout llLoading;
	private ListView actualListView;
	private List<CommonBean.NoticeDataList> reportDatas;
	private String nodeId;

	@Override
	protected View initView() {
		View view = View.inflate(activity, R.layout.fragment_notice, null);
		ViewUtils.inject(this, view);
		// The fragment must be created with arguments holding NODEID; every request reuses this
		// id.
		nodeId = getArguments().getString(ConstantValues.NODEID);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// fetching.
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getDataFromNet();
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 减一跳过下拉刷新的头部
				String url = reportDatas.get(position - 1).getUrl();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		ivnonet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromNet();
			}
		});
		// The first load runs after the listeners are set and nodeId is read, so a failed load can
		// be retried by tapping the image.
		getDataFromNet();
		return view;
	}

	private void getDataFromNet() {
		// Hides the retry image and shows the loading panel; processData or onFailure hides the
		// panel again.
		ivnonet.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("nodeId", nodeId);
		// Always page 1 with 10 items, so a refresh reloads the same first page rather than
		// appending to the list.
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageSize", "10");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.marketreport_contury_url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Ends the pull animation on failure too, then swaps the loading panel for
						// the tappable retry image.
						mPullRefreshListView.onRefreshComplete();
						llLoading.setVisibility(View.GONE);
						ivnonet.setVisibility(View.VISIBLE);
					}
				});
	}

	protected void processData(String result) {
		llLoading.setVisibility(View.GONE);
		CommonBean commonBean = new Gson().fromJson(result, CommonBean.class);
		reportDatas = commonBean.success.getList();
		// An empty page still gets a fresh adapter below, so the old rows are cleared and only the
		// toast shows.
		if (reportDatas.size() == 0) {
			Toast.makeText(activity, "暂无数据...", Toast.LENGTH_SHORT).show();
		}
		// Every reply gets a new adapter, which reads the current reportDatas.
		actualListView.setAdapter(new MyAdapter());
		mPullRefreshListView.onRefreshComplete();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reportDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return reportDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled: a new row is inflated and its two TextViews are cached in a
			// ViewHolder tag, while a reused row takes them back from the tag.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_noticelist, null);
				viewHolder = new ViewHolder();
				viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tv_item_noticelist_title);
				viewHolder.tvtime = (TextView) convertView.findViewById(R.id.tv_item_noticelist_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvtitle.setText(reportDatas.get(position).getTitle());
			// Shows the first ten characters of the release date, so a value of the form
			// yyyy-MM-dd HH:mm:ss shows as its yyyy-MM-dd part.
			viewHolder.tvtime.setText(reportDatas.get(position).getReleaseDate().substring(0, 10));
			return convertView;
		}

		class ViewHolder {
			TextView tvtitle;
			TextView tvtime;
		}
	}
}
