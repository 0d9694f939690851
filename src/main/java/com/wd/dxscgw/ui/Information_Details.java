/*
 * Shows one article's details. getdata posts the intent's "id" to Url.policyDetails and, on code
 * 200, does three things: it loads the reply's "url" into the WebView, fills the like, comment and
 * share counts, and keeps id, url1, title and description in fields. The three bottom bars act on
 * that kept state: rl1 flips the like locally and posts to Url.zan, rl2 opens a share dialog whose
 * rows call sendWx, and rl3 opens a comment dialog that posts through sendcontent. Until the first
 * detail reply arrives, id and url are empty strings and title and desc are null.
 */
package com.wd.dxscgw.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.custom.MyDialog;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.Url;

public class Information_Details extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl1, rl2, rl3;
    /**
     * True while the page shows the article as liked; getdata sets it from zan_state and each rl1
     * tap flips it.
     */
    private boolean is_z = false;
    private ImageView btn_z;
    private TextView z_num, f_num, p_num;
    private WebView webView;
    /**
     * Starts empty and is replaced by the "id" from the detail reply; it is the articleid sent
     * with likes and comments.
     */
    private String id = "";
    /**
     * Share link taken from the reply's "url1", kept apart from the "url" page that the WebView
     * loads.
     */
    private String url = "";
    private String title, desc;

    /**
     * Created and registered with Constant.APP_ID in onCreate before any share can happen, since
     * sendWx sends through it.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.information_details);
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);
        api.registerApp(Constant.APP_ID);
        ((TextView) findViewById(R.id.title)).setText("详情");
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        btn_z = (ImageView) findViewById(R.id.btn_z);
        z_num = (TextView) findViewById(R.id.z_num);
        f_num = (TextView) findViewById(R.id.f_num);
        p_num = (TextView) findViewById(R.id.p_num);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Scripts are enabled for the page loaded from the detail reply, and the zoom buttons stay
        // off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Called last so that every view it writes in its callback is already bound.
        getdata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                // The icon and count change at once, before the server answers: a count of 12
                // becomes 13 on a like and back to 12 on the next tap. The reply is only logged
                // and never alters them.
                if (is_z) {
                    btn_z.setImageDrawable(getResources().getDrawable(R.drawable.zan_unpressed));
                    is_z = false;
                    // parseInt needs z_num to hold a plain integer, as written from zan_number by
                    // getdata.
                    z_num.setText("" + (Integer.parseInt(z_num.getText().toString()) - 1));
                } else {
                    btn_z.setImageDrawable(getResources().getDrawable(R.drawable.zan_pressed));
                    is_z = true;
                    z_num.setText("" + (Integer.parseInt(z_num.getText().toString()) + 1));
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("articleid", id);
                params.addBodyParameter("userid", Constant.userid.length() > 0 ? Constant.userid : Constant.Installation_id);
                // Like and unlike send the same request, with no field telling them apart.
                new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.zan, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("zan", responseInfo.result);
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        if (jsonObject.getIntValue("code") == 200) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
                break;
            case R.id.rl2:
                // A fresh share dialog is built on every tap.
                final MyDialog dialog = new MyDialog(Information_Details.this, R.style.add_dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = LayoutInflater.from(this).inflate(R.layout.share_dialog_layout, null);
                // These locals hide the fields of the same names and refer to the three rows
                // inside the share layout, not the bottom bars.
                RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
                RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
                RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
                rl1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row closes the dialog first, then shares with its own scene value.
                        dialog.dismiss();
                        // 0, 1 and 2 are the WeChat SDK's values for the session, timeline and
                        // favorite scenes.
                        sendWx(0);

                    }
                });
                rl2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sendWx(1);
                    }
                });
                rl3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sendWx(2);
                    }
                });
                dialog.setContentView(view);
                dialog.show();
                break;
            case R.id.rl3:
                final MyDialog dialog1 = new MyDialog(Information_Details.this, R.style.add_dialog);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view1 = LayoutInflater.from(this).inflate(R.layout.information_details_comment, null);
                final EditText content = (EditText) view1.findViewById(R.id.content);
                Button cancel = (Button) view1.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                Button send = (Button) view1.findViewById(R.id.send);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming is only for the emptiness check. The text is sent untrimmed, so
                        // "  hi " goes with its spaces, while input of spaces alone gets the
                        // toast.
                        if (content.getText().toString().trim().length() > 0 ) {
                            sendcontent(id, content.getText().toString(),dialog1);
                        } else {
                            Toast.makeText(Information_Details.this, "请正确填写评论内容。。。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The width is the display width so the comment box spans the screen, and the
                // height wraps the content.
                dialog1.setContentView(view1, new ViewGroup.LayoutParams(dialog1.getWindow().getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog1.show();
                break;
        }
    }

    /**
     * Posts a comment. On code 200 it closes the given dialog and calls getdata so the counts are
     * refreshed. Any other code shows a toast and leaves the dialog open with its text, and a
     * network failure does nothing, also leaving it open.
     */
    private void sendcontent(String articleid, String content,final MyDialog dialog) {
        RequestParams params = new RequestParams();
        // String concatenation turns a null id into the text "null" rather than failing.
        params.addBodyParameter("articleid", ""+articleid);
        params.addBodyParameter("userid", Constant.userid.length() > 0 ? Constant.userid : Constant.Installation_id);
        params.addBodyParameter("content", content);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.comment, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                if(jsonObject.getIntValue("code")== 200){
                    dialog.dismiss();
                    getdata();
                }else{
                    Toast.makeText(Information_Details.this,"提交失败！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Shares the stored url, title and desc as a WeChat webpage message with a 150 by 150
     * thumbnail of the app icon; flag goes straight into req.scene. Before getdata succeeds, the
     * link is empty and the title and description are null.
     */
    private void sendWx(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        // The icon is scaled to exactly 150 by 150, whatever its own aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;
        api.sendReq(req);
        Log.e("web", url + "--" + title + "--" + desc);
    }

    /**
     * Appends the current millisecond time to type, or returns the time alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fetches the detail record and fills the page. It runs from onCreate and again after each
     * accepted comment, and each run overwrites the fields and counts from the newest reply.
     */
    private void getdata() {
        RequestParams params = new RequestParams();
        // The article id comes from the intent extra, not from the id field, which holds what the
        // previous reply returned.
        params.addBodyParameter("id", getIntent().getStringExtra("id"));
        // As in the like and comment requests, the installation id stands in when no one is
        // logged in, so the like state comes back for either; with neither, no userid is sent.
        if (Constant.userid.length() > 0 || Constant.Installation_id.length() > 0) {
            params.addBodyParameter("userid", Constant.userid.length() > 0 ? Constant.userid : Constant.Installation_id);
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.policyDetails, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ddd", responseInfo.result);
                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                // A reply with any other code leaves the page and every field as they were, and a
                // network failure does the same.
                if (jsonObject.getIntValue("code") == 200) {
                    id = jsonObject.getString("id");
                    url = jsonObject.getString("url1");
                    webView.loadUrl(jsonObject.getString("url"));
                    if (jsonObject.getIntValue("zan_state") == 1) {
                        is_z = true;
                        btn_z.setImageDrawable(getResources().getDrawable(R.drawable.zan_pressed));
                    }
                    z_num.setText(jsonObject.getString("zan_number"));
                    p_num.setText(jsonObject.getString("comment_number"));
                    f_num.setText(jsonObject.getString("share_number"));
                    title = jsonObject.getString("title");
                    desc = jsonObject.getString("description");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
