/*
 * Fragment made of a single WebView that loads the server's training index page, with scripts on
 * and links kept inside the view; Usertrain hosts it and CommonMemberTest checks the loaded path.
 */
package com.pelvera.xiangli.servicer.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;

//培训
public class TrainFragment extends BaseFragment {

	private WebView webView;

	@Override
	protected View initView() {
		View view = View.inflate(activity, R.layout.fragment_commoner, null);
		webView = (WebView) view.findViewById(R.id.webview_common);
		setWebView();
		return view;
	}

	private void setWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://203.0.113.10/involvenong/train/index.jhtml");
	}
}
