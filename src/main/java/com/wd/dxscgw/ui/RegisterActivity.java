/*
 * Serves both sign-up and password recovery, picked by the intent's "title" extra. The sign-up
 * title selects Url.sendCode1 and Url.register with a regverifycode field, and any other title
 * selects Url.sendCode2 and Url.forGotPwd with fgdverifycode. togetcode asks the server for a
 * verification code for the entered number and, once it answers 200, locks the code button and
 * number field and starts a countdown. The countdown thread decrements the shared index each
 * second and messages handler, which relabels the button on the main thread. register then posts
 * the number, the code and the password.
 */
package com.wd.dxscgw.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wd.dxscgw.DXSCGWHelper;
import com.wd.dxscgw.R;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.CodeUtils;
import com.wd.dxscgw.utils.Url;

public class RegisterActivity extends BaseActivity {
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	/**
	 * Seconds left in the code countdown: the worker thread counts it down from 60, and togetcode
	 * resets it to 60 only once it has reached 0.
	 */
	private int index = 60;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Each message
	 * shows index, and when it reads 1 the button and number field are unlocked, one second before
	 * the loop reaches 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				((Button) findViewById(R.id.btn_code)).setText(index + "秒");
				if (index == 1) {
					((Button) findViewById(R.id.btn_code)).setClickable(true);
					((Button) findViewById(R.id.btn_code)).setBackgroundResource(R.drawable.em_button_login_bg);
					((Button) findViewById(R.id.btn_code)).setText("获取验证码");
					userNameEditText.setFocusable(true);
					userNameEditText.setFocusableInTouchMode(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_register);

		userNameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		// The title extra is required: equals is called on it here and in every request.
		if (getIntent().getStringExtra("title").equals("找回密码")) {
			((Button) findViewById(R.id.reg_btn)).setText("找回密码");
		}

	}

	public void togetcode(View view) {
		final String username = userNameEditText.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass.
		if (username.length() != 11) {
			Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
		} else {
			// A countdown cut short keeps its remaining value; only a finished one restarts at 60.
			if (index == 0) {
				index = 60;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", username);
			new HttpUtils().send(HttpRequest.HttpMethod.POST, getIntent().getStringExtra("title").equals("注册") ? Url.sendCode1 : Url.sendCode2, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("ddddd", responseInfo.result);
					try {
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						int code = jsonObject.getIntValue("code");
						if (code == 200) {
							Utils.myToast(RegisterActivity.this, "发送成功");
							// A reply to a second tap, while the countdown runs, starts no second one.
							boolean counting = !((Button) findViewById(R.id.btn_code)).isClickable();
							((Button) findViewById(R.id.btn_code)).setClickable(false);
							((Button) findViewById(R.id.btn_code)).setBackgroundResource(R.drawable.btn_bg5);
							userNameEditText.setFocusable(false);
							userNameEditText.setFocusableInTouchMode(false);
							if (!counting) new Thread(new Runnable() {
								@Override
								public void run() {
									// Each pass posts first, then sleeps and decrements, so the
									// button reads 60 down to 1 over about sixty seconds.
									while (index > 0) {
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										index--;
									}

								}
							}).start();
						}else if(code==305){
							if (getIntent().getStringExtra("title").equals("注册")) {
								Utils.myToast(RegisterActivity.this, "用户已存在！");
							}else{
								Utils.myToast(RegisterActivity.this, "用户不存在存在！");
							}
						}
					} catch (Exception e) {
						// Any exception in the success path, such as a body that is not JSON, ends
						// here with this toast.
						Utils.myToast(RegisterActivity.this, "手机号已受限");
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {

				}
			});
		}
	}

	public void register(View view) {
		final String username = userNameEditText.getText().toString().trim();
		// The field named passwordEditText supplies the verification code, and the confirmation
		// field supplies the password sent to the server.
		final String code = passwordEditText.getText().toString().trim();
		final String confirm_pwd = confirmPwdEditText.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		} else if (TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
		}
		else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(code)  && !TextUtils.isEmpty(confirm_pwd)) {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
			pd.show();
			// The request is built and sent from a new thread, and the progress dialog stays up
			// until a callback dismisses it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.addBodyParameter("mobile", username);
					params.addBodyParameter("password", confirm_pwd);
					if (getIntent().getStringExtra("title").equals("注册")) {
						params.addBodyParameter("regverifycode", code);
					} else {
						params.addBodyParameter("fgdverifycode", code);
					}
					new HttpUtils().send(HttpRequest.HttpMethod.POST, getIntent().getStringExtra("title").equals("注册") ? Url.register : Url.forGotPwd, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(final ResponseInfo<String> responseInfo) {
							Log.e("dddddd", responseInfo.result);
							final JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							Log.e("dd", responseInfo.result);
							// When CodeUtils.getDataIsTrue accepts the reply, the returned
							// "userid" is stored as the current user name unless the activity is
							// already finishing, and the screen closes.
							if (CodeUtils.getDataIsTrue(RegisterActivity.this, jsonObject)) {
								RegisterActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										if (!RegisterActivity.this.isFinishing()) {
											DXSCGWHelper.getInstance().setCurrentUserName(jsonObject.getString("userid"));
										}
										RegisterActivity.this.finish();
									}

								});
								RegisterActivity.this.finish();

							}
							// Dismissed whichever way the check went, so a rejected reply leaves
							// the user on the form.
							pd.dismiss();
						}

						@Override
						public void onFailure(HttpException e, String s) {
							pd.dismiss();
							Log.e("ggg", s + e.getMessage());
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void back(View view) {
		finish();
	}
}
