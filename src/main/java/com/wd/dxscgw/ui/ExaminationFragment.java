package com.wd.dxscgw.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wd.dxscgw.R;
import com.wd.dxscgw.adapter.MyAdapter;
import com.wd.dxscgw.custom.ObjectsData;
import com.wd.dxscgw.custom.XListView;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a paged list for one category at a time. Each category's loaded pages are kept in maps
 * under its catid, so switching back to a category reuses them without a new request.
 */
public class ExaminationFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private XListView listview;
	private MyAdapter adapter;
	private Dialog dialog;
	private int page = 1;
	private List<ObjectsData> list;
	private Button btn_1, btn_2, btn_3;
	private Map<String, List<ObjectsData>> maps;
	private String catid = "88";
	private int res = R.layout.information_listview_item;
	private EditText query;
	private String key = "";
	private String url = Url.policy;
	/**
	 * Names the SharedPreferences key that stores the last page that returned data for the
	 * selected tab. setbtnbg switches it to page_3_1, page_3_2 or page_3_3.
	 */
	String page_type = "page_3_1";

	/**
	 * The key of the saved page for a request to url: the tab's own, or its search's for
	 * Url.query. The reply saves the page under it and load more reads it back.
	 */
	private String pageKey(String url) {
		return (url.equals(Url.query) ? "query_" : "") + page_type;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.examinationfragment_layout, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dialog = Utils.getdialog(getActivity());
		maps = new HashMap<>();
		dialog.show();
		listview = (XListView) getView().findViewById(R.id.listview);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);

		list = new ArrayList<>();
		adapter = new MyAdapter(getActivity());
		getdata(page, catid, Url.policy, res);
		adapter.setres(R.layout.information_listview_item, list);
		listview.setAdapter(adapter);

		btn_1 = (Button) getView().findViewById(R.id.btn_1);
		btn_2 = (Button) getView().findViewById(R.id.btn_2);
		btn_3 = (Button) getView().findViewById(R.id.btn_3);

		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		query = (EditText) getView().findViewById(R.id.query);
		key = query.getText().toString();
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including clearing the box, restarts at page 1 and switches url to the
				// query endpoint. Later refresh and load-more keep searching until a category
				// button sets url back.
				page = 1;
				url = Url.query;
				key = s + "";
				getdata1(page, catid, Url.query, res, s + "");
			}
		});
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Shows the time saved by the previous refresh, then saves now. On the first refresh
		// nothing is stored, so the current time is shown and saved.
		if (Utils.getSharedPreferences(getActivity(), "ExaminationFragment").length() != 0) {
			listview.setRefreshTime(Utils.getSharedPreferences(getActivity(), "ExaminationFragment"));
			Utils.setSharedPreferences(getActivity(), "ExaminationFragment", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
		} else {
			Utils.setSharedPreferences(getActivity(), "ExaminationFragment", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
			listview.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				getdata1(page, catid, url, res, key);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Resumes from the stored page for the current tab, or for its search while one is shown.
		// A stored 0 counts as none, so 1 is written. After the increment, the first load-more
		// asks for page 2.
		String type = pageKey(url);
		if (Utils.getintSharedPreferences(getActivity(), type) != 0) {
			page = Utils.getintSharedPreferences(getActivity(), type);
		} else {
			page = 1;
			Utils.setSharedPreferences(getActivity(), type, 1);
		}
		page++;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				getdata1(page, catid, url, res, key);
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_1:
				setbtnbg(1);
				dialog.show();
				url = Url.policy;
				catid = "88";
				res = R.layout.information_listview_item;
				// A category with a cached list is shown at once with no request. Otherwise page 1
				// is fetched.
				if (maps.get(catid) == null) {
					getdata(1, catid, Url.policy, res);
				} else {
					adapter.setres(res, list = maps.get(catid));
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					dismissdialog();
				}
				break;
			case R.id.btn_2:
				setbtnbg(2);
				dialog.show();
				url = Url.policy;
				catid = "92";
				res = R.layout.information_listview_item;
				if (maps.get(catid) == null) {
					getdata(1, catid, Url.policy, res);
				} else {
					adapter.setres(res, list = maps.get(catid));
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					dismissdialog();
				}
				break;
			case R.id.btn_3:
				setbtnbg(3);
				dialog.show();
				url = Url.policy;
				catid = "93";
				res = R.layout.information_listview_item;
				if (maps.get(catid) == null) {
					getdata(1, catid, Url.policy, res);
				} else {
					adapter.setres(res, list = maps.get(catid));
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					dismissdialog();
				}
				break;
			default:
				break;
		}
	}

	private void setbtnbg(int i) {
		if (i == 1) {
			page_type = "page_3_1";
			btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
			btn_1.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
		} else {
			btn_1.setBackgroundDrawable(null);
			btn_1.setTextColor(getResources().getColor(R.color.white));
		}
		if (i == 2) {
			page_type = "page_3_2";
			btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
			btn_2.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
		} else {
			btn_2.setBackgroundDrawable(null);
			btn_2.setTextColor(getResources().getColor(R.color.white));
		}
		if (i == 3) {
			page_type = "page_3_3";
			btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
			btn_3.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
		} else {
			btn_3.setBackgroundDrawable(null);
			btn_3.setTextColor(getResources().getColor(R.color.white));
		}
		// Switching tabs restores the page counter from that tab's stored value, or starts it at
		// 1.
		if (Utils.getintSharedPreferences(getActivity(), page_type) != 0) {
			page = Utils.getintSharedPreferences(getActivity(), page_type);
		} else {
			page = 1;
			Utils.setSharedPreferences(getActivity(), page_type, 1);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row shown, search results included; getItemAtPosition allows for the list's header.
		startActivity(new Intent(getActivity(), Information_Details.class).putExtra("id", ((ObjectsData) parent.getItemAtPosition(position)).getId() + ""));
	}

	private void getdata(final int page, final String cateid, final String url, final int res) {
		// A null key means no "key" body parameter is sent.
		getdata1(page, cateid, url, res, null);
	}

	/**
	 * The parameters shadow the fields of the same name. The callback sees page, url and res as
	 * they were when the request was sent.
	 */
	private void getdata1(final int page, final String cateid, final String url, final int res, String key) {
		RequestParams params = new RequestParams();
		if (key != null)
			params.addBodyParameter("key", key);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("catid", cateid);
		final String type = pageKey(url);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// A reply that comes after the screen has closed is dropped.
				if (getActivity() == null)
					return;
				if (JSON.parseObject(responseInfo.result).getString("lists").length() > 0) {
					// The page number is saved only when the page returned items, so load-more
					// continues from the last page that had data. It goes under the key of the tab,
					// or of the tab's search, that sent the request.
					Utils.setSharedPreferences(getActivity(), type, page);
					List<ObjectsData> listss = list;
					list = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("lists"), ObjectsData.class);
					// For later pages, the new items are appended to the rows shown, the cached
					// list for cateid or the search's results. For example, 10 items plus a page
					// of 10 gives 20. Page 1 replaces the list.
					if (page != 1) {
						listss.addAll(list);
						list = listss;
					}
					// Search results are never cached, so cached category lists hold only category
					// pages.
					if (!url.equals(Url.query))
						maps.put(cateid, list);
				} else {
					// An empty first page shows a new empty list and leaves the cache as it was. An
					// empty later page keeps the list and shows a toast.
					if (page == 1)
						list = new ArrayList<>();
					else
						Utils.myToast(getActivity(), "没有更多数据。。");
				}
				adapter.setres(res, list);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Waits one second so the dialog just shown stays briefly visible when cached data is shown.
	 */
	private void dismissdialog() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 1000);
	}

}
