/*
 * Lets the user write a request with a title and body and submit it over HTTP. Tapping send runs
 * isvalidate, which copies both fields into rqtitle and rqcontent and rejects empty ones. Only
 * then does getDataFromNet build its query from those fields plus the stored username and send it.
 * processData reads the success field of the JSON reply and shows a success or failure toast; a
 * network error shows the same failure toast.
 */
package com.pelvera.xiangli.servicer.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_request)
public class RequestActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	@ViewInject(R.id.top_title_back)
	private ImageView ivback;
	@ViewInject(R.id.et_request_title)
	private EditText etrqtitle;
	@ViewInject(R.id.et_request_content)
	private EditText etrqcontent;
	/**
	 * An EditText that acts as the send button; onCreate registers it for clicks.
	 */
	@ViewInject(R.id.et_request_send)
	private EditText etrqsend;
	/**
	 * Filled by isvalidate and read by getRequestParams, so validation must run before the request
	 * is built.
	 */
	private String rqcontent;
	private String rqtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ivback.setVisibility(View.VISIBLE);
		ivback.setOnClickListener(this);
		etrqsend.setOnClickListener(this);
		tvtitle.setText("编辑请示");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.et_request_send:
			if (isvalidate()) {
				getDataFromNet();
			}
			break;
		}
	}

	/**
	 * Sends with GET, so the title and content travel as query-string parameters.
	 */
	private void getDataFromNet() {
		RequestParams params = getRequestParams();
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.REQUEST_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RequestActivity.this, "请示提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void processData(String result) {
		try {
			// A reply that is not JSON, or that lacks the success key, raises JSONException and
			// ends in the failure toast.
			JSONObject ob = new JSONObject(result);
			// getString turns a JSON boolean true into the text true, so either a boolean or a
			// string value passes the check below.
			String success = ob.getString("success");
			if (success.equals("true")) {
				Toast.makeText(this, "请示提交成功!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请示提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "请示提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	}

	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("qstitle", rqtitle);
		params.addQueryStringParameter("qscontent", rqcontent);
		// The qstel value is the saved username preference, or an empty string if none is stored.
		params.addQueryStringParameter("qstel",
				PreferencesUtils.getStringPreference(RequestActivity.this, ConstantValues.USERNAME, ""));
		return params;
	}

	/**
	 * Checks the title before the content, so a form with both empty reports only the missing
	 * title. Returns true only when both are non-empty; whitespace-only text counts as present.
	 */
	private boolean isvalidate() {
		rqtitle = etrqtitle.getText().toString();
		rqcontent = etrqcontent.getText().toString();

		if (TextUtils.isEmpty(rqtitle)) {
			Toast.makeText(this, "请输入请示标题！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(rqcontent)) {
			Toast.makeText(this, "请输入请示内容！", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
}
