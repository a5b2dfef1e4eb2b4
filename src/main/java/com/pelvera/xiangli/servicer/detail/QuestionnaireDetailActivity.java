/*
 * Shows one questionnaire in a WebView. The caller passes the page path as the URL extra, and that
 * path is appended to a fixed server address. The layout is the one the notice detail uses,
 * retitled, with a back arrow that closes the screen.
 */
package com.pelvera.xiangli.servicer.detail;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.utils.ConstantValues;

/**
 * 问卷详情
 */
public class QuestionnaireDetailActivity extends BaseActivity implements View.OnClickListener {

    private String url = null;
    private TextView tvtoptitle;
    private ImageView ivtopback;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notice);

        url = getIntent().getStringExtra(ConstantValues.URL);

        tvtoptitle = (TextView) findViewById(R.id.top_title);
        ivtopback = (ImageView) findViewById(R.id.top_title_back);
        webView = (WebView) findViewById(R.id.webview);

        tvtoptitle.setText("问卷调查");
        ivtopback.setVisibility(View.VISIBLE);
        ivtopback.setOnClickListener(this);

        // Scripts are turned on for the page, and the plain WebViewClient keeps followed links
        // inside this WebView instead of handing them to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://203.0.113.10" + url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_title_back) {
            finish();
        }
    }
}
