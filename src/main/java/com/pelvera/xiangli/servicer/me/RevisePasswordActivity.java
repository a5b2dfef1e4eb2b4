/*
 * Changes the user's password. The form is checked locally first. Then the username, old password
 * and new password are posted to the server. On an accepted reply, the new password is saved to
 * preferences and to the in-memory user bean before the screen closes. getRequestParams sets the
 * username field that processData later compares against, so reply handling depends on a request
 * having been built first.
 */
package com.pelvera.xiangli.servicer.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.pelvera.xiangli.utils.DataWareHourse;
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

@ContentView(R.layout.activity_revise)
public class RevisePasswordActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.et_revisepw_old_pw)
	private EditText etoldpw;
	@ViewInject(R.id.et_revisepw_new_pw)
	private EditText etnewpw;
	@ViewInject(R.id.et_revisepw_new_pw_confirm)
	private EditText etnewpwcon;
	/**
	 * An EditText that acts as the submit button.
	 */
	@ViewInject(R.id.et_revisepw_submit)
	private EditText etsubmit;
	@ViewInject(R.id.top_title_back)
	private ImageView ivback;
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	/**
	 * Set in getRequestParams from preferences, defaulting to empty. processData compares the
	 * reply code to it.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		etsubmit.setOnClickListener(this);
		ivback.setOnClickListener(this);
		ivback.setVisibility(View.VISIBLE);
		tvtitle.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.et_revisepw_submit:
			if (isvalidate()) {
				subPassword();
			}

			break;
		}
	}

	private void subPassword() {
		RequestParams params = getRequestParams();
		// Posted to Connect.LOGIN with the old and new passwords as parameters. A network failure
		// only shows a toast and keeps the form open.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, Connect.LOGIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RevisePasswordActivity.this, "联网请求失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void processData(String result) {
		// Stays null if the reply is not JSON or has no success key. Both checks below then fail,
		// because equals(null) is false, and the old-password error is shown.
		String code = null;
		try {
			JSONObject obj = new JSONObject(result);
			code = obj.getString("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The change is accepted when the code is the string 89 or equals the username. Any other
		// value is reported as a wrong old password.
		if ("89".equals(code) || username.equals(code)) {
			String newPassword = etnewpw.getText().toString();
			// Writing both preferences and the user bean keeps later reads from either source in
			// step.
			PreferencesUtils.setStringPreferences(this, ConstantValues.PASSWORD, newPassword);
			DataWareHourse.getApplication(this).userBean.setPassword(newPassword);
			Toast.makeText(this, "密码修改成功！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "原密码错误！", Toast.LENGTH_SHORT).show();
		}
	}

	@NonNull
	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		username = PreferencesUtils.getStringPreference(this, ConstantValues.USERNAME, "");
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("password", etoldpw.getText().toString());
		params.addQueryStringParameter("newpassword", etnewpw.getText().toString());
		return params;
	}

	/**
	 * Checks run in order and show the first failure's message: empty old password, new password
	 * shorter than 6 characters, then a mismatched confirmation. Length is tested first, so an
	 * empty new password gets the six-character message, and "abc" fails at length 3.
	 */
	private boolean isvalidate() {
		String newPassword = etnewpw.getText().toString();
		String oldPassword = etoldpw.getText().toString();
		String newPasswordcon = etnewpwcon.getText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(this, "请输入原密码...", Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() < 6) {
			Toast.makeText(this, "密码至少6位!", Toast.LENGTH_SHORT).show();
		} else if (newPassword.equals("")) {
			Toast.makeText(this, "新密码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() < 6) {

			Toast.makeText(this, "新密码至少6位!", Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(newPasswordcon)) {
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

}
