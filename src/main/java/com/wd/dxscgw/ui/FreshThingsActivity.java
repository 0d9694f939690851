/*
 * Shows a paged list of posts from Url.freshthinglists and lets the user publish one through a
 * dialog. Every load goes through getdata, which posts the page number, plus userid when one is
 * set, and hands the parsed posts to the adapter. The shared page counter is set back to 1 by
 * pull-down, onRefresh and a reload on resume, and raised by the two load-more handlers before
 * their request is sent. A post that the server accepts with code 200 closes the dialog and
 * reloads page 1.
 */
package com.wd.dxscgw.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.adapter.FreshThingsAdapter;
import com.wd.dxscgw.custom.Freshtingdata;
import com.wd.dxscgw.custom.MyDialog;
import com.wd.dxscgw.custom.Wddlistview;
import com.wd.dxscgw.custom.XListView;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists fresh-thing posts and lets the user publish one. The list can be reloaded by pulling down,
 * by paging, or on resume when needsReload is set.
 */
public class FreshThingsActivity extends BaseActivity implements Wddlistview.OnRefreshListener, XListView.IXListViewListener {
	private Wddlistview listView;
	private FreshThingsAdapter adapter;
	private List<Freshtingdata> list;
	private Dialog dialog;
	private InputMethodManager manager;
	/**
	 * The page most recently asked for; it moves before the reply arrives, so it does not show
	 * which pages actually loaded.
	 */
	private int page = 1;
	/**
	 * Static, so it is shared by every instance; onResume clears it before reloading, so one set
	 * causes exactly one reload.
	 */
	public static boolean needsReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fresh_things_alayout);
		dialog = Utils.getdialog(this);
		// The loading dialog stays up until the first getdata call succeeds or fails, since both
		// callbacks dismiss it.
		dialog.show();
		initview();
		getdata(page);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the soft keyboard unless the window's soft input mode is
				// SOFT_INPUT_STATE_HIDDEN; a null focus would have no window token, so it is
				// checked first.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles pulls.
				return false;
			}
		});
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onDownPullRefresh() {
		page = 1;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header is hidden as soon as the request is sent, about 2000 ms after the
				// pull, not when the reply arrives.
				getdata(1);
				listView.hideHeaderView();
			}
		}, 2000);
	}

	@Override
	public void onLoadingMore() {
		// A later page is added after the posts shown.
		page++;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getdata(page);
				listView.hideFooterView();
			}
		}, 2000);
	}

	private void initview() {
		((TextView) findViewById(R.id.title)).setText("新鲜事");
		list = new ArrayList<>();
		listView = (Wddlistview) findViewById(R.id.listview);
		adapter = new FreshThingsAdapter(this);
		adapter.setres(list);
		listView.setAdapter(adapter);
	}


	public void tofabu(View view) {
		final MyDialog dialog = new MyDialog(this, R.style.add_dialog);
		View v = LayoutInflater.from(this).inflate(R.layout.fabu_dialog, null);
		Button btn1 = (Button) v.findViewById(R.id.btn1);
		Button btn2 = (Button) v.findViewById(R.id.btn2);
		final EditText editText = (EditText) v.findViewById(R.id.content);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is blank after trimming is ignored, but the untrimmed text is what
				// gets sent.
				if (editText.getText().toString().trim().length() > 0)
					sendFabu(editText.getText().toString(), dialog);
			}
		});

		dialog.setContentView(v);
		dialog.show();
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Both branches write the current time in the same format, so the stored value is replaced
		// either way.
		if (Utils.getSharedPreferences(this, "FreshThingsActivity").length() != 0) {
			Utils.setSharedPreferences(this, "FreshThingsActivity", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
		} else {
			Utils.setSharedPreferences(this, "FreshThingsActivity", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getdata(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		page++;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getdata(page);
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
	}

	private void sendFabu(String content, final MyDialog dialog) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", Constant.userid);
		params.addBodyParameter("content", content);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.sendfabu, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only code 200 closes the dialog; any other code, or a network failure, leaves it
				// open with the text still in it.
				if (JSON.parseObject(responseInfo.result).getIntValue("code") == 200) {
					Utils.myToast(FreshThingsActivity.this, "发布成功！");
					dialog.dismiss();
					getdata(1);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private void getdata(int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		// An empty userid is left out of the request rather than sent as an empty value.
		if (Constant.userid.length() > 0)
			params.addBodyParameter("userid", Constant.userid);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.freshthinglists, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("dd", responseInfo.result);
				dialog.dismiss();
				JSONObject jsonObject = JSON.parseObject(responseInfo.result);
				// A missing "lists" key leaves the posts unchanged and shows a toast. An empty
				// array is not null, so on page 1 it empties the list, and on a later page it
				// appends nothing; for example, 10 shown plus an empty page still shows 10.
				if (jsonObject.getString("lists") != null) {
					List<Freshtingdata> shown = list;
					list = JSON.parseArray(jsonObject.getString("lists"), Freshtingdata.class);
					// Page 1 replaces the posts; a later page is appended to them.
					if (page > 1) {
						shown.addAll(list);
						list = shown;
					}
					adapter.setres(list);
					adapter.notifyDataSetChanged();
				} else {
					Utils.myToast(FreshThingsActivity.this, "已经加载完所有内容。。。");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsReload) {
			needsReload = false;
			// The counter is reset and the header shown at once, while the fetch itself waits 2000
			// ms.
			page = 1;
			listView.showHeaderView();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getdata(1);
					listView.hideHeaderView();
				}
			}, 2000);
		}
	}
}
