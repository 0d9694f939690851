/*
 * Binds a feed of posts, each with an avatar, text, like and comment counts and an embedded short
 * comment list, and lets the user like a post or send a comment inline. Each row's ViewHole sits
 * in the view's tag and also holds the row's comment adapter and its current text watcher. Liking
 * goes through sendzan, and sending a comment posts the text and then calls getcomment to reload
 * page one of the comments. Both write their results back into the Freshtingdata items, so a
 * recycled row shows them when it is bound again.
 */
package com.wd.dxscgw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.custom.Freshtingdata;
import com.wd.dxscgw.custom.MylistView;
import com.wd.dxscgw.custom.ViewHole;
import com.wd.dxscgw.ui.FreshThingsDetails;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.Url;

import java.util.ArrayList;
import java.util.List;

public class FreshThingsAdapter extends BaseAdapter {

    private Context context;
    /**
     * setres replaces this wholesale; getView and the network callbacks index it by position.
     */
    List<Freshtingdata> list;

    public FreshThingsAdapter(Context context) {
        this.context = context;
        list = new ArrayList<Freshtingdata>() ;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifyDataSetChanged is not called
     * here.
     */
    public void setres(List<Freshtingdata> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHole viewHole = null;
        // A new row inflates the layout once and caches its views and one CommentAdapter in the
        // tag; a recycled row reuses them.
        if (v == null)
        {
            viewHole = new ViewHole();
            v = LayoutInflater.from(context).inflate(R.layout.fresh_thing_item, null);
            viewHole.image = (ImageView) v.findViewById(R.id.avatar);
            viewHole.zan_pic = (ImageView) v.findViewById(R.id.zan_pic);
            viewHole.name = (TextView) v.findViewById(R.id.username);
            viewHole.time = (TextView) v.findViewById(R.id.time);
            viewHole.content = (TextView) v.findViewById(R.id.content);
            viewHole.zan_nums = (TextView) v.findViewById(R.id.zan_nums);
            viewHole.comment_nums = (TextView) v.findViewById(R.id.comment_nums);
            viewHole.lly1 = (LinearLayout) v.findViewById(R.id.lly1);
            viewHole.lly2 = (LinearLayout) v.findViewById(R.id.lly2);
            viewHole.comment_content =(EditText) v.findViewById(R.id.comment_content);
            viewHole.sen_comment = (TextView) v.findViewById(R.id.sen_comment);
            viewHole.btn_more = (TextView) v.findViewById(R.id.tomore);
            viewHole.listview = (MylistView) v.findViewById(R.id.listview);
            // This instance only serves for calls to setdata, which gives each bind a new capped
            // adapter.
            viewHole.commentAdapter = new CommentAdapter(context);
            v.setTag(viewHole);
        }
        else
        {
            viewHole = (ViewHole) v.getTag();
        }

        Picasso.with(context).load(list.get(position).getFace()).into(viewHole.image);
        viewHole.name.setText(list.get(position).getUsername());
        viewHole.time.setText(list.get(position).getAddtime());
        viewHole.content.setText(list.get(position).getContent());
        // Counts show in parentheses, e.g. a like count of "3" shows as "(3)".
        viewHole.zan_nums.setText("("+list.get(position).getZannumber()+")");
        viewHole.comment_nums.setText("("+list.get(position).getCommentnumber()+")");

        // The listeners below capture this holder and the position, and each bind sets new ones,
        // so a recycled row acts on the post it currently shows.
        final ViewHole finalViewHole = viewHole;
        viewHole. lly1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user id set, the tap does nothing and no request is sent.
                if (Constant.userid.length() > 0){
                    sendzan(list.get(position).getId(),position, finalViewHole);

                }
            }
        });
        viewHole.lly2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus in touch mode is turned on first so that requestFocus can take effect, and
                // then the soft keyboard opens on the comment box.
                finalViewHole.comment_content.setFocusableInTouchMode(true);
                finalViewHole.comment_content.setFocusable(true);
                finalViewHole.comment_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(finalViewHole.comment_content, 0);
            }
        });

        // A zan_state of 0 means not liked; any other value shows the pressed icon.
        if (list.get(position).getZan_state() == 0)
        {
            finalViewHole.zan_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.zan_unpressed));
        }
        else
        {
            finalViewHole.zan_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.zan_pressed));
        }

        // One watcher per row: the one from the row's last binding is taken off first.
        viewHole.comment_content.removeTextChangedListener(viewHole.watcher);
        viewHole.comment_content.addTextChangedListener(viewHole.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button shows only while the box holds text and is hidden again once the
                // box is empty.
                if (((""+s).length()) > 0){
                    finalViewHole.sen_comment.setVisibility(View.VISIBLE);
                }else {
                    finalViewHole.sen_comment.setVisibility(View.GONE);
                }
            }
        });

        // Posts the post id, the user id and the box text. Unlike the like button there is no user
        // id check here, and the code in the reply decides the outcome.
        viewHole.sen_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("did",list.get(position).getId());
                params.addBodyParameter("userid", Constant.userid);
                params.addBodyParameter("content",finalViewHole.comment_content.getText().toString());
                new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.freshthingcomment, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Code 200 clears the box and reloads the post's comments through
                        // getcomment, 303 tells the user to log in, and any other code reports a
                        // failure.
                        int code = JSON.parseObject(responseInfo.result).getIntValue("code");
                        if (code == 200)
                        {
                            finalViewHole.comment_content.setText("");
                            getcomment(list.get(position).getId(),finalViewHole,position);

                        }else if (code == 303){
                            Utils.myToast(context,"只有登录以后才能去评论。。。！");
                        }else
                        {
                            Utils.myToast(context, "评论失败！") ;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });

            }
        });

        // The comment field holds a JSON array of comments, which is parsed again on each bind.
        List<Freshtingdata> li = JSON.parseArray(list.get(position).getComment(), Freshtingdata.class);


        // setdata returns a new capped adapter, so at most five comments appear here.
        viewHole.listview.setAdapter(viewHole.commentAdapter.setdata(li));
        Utils.setListViewHeightBasedOnChildren(viewHole.listview);
        // The more button shows when the five-row cap hides comments, e.g. 7 comments give 5 rows
        // and the button, while 5 give 5 rows and no button.
        if (li.size() > 5)
        {
            viewHole.btn_more.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHole.btn_more.setVisibility(View.GONE);
        }

        // Touching the comment list hides the keyboard, and returning false lets the list still
        // handle the touch.
        viewHole.listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(finalViewHole.comment_content.getWindowToken(),0);
                return false;
            }
        });
        // Both the more button and a tap on the row open FreshThingsDetails with the whole post as
        // the serializable "data" extra.
        viewHole.btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                bundle.putSerializable("data",list.get(position));
                Intent in = new Intent(context, FreshThingsDetails.class);
                in.putExtras(bundle);
                context.startActivity(in);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                bundle.putSerializable("data",list.get(position));
                Intent in = new Intent(context, FreshThingsDetails.class);
                in.putExtras(bundle);
                context.startActivity(in);
            }
        });


        return v;
    }

    /**
     * On code 200 this flips the like state and shifts the count by one, counted from the post, and
     * redraws the rows shown, since the row may show another post by the time the reply arrives.
     * Other codes leave the row unchanged.
     */
    private void sendzan(String id, final int position, final ViewHole finalViewHole) {
        // The same request is sent whether the post is being liked or unliked; the stored state
        // decides which way the reply is applied.
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", id);
        params.addBodyParameter("userid", Constant.userid);

        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.freshthingzan, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                int code = JSON.parseObject(responseInfo.result).getIntValue("code");
                if (code == 200)
                {
                    // For example, with zan_state 0 and a count of "4", the icon turns pressed,
                    // "(5)" shows, and the item stores "5" and state 1. With state 1, the same
                    // count goes to "(3)" and state 0.
                    if (list.get(position).getZan_state() == 0)
                    {
                        finalViewHole.zan_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.zan_pressed));
                        int ss = Integer.parseInt(list.get(position).getZannumber()) + 1 ;
                        finalViewHole.zan_nums.setText("("+ss+")");
                        // Stored on the item so that rebinding a recycled row shows the new state
                        // and count.
                        list.get(position).setZannumber(""+ss);
                        list.get(position).setZan_state(1);

                    }
                    else
                    {
                        finalViewHole.zan_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.zan_unpressed));
                        int ss = Integer.parseInt(list.get(position).getZannumber()) - 1 ;
                        finalViewHole.zan_nums.setText("("+ss+")");
                        list.get(position).setZannumber(""+ss);
                        list.get(position).setZan_state(0);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Reloads page one of a post's comments and redraws row posi through the holder it is given,
     * which comes from the bind in which the comment was sent.
     */
    private void getcomment(String did, final ViewHole viewHole, final int posi){
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", "1");
        params.addBodyParameter("did", did);

        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.commentmore, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply's "lists" field is parsed as a JSON array of comments.
                List<Freshtingdata> li = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("lists"), Freshtingdata.class);
                // An empty reply keeps the stored comments and count, and the more button below is
                // still hidden.
                if (li.size() > 0)
                {
                    // Stores the raw JSON and the count so a later getView rebuilds this row from
                    // the fresh comments.
                    list.get(posi).setComment(JSON.parseObject(responseInfo.result).getString("lists"));
                    // The stored and shown count becomes the number of comments returned on page
                    // one.
                    list.get(posi).setCommentnumber(""+li.size());
                    viewHole.comment_nums.setText("("+li.size()+")");
                    // Gives the list a new capped adapter, as setdata would, so at most five rows
                    // show.
                    viewHole.listview.setAdapter(new CommentAdapter(context, li, true));
                    Utils.setListViewHeightBasedOnChildren(viewHole.listview);
                    // The rows shown are redrawn too, in case this row now shows another post.
                    notifyDataSetChanged();
                }
                if (li.size() > 5){
                    viewHole.btn_more.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHole.btn_more.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
