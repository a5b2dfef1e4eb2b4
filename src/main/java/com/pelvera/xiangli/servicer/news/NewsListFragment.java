/*
 * Lists channel 11 content items in a pull-to-refresh list and opens a detail screen for the
 * tapped item. getData decides the source: offline it shows the response cached under COMMON_LIST
 * + 11 or a no-network image, and online it shows a loading panel and requests page pageNum. A
 * pull-to-refresh resets pageNum to 1 and requests again. Every successful path goes through
 * processData, which hides the loading panel, caches and parses the response, rebuilds the adapter
 * over newsDatas and ends the refresh animation. isRefresh decides whether a failed request shows
 * the no-network image.
 */
package com.pelvera.xiangli.servicer.news;

import android.content.Intent;
import android.text.TextUtils;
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
import com.pelvera.xiangli.servicer.detail.NoticeNewsDetailActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.NetworkUtils;
import com.pelvera.xiangli.utils.PreferencesUtils;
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

public class NewsListFragment extends BaseFragment {

    /**
     * Holds the items of the latest response; the adapter and the click handler both read this
     * list directly, so replacing it changes what they show.
     */
    private List<CommonBean.NoticeDataList> newsDatas;

    private MyAdapter mAdapter;

    /**
     * Sent as the pageNo query value; both the first load and every refresh set it to 1 before
     * requesting.
     */
    private int pageNum;

    private boolean isLoading;

    /**
     * True only for a pull-to-refresh; a failed refresh then keeps the current list instead of
     * covering it with the no-network image.
     */
    private Boolean isRefresh;

    /**
     * Removed from the list whenever a response is empty.
     */
    private View footerView;

    @ViewInject(R.id.lv_news_list)
    private PullToRefreshListView mPullRefreshListView;

    /**
     * The inner ListView wrapped by the pull-to-refresh view; the adapter and the item listener
     * are set on it, not on the wrapper.
     */
    private ListView actualListView;

    @ViewInject(R.id.iv_producing_nonet)
    private ImageView ivnonet;

    //加载框
    @ViewInject(R.id.ll_producting_loading)
    private LinearLayout llLoading;

    @Override
    protected View initView() {
        View view = View.inflate(activity, R.layout.fragment_notice, null);
        ViewUtils.inject(this, view);

        //为ListView设置刷新监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;//将当前的页码设置为1 继续加载最新的数据
                // Formats the current moment as an abbreviated date and time and shows it as the
                // last updated label in the pull header.
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isRefresh = true;//刷新失败时不显示无网络图片
                getDataFromNet();
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();//获取listview对象

        getData();
        // Sets whatever mAdapter holds at this moment; processData installs a fresh adapter once
        // data arrives, offline from the cache here or online later in the callback.
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one so that list row 1 maps to newsDatas index 0, treating row 0 as a
                // header rather than a data item.
                String noticeId = newsDatas.get(position - 1).getId();
                String url = newsDatas.get(position - 1).getUrl();
                // The id, url and title of the tapped item travel as extras under the shared
                // ConstantValues keys.
                Intent intent = new Intent(activity, NoticeNewsDetailActivity.class);
                intent.putExtra(ConstantValues.NOTICE_ID, noticeId);
                intent.putExtra(ConstantValues.URL, url);
                intent.putExtra(ConstantValues.TITLE, newsDatas.get(position - 1).getTitle());
                intent.putExtra(ConstantValues.DETAILTAG, "2");
                startActivity(intent);
            }
        });
        return view;
    }


    /**
     *
     * 获取listview 加载的数据
     */
    private void getData() {

        // Hides the no-network image at the start of every load so an earlier failure does not
        // linger.
        ivnonet.setVisibility(View.GONE);
        String newsResult = PreferencesUtils.getStringPreference(activity, Connect.COMMON_LIST
                + 11, "");

        if (NetworkUtils.getNetworkState(activity) == NetworkUtils.NETWORN_NONE) {//没有网络
            if (!TextUtils.isEmpty(newsResult)) {
                processData(newsResult);
            } else {
                // Offline with no cached response, only the no-network image is shown and no
                // adapter is set.
                ivnonet.setVisibility(View.VISIBLE);
                //展示默认没有网络的界面
            }
        } else {//有网络
            // The initial online load always starts at page 1 and counts as a non-refresh, so its
            // failure shows the no-network image.
            pageNum = 1;
            isRefresh = false;
            llLoading.setVisibility(View.VISIBLE);
            getDataFromNet();
        }

    }

    private void getDataFromNet() {
        RequestParams params = getRequestParams();

        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.COMMON_LIST, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.e(responseInfo.result); //请求成功
                        processData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {  //请求失败
                        // Stops the pull animation and the loading panel whether the failed
                        // request came from the first load or from a refresh.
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
        params.addQueryStringParameter("channelId", "11");
        params.addQueryStringParameter("orderBy", "0");
        // String concatenation turns the int page into its decimal text, for example 1 becomes
        // "1".
        params.addQueryStringParameter("pageNo", pageNum + "");
        params.addQueryStringParameter("pageSize", "10");
        return params;
    }

    protected void processData(String result) {

        // An empty body stops the spinner and the refresh animation and shows a toast without
        // parsing or touching the cache.
        if (result.equals("")) {
            llLoading.setVisibility(View.GONE);
            actualListView.removeFooterView(footerView);
            mPullRefreshListView.onRefreshComplete();
            Toast.makeText(activity, "暂无数据...", Toast.LENGTH_SHORT).show();
        } else {
            llLoading.setVisibility(View.GONE);
            Gson gson = new Gson();
            CommonBean commonBean = gson.fromJson(result, CommonBean.class);

            newsDatas = commonBean.success.getList();

            // The response is cached before its size is checked, so an empty list replaces earlier
            // cached data, unlike in NewNewsFragment.
            PreferencesUtils.setStringPreferences(activity,
                    Connect.COMMON_LIST + 11, result);

            if (newsDatas.size() > 0) {
                isLoading = false;
            } else {
                actualListView.removeFooterView(footerView);
                Toast.makeText(activity, "暂无数据...", Toast.LENGTH_SHORT).show();
            }
            // A new adapter is built for every response, so the list always shows exactly the
            // latest newsDatas, even when it is empty.
            mAdapter = new MyAdapter();
            actualListView.setAdapter(mAdapter);
            // Ends the pull-to-refresh animation after the new adapter is in place.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Reads the outer newsDatas field on each call instead of keeping its own copy.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return newsDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because items carry no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, so the two TextViews are
            // looked up only once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_noticelist, null);
                viewHolder = new ViewHolder();
                viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tv_item_noticelist_title);
                viewHolder.tvtime = (TextView) convertView.findViewById(R.id.tv_item_noticelist_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvtitle.setText(newsDatas.get(position).getTitle());
            // Shows only the first ten characters of the release date string; the date must be at
            // least that long, or substring throws.
            viewHolder.tvtime.setText(newsDatas.get(position).getReleaseDate().substring(0, 10));
            return convertView;
        }

        class ViewHolder {
            TextView tvtitle;
            TextView tvtime;
        }
    }
}
