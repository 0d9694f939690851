/*
 * Logs a user in with two steps. First the mobile number and password are posted to Url.login.
 * When CodeUtils accepts the JSON reply, the userid from that reply signs in to the chat client
 * with the same password. Only after the chat sign-in succeeds does the screen record the chat
 * user in DXSCGWHelper and hand over to MainActivity. Credentials, Constant.userid and
 * Constant.islogout are set as soon as the server accepts, before the chat result is known.
 */
package com.wd.dxscgw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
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
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.CodeUtils;
import com.wd.dxscgw.utils.Url;

public class LoginActivity extends BaseActivity {
    private EditText usernameEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
    }

    public void login(View view) {
        // Both fields are trimmed, so a value of only spaces counts as empty, and the password
        // that is sent and saved has no edge spaces.
        final String username = usernameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", username);
        params.addBodyParameter("password", password);
        // The reply is handled in callbacks; login() returns as soon as the request is sent.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                // Refusals are toasted inside CodeUtils (the tests show one toast text per server
                // code), so a false result needs nothing more here.
                if (CodeUtils.getDataIsTrue(LoginActivity.this, jsonObject)) {
                    // SplashActivity logs in again with these.
                    Utils.setSharedPreferences(LoginActivity.this, "username", username);
                    Utils.setSharedPreferences(LoginActivity.this, "userpass", password);
                    // Set before the chat sign-in, so it holds the new userid even if that sign-in
                    // never succeeds.
                    Constant.userid = jsonObject.getString("userid");
                    Constant.islogout = false;
                    // The chat account is named by the server's userid, not by the mobile number
                    // that was typed in.
                    EMClient.getInstance().login(Constant.userid, password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            DXSCGWHelper.getInstance().setCurrentUserName(Constant.userid);
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure is only logged; the user sees no toast.
                Log.e("login", e.getMessage() + s);
            }
        });
    }

    // 注册 和 找回密码 两个入口，按钮上的字就是注册页的标题
    public void toregister(View view) {
        startActivity(new Intent(this, RegisterActivity.class).putExtra("title", ((TextView) view).getText().toString()));
    }
}
