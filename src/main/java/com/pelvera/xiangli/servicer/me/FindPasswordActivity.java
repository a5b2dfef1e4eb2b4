/*
 * Runs a password recovery screen in two steps: first it requests an SMS code for a phone number,
 * then it submits that phone number with a four-digit code. Both steps post to
 * Connect.REQUEST_URL, and the confirm step also sends valCode. isvalidate checks the phone format
 * and stores it in phone, and isValid re-reads both fields and stores the code in valicationCode.
 * The request methods read those fields, so validation must run first. The numeric code string in
 * the server's reply chooses the toast, and code "1" on the final step opens the login screen and
 * closes this one. A 60-second TimeCount locks the send control after a code is sent.
 */
package com.pelvera.xiangli.servicer.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.LoginActivity;
import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.NumberUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_findpassword)
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set from the phone field by isvalidate and isValid; the request builders read this field
	 * rather than the view.
	 */
	private String phone;
	private String valicationCode;
	@ViewInject(R.id.et_findpw_confirm)
	private EditText etnext;
	@ViewInject(R.id.et_findpw_getcode)
	private EditText etgetcode;
	@ViewInject(R.id.top_title)
	private TextView tvtitle;
	@ViewInject(R.id.et_findpw_phone)
	private EditText etphone;
	@ViewInject(R.id.et_findpw_code)
	private EditText etcode;
	@ViewInject(R.id.top_title_back)
	private ImageView ivgoback;
	@ViewInject(R.id.tv_findpw_tishi)
	private TextView tvtishi;
	
    /**
     * Created once in onCreate and started only when the server confirms that an SMS was sent.
     */
    private TimeCount time;  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		tvtitle.setText("找回密码");
		tvtishi.setText("输入你所绑定的手机号码，即可通过手机号+短信密码找回密码");
		etphone.setEnabled(true);
		
		// A total of 60000 ms with a tick every 1000 ms gives a 60-second countdown shown in whole
		// seconds.
		time = new TimeCount(60000, 1000);
	
		
		etnext.setOnClickListener(this);
		etgetcode.setOnClickListener(this);
		ivgoback.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_findpw_getcode:

			if (isvalidate()) {
				getCodeFromNet();
			}

			break;
		case R.id.et_findpw_confirm:

			// Evaluation stops at the first false, so an empty or malformed phone number is
			// reported before isValid checks the code, and only one error toast appears.
			if (isvalidate() && isValid()) {
				getDataFromNet();
			}

			break;
			// 返回按钮点击事件
		case R.id.top_title_back:
			FindPasswordActivity.this.finish();
			break;
		}
	}

	// 从服务器获取验证码的方法
	private void getCodeFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, Connect.REQUEST_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stays null if the reply is not JSON or has no code key, and then falls through
				// to the generic error toast. Putting the constant first in each equals call keeps
				// the null from throwing.
				String code = null;
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					code = object.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("0".equals(code)) {
					Toast.makeText(FindPasswordActivity.this, "该手机号码不是已注册手机号，不能接收短信密码！", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(code)) {
					// Starting the countdown disables the send control, so no second code can be
					// requested for 60 seconds.
					time.start();
					Toast.makeText(FindPasswordActivity.this, "短信密码发送成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FindPasswordActivity.this, "出现异常，稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FindPasswordActivity.this, "联网请求失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 从网络请求数据
	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("valCode", valicationCode);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, Connect.REQUEST_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FindPasswordActivity.this, "联网请求失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 解析网络返回的数据
	protected void processData(String result) {
		// An empty body is treated as an error before any parsing is tried.
		if (result.equals("")) {
			Toast.makeText(FindPasswordActivity.this, "出现异常，稍后再试！", Toast.LENGTH_SHORT).show();
		} else {
			String code = null;
			try {
				JSONObject object = new JSONObject(result);
				code = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Codes 0 and 2 show the same message; any other value, or a null code after a parse
			// failure, reaches the final else.
			if ("0".equals(code)) {
				Toast.makeText(FindPasswordActivity.this, "密码不正确！", Toast.LENGTH_SHORT).show();
			} else if ("1".equals(code)) {
				Toast.makeText(FindPasswordActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
				// 跳转到登录页面
				Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from the login screen does not
				// return here.
				finish();
			} else if ("2".equals(code)) {
				Toast.makeText(FindPasswordActivity.this, "密码不正确！", Toast.LENGTH_SHORT).show();
			} else if ("3".equals(code)) {
				Toast.makeText(FindPasswordActivity.this, "非接收密码手机！", Toast.LENGTH_SHORT).show();
			} else if ("4".equals(code)) {
				Toast.makeText(FindPasswordActivity.this, "该手机号已注册，请直接登录！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FindPasswordActivity.this, "注册失败，稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 验证手机号的合法性
	private boolean isvalidate() {
		boolean istrue = false;
		phone = etphone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(FindPasswordActivity.this, "请输入手机号...", Toast.LENGTH_SHORT).show();
		} else if (!NumberUtils.isMobileNO(phone)) {
			Toast.makeText(FindPasswordActivity.this, "您输入的不是手机号！", Toast.LENGTH_SHORT).show();
		} else {
			istrue = true;
		}
		return istrue;
	}

	public boolean isValid() {
		boolean valid = false;
		phone = etphone.getText().toString();
		valicationCode = etcode.getText().toString();

		if (phone.equals("")) {
			Toast.makeText(FindPasswordActivity.this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
		} else if (valicationCode.equals("")) {
			Toast.makeText(FindPasswordActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// 检测验证码是否为4位数字
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(valicationCode);
			if (m.matches() && valicationCode.length() == 4) {
				valid = true;
			} else {
				Toast.makeText(FindPasswordActivity.this, "请输入正确格式的密码!", Toast.LENGTH_SHORT).show();
			}
		}
		return valid;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only when both the request code and the result code are 1.
		if (resultCode==1 && requestCode == 1) {
			FindPasswordActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending ticks, so onTick and onFinish do not update the send control after the
		// activity is gone.
		time.cancel();
	}
	
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕时触发  
        	// Restores the label and re-enables the control, so a new code can be requested.
        	etgetcode.setText("发送密码");  
        	etgetcode.setEnabled(true);
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	etgetcode.setEnabled(false);  
        	// Integer division drops the remainder, so 12500 ms remaining is shown as 12 seconds.
        	etgetcode.setText(millisUntilFinished / 1000+"秒");  
        }  
    }

}
