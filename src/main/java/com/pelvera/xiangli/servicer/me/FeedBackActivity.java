/*
 * Collects feedback text from the user and submits it as a GET request together with the stored
 * user name preference, then reports the outcome in a toast. Tapping the send control runs
 * isvalidate, which rejects empty text and stores the text in fdcontent. getDataFromNet then
 * builds its parameters from that field, so validation must come before the request. processData
 * parses the JSON reply and counts only a success value of "true" as submitted. Network errors,
 * other values and unparsable replies all show the same failure toast.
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

/**
 * 编辑反馈
 */
@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.et_feedback_send)
	private EditText etfdsend;
	@ViewInject(R.id.et_feedback_content)
	private EditText etfdcontent;
	@ViewInject(R.id.top_title_back)
	private ImageView ivback;
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	/**
	 * Feedback text captured by isvalidate and read by getRequestParams; it only holds the current
	 * input after a validation pass.
	 */
	private String fdcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ivback.setVisibility(View.VISIBLE);
		ivback.setOnClickListener(this);
		// The send control is an EditText used as a button, so its clicks go to onClick just like
		// the back icon's.
		etfdsend.setOnClickListener(this);
		tvtitle.setText("编辑反馈");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送反馈
		case R.id.et_feedback_send:
			if (isvalidate()) {
				getDataFromNet();
			}
			break;
			// 返回
		case R.id.top_title_back:
			FeedBackActivity.this.finish();
			break;
		}
	}
	
	// 从网络请求数据
	private void getDataFromNet(){
		RequestParams params = getRequestParams();
		// The request is sent asynchronously and the callbacks run later; a network failure shows
		// the same message as a submission the server rejects.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.FEEDBACK_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e(responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FeedBackActivity.this, "反馈提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 解析网络返回的数据
	private void processData(String result) {
		String success;
		try {
			JSONObject object = new JSONObject(result);
			// If the reply has no success key, this throws JSONException, which ends in the
			// failure toast below.
			success = object.getString("success");
			if (success.equals("true")) {
				Toast.makeText(FeedBackActivity.this, "反馈提交成功!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FeedBackActivity.this, "反馈提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(FeedBackActivity.this, "反馈提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	}

	
	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fbcontent", fdcontent);
		// Falls back to an empty string when no user name is stored, and fbtel is then sent empty.
		String phone = PreferencesUtils.getStringPreference(FeedBackActivity.this, ConstantValues.USERNAME, "");
		params.addQueryStringParameter("fbtel", phone);
		return params;
	}
	
	private boolean isvalidate(){
		boolean istrue = false;
		fdcontent = etfdcontent.getText().toString();
		if (TextUtils.isEmpty(fdcontent)) {
			Toast.makeText(FeedBackActivity.this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
		} else {
			istrue = true ;
		}
		return istrue;
	}

}
