/*
 * Shows the splash screen, records the display size and then chooses the next screen from saved
 * credentials. With both a stored username and password it posts them to Url.login. If CodeUtils
 * accepts the reply, the returned userid is stored and a background thread decides between
 * MainActivity and LoginActivity based on DXSCGWHelper's login state. When credentials are missing
 * or the reply is rejected it goes straight to LoginActivity, and a failed request opens
 * MainActivity. Every path ends with finish(), so the splash is not left on the back stack.
 */
package com.wd.dxscgw.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.DXSCGWHelper;
import com.wd.dxscgw.R;
import com.wd.dxscgw.utils.CodeUtils;
import com.wd.dxscgw.utils.Url;

public class SplashActivity extends BaseActivity {
	/**
	 * Screen width and height in pixels, set in onCreate and readable from other classes without
	 * an instance.
	 */
	public static int w;
	public static int h;
	
	private TextView versionText;
	private RelativeLayout rootLayout;
	/**
	 * Minimum time in milliseconds the splash stays up on the logged-in path; time spent loading
	 * chat data is subtracted from it.
	 */
	private static final int sleepTime = 2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.em_activity_splash);
		w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		h = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		super.onCreate(savedInstanceState);
		// The same display size is also copied into Constant.width and Constant.height.
		Constant.width= getWindow().getWindowManager().getDefaultDisplay().getWidth();
		Constant.height=getWindow().getWindowManager().getDefaultDisplay().getHeight();
		rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
		versionText = (TextView) findViewById(R.id.tv_version);
		// The version text comes from the chat SDK's config, not from the app package.
		versionText.setText(getVersion());
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//得到sharedpreferences文件；
		final SharedPreferences sharedPreferences = getSharedPreferences("dxscgw", MODE_PRIVATE);
		// Both stored values must be non-empty to try an automatic login; otherwise the else
		// branch asks for them again.
		if(sharedPreferences.getString("userpass","").length()!=0&&sharedPreferences.getString("username","").length()!=0){
			RequestParams p = new RequestParams();
			p.addBodyParameter("mobile",sharedPreferences.getString("username",""));
			p.addBodyParameter("password",sharedPreferences.getString("userpass",""));
			new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.login, p, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("gg",responseInfo.result);
					JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					// getDataIsTrue decides whether the login reply counts as success; a false
					// result sends the user to LoginActivity.
					if (CodeUtils.getDataIsTrue(SplashActivity.this, jsonObject)){
						// The userid is stored before the thread starts, so MainActivity and later
						// screens can read Constant.userid.
						Constant.userid=jsonObject.getString("userid");
						// Loading groups and conversations and sleeping both block, so they run
						// off the UI thread.
						new  Thread(new  Runnable()  {
							public  void  run()  {
								if (DXSCGWHelper.getInstance() .isLoggedIn())  {
									long start = System.currentTimeMillis();
									// ** 免登陆情况  加载所有本地群和回话
									//  **  manually  load  all  local  groups  and  conversations
									EMClient.getInstance().groupManager().loadAllGroups();
									EMClient.getInstance().chatManager().loadAllConversations();
									long costTime = System.currentTimeMillis() - start;
									//wait  for  2s
									if (sleepTime - costTime > 0) {
										try {
											Thread.sleep(sleepTime - costTime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									//跳转至 主界面 但是之前的联系人，群组，还有会话页面已经加载至本地；
									startActivity(new Intent(SplashActivity.this,MainActivity.class));
									finish();
								}  else  {
									try  {
										Thread.sleep(sleepTime);
									}  catch  (InterruptedException  e)  {
									}
									//跳转至登录页面
									startActivity(new Intent(SplashActivity.this,LoginActivity.class));
									finish();
								}
							}
						}).start();
					}else{
						startActivity(new Intent(SplashActivity.this,LoginActivity.class));
						finish();
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Log.e("dd","dd");
					// A network failure still opens MainActivity, and Constant.userid is not set
					// on this path.
					startActivity(new Intent(SplashActivity.this,MainActivity.class));
					finish();
				}
			});
		}else{
			Toast.makeText(this,"需要重新输入用户名或者密码",Toast.LENGTH_SHORT).show();
			startActivity(new Intent(SplashActivity.this,LoginActivity.class));
			finish();
		}

	}
	/**
	 * 获取当前版本号
	 */
	private String getVersion() {
		return EMClient.getInstance().getChatConfig().getVersion();
	}
}
