/*
 * Public fields only, with no logic: one row's views, its nested MylistView with that list's
 * CommentAdapter, and a TextWatcher, kept in one object so a row can reach them all.
 */
package com.wd.dxscgw.custom;

import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wd.dxscgw.adapter.CommentAdapter;

/**
 * The views of one FreshThingsAdapter row.
 */
public class ViewHole {
    public ImageView image, zan_pic;
    public TextView name, time, content, zan_nums, comment_nums, sen_comment, btn_more;
    public LinearLayout lly1, lly2;
    public EditText comment_content;
    public MylistView listview;
    public CommentAdapter commentAdapter;
    public TextWatcher watcher;
}
