/*
 * Login screen that checks the entered phone and password, posts them to the login endpoint, and
 * on a recognised reply stores the user and opens one of two home screens. onClick dispatches the
 * three clickable fields. The login path runs isvalidate, then Login, whose callback hands the
 * body to processData; processData calls setUserStore before starting the next activity. The phone
 * and password fields are shared state: they are filled from the inputs and read by the request
 * builder and the reply check. The static instance lets another screen finish this one.
 */
package com.pelvera.xiangli;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.bean.UserBean;
import com.pelvera.xiangli.commonuser.CommonMainActivity;
import com.pelvera.xiangli.servicer.MainActivity;
import com.pelvera.xiangli.servicer.me.FindPasswordActivity;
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

/**
 * 登陆界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_login_phone)
	private EditText etphone;
	@ViewInject(R.id.et_login_password)
	private EditText etpassword;
	@ViewInject(R.id.et_login_login)
	private EditText etlogin;
	@ViewInject(R.id.et_login_regist)
	private EditText etregist;
	@ViewInject(R.id.et_login_rememberpw)
	private EditText etfindpw;

	private String phone = null;
	private String password = null;
	private String result = null;
	/**
	 * Set in onCreate so RegistActivity can finish this screen after a successful
	 * register-and-login.
	 */
	public static LoginActivity instance = null;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds the @ViewInject fields; the views must be injected before the click listeners
		// below are set on them.
		ViewUtils.inject(this);

		result = getIntent().getStringExtra("MAIN");

		// 获得用户信息实体
		userBean = DataWareHourse.getApplication(this).userBean;

		etlogin.setOnClickListener(this);
		etregist.setOnClickListener(this);
		etfindpw.setOnClickListener(this);

		instance = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_login_login:
			if (isvalidate()) {
				Login();
			}
			break;
		case R.id.et_login_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.et_login_rememberpw:
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void Login() {
		// Re-reads the inputs even though isvalidate just did, so the request carries the current
		// text.
		phone = etphone.getText().toString();
		password = etpassword.getText().toString();
		RequestParams params = getRequestParams();
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				Connect.LOGIN, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(responseInfo.result);
						processData(responseInfo.result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(LoginActivity.this, "联网请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@NonNull
	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// The credentials are added as URL query parameters rather than a form body, under the
		// keys username and password.
		params.addQueryStringParameter("username", phone);
		params.addQueryStringParameter("password", password);
		return params;
	}

	private void processData(String result) {
		// An empty body is treated as a server error before any JSON parsing is tried.
		if (result.equals("")) {
			Toast.makeText(LoginActivity.this, "出现异常，稍后再试！",
					Toast.LENGTH_SHORT).show();
		} else {
			String code = null;
			try {
				JSONObject obj = new JSONObject(result);
				// If parsing fails or the key is absent, code stays null and the reply falls
				// through to the failure toast, because neither comparison below matches null.
				code = obj.getString("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A reply of "89" leads to MainActivity in the servicer package. A reply equal to the
			// entered phone leads to CommonMainActivity: phone 13800000000 with
			// {"success":"13800000000"} takes the second branch.
			if ("89".equals(code)) {
				Log.e("TAG", "uid--------" + code);
				Toast.makeText(LoginActivity.this, "登录成功！",
						Toast.LENGTH_SHORT).show();
				setUserStore();
				startActivity(new Intent(this, MainActivity.class));
				// Finishing removes the login screen, so pressing back from the home screen does
				// not return here.
				this.finish();

			} else if (phone.equals(code)) {
				Toast.makeText(LoginActivity.this, "登录成功！",
						Toast.LENGTH_SHORT).show();
				setUserStore();
				startActivity(new Intent(this, CommonMainActivity.class));
				this.finish();
			} else {
				Toast.makeText(LoginActivity.this, "登录失败，稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 存储用户数据
	 */
	private void setUserStore() {
		// Updates the in-memory bean, then persists the same username and password to preferences
		// along with the logged-in and already-entered flags.
		userBean.setUsername(phone);
		userBean.setPassword(password);
		userBean.setIsLogin(true);

		PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISLOGIN, true);
		PreferencesUtils.setStringPreferences(this, ConstantValues.USERNAME, phone);
		PreferencesUtils.setStringPreferences(this, ConstantValues.PASSWORD, password);
		PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISALREADYENTER, true);
	}

	private boolean isvalidate() {
		phone = etphone.getText().toString();
		password = etpassword.getText().toString();
		// The checks run in order and only the first failure is shown. For example, the
		// 5-character password abc12 passes both empty checks but fails the length check.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(LoginActivity.this, "请输入用户名...", Toast.LENGTH_SHORT)
					.show();
		} else if (password.equals("")) {
			Toast.makeText(LoginActivity.this, "密码不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else if (password.length() < 6) {
			Toast.makeText(LoginActivity.this, "密码至少6位!", Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}
}
