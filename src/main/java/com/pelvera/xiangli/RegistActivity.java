/*
 * Phone registration screen: it requests an SMS password for the number, submits the number and
 * password to register, and on success logs in with the same values. The get-code path runs
 * isvalidate, then getCodeFromNet, which starts a 60-second countdown on the button when the
 * server echoes the phone back. The register path runs isvalidate and isValid, then
 * getDataFromNet. processData checks the register reply and calls Login, whose reply goes to
 * processLoginData; that method stores the user, opens a home screen, and finishes both this
 * screen and the login screen. userName and valicationCode are shared fields set by the validators
 * and read by the requests.
 */
package com.pelvera.xiangli;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.bean.UserBean;
import com.pelvera.xiangli.commonuser.CommonMainActivity;
import com.pelvera.xiangli.servicer.MainActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.DataWareHourse;
import com.pelvera.xiangli.utils.NumberUtils;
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
 * 用户注册界面
 */
@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.et_regist_phone)
	private EditText etphone;
	@ViewInject(R.id.et_regist_getcode)
	private EditText etgetcode;
	@ViewInject(R.id.et_regist_password)
	private EditText etpassword;
	@ViewInject(R.id.et_regist_regist)
	private EditText etregist;
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	@ViewInject(R.id.top_title_back)
	private ImageView ivgoback;

	/**
	 * Set from the phone input by isvalidate, isValid and Login; every request and reply check
	 * reads it.
	 */
	private String userName;
	/**
	 * Holds the text of the password input and is sent as the password in both the register and
	 * login requests.
	 */
	private String valicationCode;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tvtitle.setText("手机注册");
		userBean = DataWareHourse.getApplication(this).userBean;
		initData();
	}

	private void initData() {
		ivgoback.setVisibility(View.VISIBLE);
		ivgoback.setOnClickListener(this);
		// 60000 ms in total with 1000 ms ticks; it is created here so onDestroy always has a timer
		// to cancel.
		time = new TimeCount(60000, 1000);
		etgetcode.setOnClickListener(this);
		etregist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_regist_getcode:
			if (isvalidate()) {
				getCodeFromNet();

			}

			break;
		case R.id.et_regist_regist:
			// isvalidate checks the phone's presence and mobile format first; isValid then also
			// requires a non-empty password.
			if (isvalidate()) {
				if (isValid()) {
					getDataFromNet();
				}
			}
			break;
		case R.id.top_title_back:
			this.finish();
			break;
		}
	}

	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phonenumber", userName);
		// The register request sends the phone under phonenumber and the password input under
		// password.
		params.addQueryStringParameter("password", valicationCode);
		Log.e("TAG", userName + "哈哈哈哈哈哈哈");
		MyApplication.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				Connect.REGIST_URL,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegistActivity.this, "联网请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void processLoginData(String result) {
		if (result.equals("")) {
			Toast.makeText(RegistActivity.this, "出现异常，稍后再试！",
					Toast.LENGTH_SHORT).show();
		} else {
			String code = null;
			try {
				JSONObject obj = new JSONObject(result);
				// A missing key or bad JSON leaves code null, which matches neither branch below
				// and ends in the failure toast.
				code = obj.getString("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Same reply rules as the login screen: "89" opens MainActivity, and a value equal to
			// the phone opens CommonMainActivity.
			if ("89".equals(code)) {
				Log.e("TAG", "uid--------" + code);
				Toast.makeText(RegistActivity.this, "注册成功！",
						Toast.LENGTH_SHORT).show();
				setUserStore();
				startActivity(new Intent(this, MainActivity.class));
				// Finishes the login screen through its static reference, so back does not return
				// to it; this requires LoginActivity to have been created before this screen.
				LoginActivity.instance.finish();
				this.finish();
			} else if (userName.equals(code)) {
				// The reply code is appended to the toast text here and in the failure branch.
				Toast.makeText(RegistActivity.this, "登录成功！" + code,
						Toast.LENGTH_SHORT).show();
				setUserStore();
				startActivity(new Intent(this, CommonMainActivity.class));
				LoginActivity.instance.finish();
				this.finish();
			} else {
				Toast.makeText(RegistActivity.this, "登录失败，稍后再试！" + code,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setUserStore() {
		userBean.setUsername(userName);
		userBean.setPassword(valicationCode);
		userBean.setIsLogin(true);

		PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISLOGIN, true);
		PreferencesUtils.setStringPreferences(this, ConstantValues.USERNAME, userName);
		PreferencesUtils.setStringPreferences(this, ConstantValues.PASSWORD, valicationCode);
		PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISALREADYENTER, true);
	}

	protected void processData(String result) {
		if (result.equals("")) {
			Toast.makeText(RegistActivity.this, "出现异常，稍后再试！",
					Toast.LENGTH_SHORT).show();
		} else {
			String code = null;
			try {
				JSONObject obj = new JSONObject(result);
				// The register reply carries its status under the key code, while the login and
				// get-code replies use success.
				code = obj.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// "0" means registered and triggers an immediate login with the same inputs; "1" means
			// the number already exists. "2", and any other value including null after a parse
			// failure, show the same failure toast.
			if ("0".equals(code)) {

				Login();
			} else if ("1".equals(code)) {
				Toast.makeText(RegistActivity.this, "该手机号已注册，请直接登录！",
						Toast.LENGTH_SHORT).show();
			} else if ("2".equals(code)) {
				Toast.makeText(RegistActivity.this, "注册失败！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegistActivity.this, "注册失败！",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void Login() {
		// Re-reads both inputs so the login uses the current text of the fields.
		userName = etphone.getText().toString();
		valicationCode = etpassword.getText().toString();
		RequestParams params = getRequestParams();
		MyApplication.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				Connect.LOGIN,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processLoginData(responseInfo.result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegistActivity.this, "联网请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@NonNull
	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", userName);
		params.addQueryStringParameter("password", valicationCode);
		return params;
	}

	/**
	 * Countdown for the get-code button, built in initData and cancelled in onDestroy.
	 */
	private TimeCount time;

	private void getCodeFromNet() {
		RequestParams params = new RequestParams();
		// Only the phone is sent; the countdown starts only after the server has replied.
		params.addQueryStringParameter("phonenumber", userName);
		MyApplication.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				Connect.REGIST_GETCODE_URL,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取执行完成后的结果
						if (responseInfo.result.equals("")) {
							Toast.makeText(RegistActivity.this, "出现异常，稍后再试！",
									Toast.LENGTH_SHORT).show();
						} else {
							String code = null;
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								code = obj.getString("success");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Success means the reply's success field equals the entered phone:
							// phone 13800000000 with {"success":"13800000000"} starts the
							// countdown, and any other value shows the error toast.
							if (userName.equals(code)) {
								time.start();
								Toast.makeText(RegistActivity.this, "短信密码发送成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(RegistActivity.this, "出现异常，稍后再试",
										Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegistActivity.this, "联网请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button label and re-enables it so another code can be requested.
			etgetcode.setText("发送密码");
			etgetcode.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled again on every tick, so it stays locked for the whole
			// countdown. Integer division truncates the remaining time, so 42500 ms shows "42秒".
			etgetcode.setEnabled(false);
			etgetcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private boolean isvalidate() {
		// userName is assigned even when validation fails, so the field always holds the latest
		// input.
		userName = etphone.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(RegistActivity.this, "请输入手机号...",
					Toast.LENGTH_SHORT).show();
		} else if (!NumberUtils.isMobileNO(userName)) {
			Toast.makeText(RegistActivity.this, "您输入的不是手机号！",
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	// 提交注册信息前的验证
	public boolean isValid() {
		userName = etphone.getText().toString();
		valicationCode = etpassword.getText().toString();
		// Checks only that the fields are empty; unlike the login screen, no password length rule
		// applies here.
		if (userName.equals("")) {
			Toast.makeText(RegistActivity.this, "用户名不能为空!",
					Toast.LENGTH_SHORT).show();
		} else if (valicationCode.equals("")) {
			Toast.makeText(RegistActivity.this, "密码不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating the button after the screen is destroyed.
		time.cancel();
	}
}
