/*
 * Shows one notice or mobile-news page in a WebView and lets the user mark it as a favourite on
 * the server. The page path, id, title and a tag arrive as intent extras; the tag picks the header
 * text and the path is appended to a fixed host. The star button reads a per-id preference to
 * choose between the submit and cancel requests. On a reply whose code is "1" it flips the stored
 * flag and posts a message that swaps the star icon.
 */
package com.pelvera.xiangli.servicer.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.bean.CommonDetailBean;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.NetworkUtils;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeNewsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * noticeId is sent with both favourite requests and, as the suffix of ISSTORE + noticeId, keys
     * the preference that records favourite state.
     */
    private String noticeId;
    /**
     * A path relative to the fixed host, used both to load the page and as the source address sent
     * with a favourite.
     */
    private String url = null;
    private String title = null;
    private String content;
    private ImageView ivtopback;
    private ImageView ivstore;
    /**
     * Message codes for handler: STORE shows the filled star, STORECANCEL the empty one.
     */
    private static final int STORE = 1;
    private static final int STORECANCEL = 2;
    private boolean isstore = false;
    private String tag = null;
    private TextView tvtoptitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notice);

        //接收参数
        Intent intent = getIntent();
        noticeId = intent.getStringExtra(ConstantValues.NOTICE_ID);
        url = intent.getStringExtra(ConstantValues.URL);
        title = intent.getStringExtra(ConstantValues.TITLE);
        tag = intent.getStringExtra(ConstantValues.DETAILTAG);

        tvtoptitle = (TextView) findViewById(R.id.top_title);
        ivtopback = (ImageView) findViewById(R.id.top_title_back);
        ivstore = (ImageView) findViewById(R.id.top_title_store);

        webView = (WebView) findViewById(R.id.webview);

        // "1" is the notice section and "2" the mobile news section; any other tag leaves the
        // header text from the layout.
        if (tag.equals("1")) {
            tvtoptitle.setText("通知公告");
        } else if (tag.equals("2")) {
            tvtoptitle.setText("手机报");
        }
        // The first icon comes only from the saved preference; no server call is made to check it.
        setStoreButton();

        ivtopback.setVisibility(View.VISIBLE);
        ivtopback.setOnClickListener(this);
        ivstore.setVisibility(View.VISIBLE);
        ivstore.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the loaded page, and a plain WebViewClient keeps followed
        // links inside this WebView instead of passing them to a browser.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The url extra is appended straight after the host with no separator added, so it must
        // begin with its own slash.
        webView.loadUrl("http://203.0.113.10" + url);
    }

    //通过网络解析数据
    private void getDataFromNet() {
        // 请求数据
        RequestParams params = getRequestParams();
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.COMMON_CONTENT, params, new NoticeRequestCallBack());
    }

    @NonNull
    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", noticeId);
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_title_back) {
            finish();

        } else if (v.getId() == R.id.top_title_store) {

            // No request is sent without a network; the flag is read again from preferences on
            // each click, so the choice follows the last confirmed server result.
            if (NetworkUtils.getNetworkState(NoticeNewsDetailActivity.this) == NetworkUtils.NETWORN_NONE) {
                Toast.makeText(NoticeNewsDetailActivity.this, "您的网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                isstore = PreferencesUtils.getBooleanPreference(NoticeNewsDetailActivity.this, ConstantValues.ISSTORE + noticeId, false);

                if (isstore) {
                    //取消收藏
                    substorecancel();
                } else {
                    //收藏
                    substore();
                }
            }
        }
    }

    private void setStoreButton() {

        isstore = PreferencesUtils.getBooleanPreference(NoticeNewsDetailActivity.this, ConstantValues.ISSTORE + noticeId, false);

        if (isstore) {
            ivstore.setBackgroundResource(R.drawable.detail_store_down);
        } else {
            ivstore.setBackgroundResource(R.drawable.detail_store_up);
        }
    }

    class NoticeRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            processData(result);
        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }

    private void processData(String result) {
        Gson gson = new Gson();
        CommonDetailBean commonDetailBean = gson.fromJson(result, CommonDetailBean.class);
        CommonDetailBean.NoticeData noticeData = commonDetailBean.getSuccess();
        title = noticeData.getTitle();
        content = noticeData.getTxt();
        handler.sendEmptyMessage(STORE);
    }

    private void substore() {

        RequestParams params = new RequestParams();

        // The favourite is sent as the id, the title from the intent extra and the full page
        // address, all as GET query parameters.
        params.addQueryStringParameter("id", noticeId);
        params.addQueryStringParameter("title", title);//标题
        params.addQueryStringParameter("url", "http://203.0.113.10" + url);//来源
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.SUBMIT_STORE_URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(NoticeNewsDetailActivity.this, "收藏失败,稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // An empty body counts as an error; otherwise only a code of "1" counts as
                // success.
                if (responseInfo.result.equals("")) {
                    Toast.makeText(NoticeNewsDetailActivity.this, "出现异常，稍后再试！", Toast.LENGTH_SHORT).show();

                } else {
                    String s = processdata(responseInfo);

                    // On success the icon change goes through handler and the flag is saved as
                    // true, so the next click sends a cancel instead.
                    if ("1".equals(s)) {
                        handler.sendEmptyMessage(STORE);
                        Toast.makeText(NoticeNewsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        //保存收藏状态
                        PreferencesUtils.setBooleanPreferences(NoticeNewsDetailActivity.this, ConstantValues.ISSTORE + noticeId, true);
                    } else {
                        Toast.makeText(NoticeNewsDetailActivity.this, "收藏失败,稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    //取消收藏
    private void substorecancel() {
        // Cancelling sends only the id; a code of "1" switches the icon to the empty star and
        // saves the flag as false.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("id", noticeId);

        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.SUBMIT_STORE_CANCEL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(NoticeNewsDetailActivity.this, "取消收藏失败,稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo.result.equals("")) {
                    Toast.makeText(NoticeNewsDetailActivity.this, "出现异常，稍后再试！", Toast.LENGTH_SHORT).show();
                } else {

                    String s = processdata(responseInfo);

                    if ("1".equals(s)) {
                        handler.sendEmptyMessage(STORECANCEL);
                        Toast.makeText(NoticeNewsDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        //保存收藏状态
                        PreferencesUtils.setBooleanPreferences(NoticeNewsDetailActivity.this, ConstantValues.ISSTORE + noticeId, false);
                    } else {
                        Toast.makeText(NoticeNewsDetailActivity.this, "取消收藏失败,稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //存储与取消存储的按钮状态改变
    Handler handler = new Handler(new Handler.Callback() {
        // Returning false lets Handler.handleMessage run after this callback as well; codes other
        // than STORE and STORECANCEL change nothing.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case STORE:
                    ivstore.setBackgroundResource(R.drawable.detail_store_down);
                    break;

                case STORECANCEL:
                    ivstore.setBackgroundResource(R.drawable.detail_store_up);
                    break;
            }
            return false;
        }
    });

    //json数据解析，返回code
    private String processdata(ResponseInfo<String> responseInfo) {

        // Yields the reply's "code" as a string, a numeric 1 included as "1"; a body that is not
        // JSON or lacks code leaves null, which both callers treat as failure.
        String code = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(responseInfo.result);
            code = jsonObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
