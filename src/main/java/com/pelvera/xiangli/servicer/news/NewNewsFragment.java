/*
 * Shows the first entry of the channel 11 content list in a WebView. initView inflates the layout,
 * injects the annotated views and calls getData. With no connection, getData replays the JSON
 * cached in preferences under COMMON_LIST + 11; otherwise it requests the first page from the
 * server. Both paths end in processData, which parses the list, caches a non-empty response, takes
 * the first entry's url and hands it to initWebView.
 */
package com.pelvera.xiangli.servicer.news;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.bean.CommonBean;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.NetworkUtils;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NewNewsFragment extends BaseFragment {

    /**
     * Filled by ViewUtils.inject in initView, so it is null until then and initWebView must not
     * run earlier.
     */
    @ViewInject(R.id.webview)
    private WebView webView;

    /**
     * Replaced by each parsed response; only its first element is ever read.
     */
    private List<CommonBean.NoticeDataList> newsDatas;

    /**
     * Path of the first list item, appended to the server host when the page is loaded.
     */
    private String url;

    @Override
    protected View initView() {
        View view = View.inflate(activity, R.layout.fragment_news_new, null);
        // Must come before getData, because a cached response is processed synchronously and
        // reaches the injected webView straight away.
        ViewUtils.inject(this, view);
        getData();
        return view;
    }

    /**
     *
     * 获取要加载的数据
     */
    private void getData() {

        // The key is the list URL with the channel number 11 appended, the same key processData
        // writes, so this returns the last non-empty response or the empty default if nothing was
        // cached.
        String newsResult = PreferencesUtils.getStringPreference(activity, Connect.COMMON_LIST
                + 11, "");

        if (NetworkUtils.getNetworkState(activity) == NetworkUtils.NETWORN_NONE) {//没有网络
            if (!TextUtils.isEmpty(newsResult)) {
                processData(newsResult);
            } else {
                Toast.makeText(activity, "暂时没有网络链接!", Toast.LENGTH_SHORT).show();
            }
        } else {//有网络
            // When online the cache is not read; the fresh response both refreshes the cache and
            // drives the page.
            getDataFromNet();
        }
    }

    private void getDataFromNet() {
        RequestParams params = getRequestParams();
        // The callback arrives asynchronously; on failure only a toast appears and the WebView is
        // left unloaded.
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.COMMON_LIST, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.e(responseInfo.result); //请求成功
                        processData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {  //请求失败
                        Toast.makeText(activity, "联网请求失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Always asks for page 1 with 10 items of channel 11, although only the first item is shown.
     */
    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("siteId", "1");
        params.addQueryStringParameter("channelId", "11");
        params.addQueryStringParameter("orderBy", "0");
        params.addQueryStringParameter("pageNo", "1");
        params.addQueryStringParameter("pageSize", "10");
        return params;
    }

    protected void processData(String result) {

        Gson gson = new Gson();
        CommonBean commonBean = gson.fromJson(result, CommonBean.class);
        // The items sit under the response's success object; a reply without that object fails
        // here before anything is cached.
        newsDatas = commonBean.success.getList();
        // Only a non-empty list is cached, so an empty reply never overwrites earlier data; with
        // no items the method returns before the WebView is touched.
        if(newsDatas.size()>0){
            PreferencesUtils.setStringPreferences(activity,
                    Connect.COMMON_LIST + 11, result);
            //获取url
            url = newsDatas.get(0).getUrl();
        }else{
            Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
            return;
        }
        initWebView();
    }


    /**
     * 初始化WebView
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The cache mode is chosen from the connection state at load time, not at fetch time, so a
        // cached list shown offline also loads its page from the WebView cache when possible.
        if (NetworkUtils.getNetworkState(activity) != NetworkUtils.NETWORN_NONE) {
            //有网络时按默认策略加载, 没有网络时优先使用缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The item url is treated as a path on the server host, for example "/a.html" becomes host
        // + "/a.html".
        webView.loadUrl("http://203.0.113.10" + url);
    }
}
