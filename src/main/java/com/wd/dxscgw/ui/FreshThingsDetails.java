/*
 * Shows one post passed in the intent extra "data" (author, avatar, text, like count, comment
 * count and comments) and lets the user like or unlike it and add a comment. onCreate binds the
 * views through initview, fills them from the Freshtingdata object and attaches the listeners. A
 * like click calls sendzan. Sending a comment posts it and then calls getcomment to reload the
 * first page of comments. Both actions set the static flag FreshThingsActivity.needsReload when
 * the server answers with code 200, and the shown like state lives in the post's zan_state.
 */
package com.wd.dxscgw.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.adapter.CommentAdapter;
import com.wd.dxscgw.custom.Freshtingdata;
import com.wd.dxscgw.custom.MylistView;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.Url;

import java.util.List;

public class FreshThingsDetails extends BaseActivity {
    public ImageView image, zan_pic;
    public TextView name, time, content, zan_nums, comment_nums, sen_comment, btn_more;
    public LinearLayout lly1, lly2;
    public EditText comment_content;
    public MylistView comment_listview;
    /**
     * Post being displayed; sendzan flips its zan_state after each successful request, so the next
     * click goes the other way.
     */
    Freshtingdata freshtingdata;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freshthing_detail_layout);

        ((TextView) findViewById(R.id.title)).setText("详情");

        // Must run before any view field is used; every listener and setter below dereferences
        // these fields.
        initview();
        //android 点击空白区域关闭键盘
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        comment_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the comment list hides the keyboard unless the window's soft input mode
                // is the hidden state; returning false lets the list still handle the touch
                // itself.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        // Every line below dereferences this object, so the extra must be present and of type
        // Freshtingdata.
        freshtingdata = (Freshtingdata) getIntent().getSerializableExtra("data");
        Picasso.with(this).load(freshtingdata.getFace()).into(image);
        name.setText(freshtingdata.getUsername());
        time.setText(freshtingdata.getAddtime());
        content.setText(freshtingdata.getContent());
        content.setMaxLines(100);
        // The count is wrapped in parentheses, and sendzan relies on this format by cutting off
        // the first and last character before parsing.
        zan_nums.setText("(" + freshtingdata.getZannumber() + ")");
        comment_nums.setText("(" + freshtingdata.getCommentnumber() + ")");
        lly1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like is only sent when a user id is set; with an empty id the click does
                // nothing.
                if (Constant.userid.length() > 0) {
                    sendzan(freshtingdata.getId());
                }
            }
        });
        // Makes the comment box focusable, focuses it and opens the keyboard; manager is already
        // assigned above, before any click can arrive.
        lly2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置可以获得焦点
                comment_content.setFocusableInTouchMode(true);
                comment_content.setFocusable(true);
                comment_content.requestFocus();
                //获取焦点 光标出现
                manager.showSoftInput(comment_content, 0);
            }
        });
        // zan_state 0 means not liked; any other value shows the pressed icon.
        if (freshtingdata.getZan_state() == 0) {
            zan_pic.setImageDrawable(getResources().getDrawable(R.drawable.zan_unpressed));
        } else {
            zan_pic.setImageDrawable(getResources().getDrawable(R.drawable.zan_pressed));
        }
        //动态控制发送评论按钮，当评论内容为空时，不允许提交评论
        comment_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the box holds at least one character, and
                // a lone space counts.
                if (("" + s).length() > 0) {
                    sen_comment.setVisibility(View.VISIBLE);
                } else {
                    sen_comment.setVisibility(View.GONE);
                }
            }
        });
        sen_comment.setOnClickListener(new View.OnClickListener() {//发表评论
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("did", freshtingdata.getId());
                params.addBodyParameter("userid", Constant.userid);
                params.addBodyParameter("content", comment_content.getText().toString());
                // On code 200 the box is cleared and the comment list is fetched again; any other
                // code shows a toast, and a network failure does nothing.
                new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.freshthingcomment, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (JSON.parseObject(responseInfo.result).getIntValue("code") == 200) {
                            comment_content.setText("");
                            getcomment(freshtingdata.getId());//重新获取评论数据
                            FreshThingsActivity.needsReload = true;

                        } else {
                            Utils.myToast(FreshThingsDetails.this, "评论失败！");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            }
        });
        // The first comments come from a JSON array string stored inside the post itself, not from
        // a request.
        List<Freshtingdata> li = JSON.parseArray(freshtingdata.getComment(), Freshtingdata.class);
        comment_listview.setAdapter(new CommentAdapter(this, li, false));

    }

    /**
     * Shared by the touch listener that hides the keyboard and the click listener that shows it.
     */
    private InputMethodManager manager;

    private void initview() {
        image = (ImageView) findViewById(R.id.avatar);
        zan_pic = (ImageView) findViewById(R.id.zan_pic);
        name = (TextView) findViewById(R.id.username);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);
        zan_nums = (TextView) findViewById(R.id.zan_nums);
        comment_nums = (TextView) findViewById(R.id.comment_nums);
        lly1 = (LinearLayout) findViewById(R.id.lly1);
        lly2 = (LinearLayout) findViewById(R.id.lly2);
        comment_content = (EditText) findViewById(R.id.comment_content);
        sen_comment = (TextView) findViewById(R.id.sen_comment);
        comment_listview = (MylistView) findViewById(R.id.listview);

    }

    /**
     * Sends a like for the post with the current user. The icon, the count and zan_state change
     * only when the server returns code 200. The direction is chosen from the local zan_state, not
     * from the response.
     */
    private void sendzan(String id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", id);
        params.addBodyParameter("userid", Constant.userid);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.freshthingzan, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (JSON.parseObject(responseInfo.result).getIntValue("code") == 200) {
                    FreshThingsActivity.needsReload = true;
                    if (freshtingdata.getZan_state() == 0) {
                        zan_pic.setImageDrawable(getResources().getDrawable(R.drawable.zan_pressed));
                        String s = zan_nums.getText().toString();
                        // For the text "(12)", substring(1, 3) gives "12", which becomes 13 and is
                        // shown as "(13)".
                        int ss = Integer.parseInt(s.substring(1, s.length() - 1));
                        ss += 1;
                        zan_nums.setText("(" + ss + ")");
                        freshtingdata.setZan_state(1);
                    } else {
                        zan_pic.setImageDrawable(getResources().getDrawable(R.drawable.zan_unpressed));
                        String s = zan_nums.getText().toString();
                        // Same parsing as above, counting down: "(13)" becomes "(12)".
                        int ss = Integer.parseInt(s.substring(1, s.length() - 1));
                        ss -= 1;
                        zan_nums.setText("(" + ss + ")");
                        freshtingdata.setZan_state(0);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /***
     * 获取评论
     */
    private void getcomment(String did) {
        // Only page 1 is requested, and the comment count shown is set to the number of entries
        // that page returns.
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", "1");
        params.addBodyParameter("did", did);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.commentmore, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_lists = JSON.parseObject(responseInfo.result);
                String lists = json_lists.getString("lists");
                List<Freshtingdata> li = JSON.parseArray(lists, Freshtingdata.class);
                // An empty list leaves the current adapter and count as they were.
                if (li.size() > 0) {
                    comment_nums.setText("(" + li.size() + ")");
                    comment_listview.setAdapter(new CommentAdapter(FreshThingsDetails.this, li, false));
                    // Called after the new adapter is set, so the height is worked out from the
                    // new rows.
                    Utils.setListViewHeightBasedOnChildren(comment_listview);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
