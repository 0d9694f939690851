/*
 * Shows a paged list of information items fetched from the server, split into seven category tabs
 * and a search box, with a grid in place of the list for the tab whose category is "54". Tab
 * clicks, refresh, load-more and search edits all end in getdata1. It POSTs the page, the
 * comma-separated category ids and, except on tab clicks, the search text to the current endpoint,
 * then parses the reply's "lists" field into ObjectsData rows for the one shared adapter. Tab
 * results are cached in memory by category string so a revisited tab is redrawn without a request,
 * while search results are not cached. The last loaded page is kept in shared preferences under a
 * key built from the selected tab and whether a search is shown, and load-more reads it back to
 * pick the next page.
 */
package com.wd.dxscgw.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import com.wd.dxscgw.custom.Wddgridview;
import com.wd.dxscgw.custom.XListView;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Comma-separated category ids sent as the "catid" parameter and used as the cache key in
     * maps; it starts as the seventh tab's "50", matching the first request and the initial
     * page_type.
     */
    private String catid = "50";
    /**
     * Rows shown now; after a cached tab is opened it is the same list object as the cache entry,
     * so appending a later page to it also grows that entry.
     */
    private List<ObjectsData> list;
    private MyAdapter adapter;
    /**
     * Page number for the next request; refresh and search reset it to 1, and load-more sets it to
     * the saved page plus one.
     */
    private int page = 1;
    private XListView listview;
    private Wddgridview gridView;
    private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7;
    private Dialog dialog;
    private EditText query;
    /**
     * Row layout handed to the adapter with the data; the fifth and sixth tabs switch to their own
     * layouts.
     */
    private int res = R.layout.information_listview_item;
    public static LinearLayout head;
    /**
     * Cache of the last rows per category string; onClick treats an entry whose list is empty as
     * missing.
     */
    private Map<String, List<ObjectsData>> maps;//保存数据
    /**
     * Endpoint used by refresh and load-more; a search edit switches it to Url.query and any tab
     * click switches it back to Url.policy.
     */
    private String url = Url.policy;
    /**
     * Search text sent as "key" with refresh, load-more and search requests; tab clicks leave it
     * as it is but send no key.
     */
    private String key = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.information_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog stays up until the first reply arrives, success or failure, because
        // getdata1's callbacks dismiss it.
        dialog = Utils.getdialog(getActivity());
        dialog.show();
        maps = new HashMap<String, List<ObjectsData>>();
        listview = (XListView) getView().findViewById(R.id.listview);
        // 加载更多
        listview.setPullLoadEnable(true);
        // 刷新
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);

        list = new ArrayList<>();
        adapter = new MyAdapter(getActivity());
        // First load: page 1 of the seventh tab's category on Url.policy, without a search key.
        getdata(page, catid, Url.policy, R.layout.information_listview_item);
        btn_1 = (Button) getView().findViewById(R.id.btn_1);
        btn_2 = (Button) getView().findViewById(R.id.btn_2);
        btn_3 = (Button) getView().findViewById(R.id.btn_3);
        btn_4 = (Button) getView().findViewById(R.id.btn_4);
        btn_5 = (Button) getView().findViewById(R.id.btn_5);
        btn_6 = (Button) getView().findViewById(R.id.btn_6);
        btn_7 = (Button) getView().findViewById(R.id.btn_7);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        gridView = (Wddgridview) getView().findViewById(R.id.gridview);
        head = (LinearLayout) getView().findViewById(R.id.head);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The grid's view is placed in the head layout with full width and wrapped height.
        head.addView(gridView.getView(), layoutParams);
        listview.setOnItemClickListener(this);
        gridView.setOnItemClickListener(this);
        // Pull-to-refresh on the grid follows the same steps as onRefresh below but ends with the
        // grid's onRefreshComplete instead of onLoad.
        gridView.setonRefreshListener(new Wddgridview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The stored time is that of the previous refresh, so the label shows when the
                // list was last refreshed before this one, and the current time is then stored for
                // next time; on the first refresh nothing is stored, so the current time is shown.
                if (Utils.getSharedPreferences(getActivity(), "InformationFragment").length() != 0) {
                    listview.setRefreshTime(Utils.getSharedPreferences(getActivity(), "InformationFragment"));
                    Utils.setSharedPreferences(getActivity(), "InformationFragment", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
                } else {
                    Utils.setSharedPreferences(getActivity(), "InformationFragment", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
                    listview.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
                }
                // After two seconds the spinner is stopped and page 1 is fetched for the current
                // tab, endpoint and search text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.onRefreshComplete();
                        getdata1(page, catid, url, res, key);
                    }
                }, 2000);
            }

            @Override
            public void onLoadingMore() {
                // When no page is saved, this stores 1 but keeps the in-memory page as it is, so
                // the request is for that page plus one.
                String type = pageKey(url);
                if (Utils.getintSharedPreferences(getActivity(), type)!=0){
                    page = Utils.getintSharedPreferences(getActivity(), type);
                }else{
                    Utils.setSharedPreferences(getActivity(), type,1);
                }
                page++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.onRefreshComplete();
                        getdata1(page, catid, url, res, key);
                    }
                }, 2000);
            }
        });
        query = (EditText) getView().findViewById(R.id.query);
        // key takes the box's text at start-up; later edits update it through the watcher.
        key = query.getText().toString();
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, an emptied box included, restarts from page 1 on Url.query with the
                // current tab's category; from then on refresh and load-more also use Url.query
                // until a tab is clicked.
                page = 1;
                url = Url.query;
                key = s + "";
                getdata1(page, catid, Url.query, res, s + "");
            }
        });
    }

    /**
     * Stops the list's pull-to-refresh and load-more indicators; callers run it before the fetch,
     * so the indicators stop whether or not the fetch succeeds.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    // 刷新
    @Override
    public void onRefresh() {
        // Pull-down on the list fetches page 1 again for the current tab, endpoint and search text
        // two seconds later; the refresh time shown comes from the same preference the grid uses.
        page = 1;
        if (Utils.getSharedPreferences(getActivity(), "InformationFragment").length() != 0) {
            listview.setRefreshTime(Utils.getSharedPreferences(getActivity(), "InformationFragment"));
            Utils.setSharedPreferences(getActivity(), "InformationFragment", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
        } else {
            Utils.setSharedPreferences(getActivity(), "InformationFragment", new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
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

    // 加载
    @Override
    public void onLoadMore() {
        // Resumes from the page saved for the current tab, or for its search while one is shown,
        // treating 0 as unset. Example: saved 3 means this requests page 4.
        String type = pageKey(url);
        if (Utils.getintSharedPreferences(getActivity(), type)!=0){
            page = Utils.getintSharedPreferences(getActivity(), type);
        }else{
            page =1;
            Utils.setSharedPreferences(getActivity(), type,1);
        }
        page++;
        // The runnable reads the page field when it runs, two seconds later, not the value
        // computed above at the time of the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                getdata1(page, catid, url, res, key);
            }
        }, 2000);
    }

    /**
     * Each tab button highlights itself, points url back to Url.policy, shows the list or, for the
     * sixth tab, the grid, and sets its category string and row layout; a non-empty cache entry is
     * shown directly, otherwise page 1 is requested without a search key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
                dialog.show();
                setbtnbg(1);
                url = Url.policy;
                gridView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                catid = "52,55,53,57,56";
                res = R.layout.information_listview_item;
                // An entry counts as empty when its string form is "[]"; the tab is then fetched
                // again.
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }
                break;
            case R.id.btn_2:

                dialog.show();
                setbtnbg(2);
                gridView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                res = R.layout.information_listview_item;
                catid = "7,58,59,60,61,62,63";
                url = Url.policy;
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }
                break;
            case R.id.btn_3:

                dialog.show();
                setbtnbg(3);
                gridView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                res = R.layout.information_listview_item;
                catid = "8,64,65,66,67,68,69";
                url = Url.policy;
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }
                break;
            case R.id.btn_4:

                dialog.show();
                setbtnbg(4);
                gridView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                res = R.layout.information_listview_item;
                catid = "10,78,79,80,81,82,83,84,85,86,87";
                url = Url.policy;
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }

                break;
            case R.id.btn_5:
                dialog.show();
                setbtnbg(5);
                gridView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                // The fifth tab uses its own row layout.
                res = R.layout.information_listview_item_1;
                catid = "45,306,307,308,309";
                url = Url.policy;
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }
                break;
            case R.id.btn_6:
                dialog.show();
                setbtnbg(6);
                // The sixth tab shows the grid and hides the list, so its cached rows go to the
                // grid's adapter.
                gridView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                res = R.layout.information_listview_item_2;
                catid = "54";
                url = Url.policy;
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }
                break;
            case R.id.btn_7:

                dialog.show();
                setbtnbg(7);
                gridView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                res = R.layout.information_listview_item;
                catid = "50";
                url = Url.policy;
                if (maps.get(catid) != null && !maps.get(catid).toString().equals("[]")) {
                    adapter.setres(res, list = maps.get(catid));
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dismissdialog();
                } else {
                    getdata(1, catid, Url.policy, res);
                }
                break;
        }
    }

    /**
     * Name of the shared-preferences entry that holds the last loaded page for the current tab;
     * setbtnbg picks it. The first view is the seventh tab's list.
     */
    String page_type="page_7";

    /**
     * The key of the saved page for a request to url: the tab's own, or its search's for
     * Url.query. The reply saves the page under it and load more reads it back.
     */
    private String pageKey(String url) {
        return (url.equals(Url.query) ? "query_" : "") + page_type;
    }
    /**
     * Highlights button i, resets the other six to no background and white text, and sets
     * page_type to "page_i"; for i outside 1 to 7 page_type keeps its old value. It then loads
     * page from that key. Example: i 3 with 4 saved sets page to 4.
     */
    private void setbtnbg(int i) {

        if (i == 1) {
            btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_1.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_1";
        } else {
            btn_1.setBackgroundDrawable(null);
            btn_1.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 2) {
            btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_2.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_2";
        } else {
            btn_2.setBackgroundDrawable(null);
            btn_2.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 3) {
            btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_3.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_3";
        } else {
            btn_3.setBackgroundDrawable(null);
            btn_3.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 4) {
            btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_4.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_4";
        } else {
            btn_4.setBackgroundDrawable(null);
            btn_4.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 5) {
            btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_5.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_5";
        } else {
            btn_5.setBackgroundDrawable(null);
            btn_5.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 6) {
            btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_6.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_6";
        } else {
            btn_6.setBackgroundDrawable(null);
            btn_6.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 7) {
            btn_7.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_7.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
            page_type="page_7";
        } else {
            btn_7.setBackgroundDrawable(null);
            btn_7.setTextColor(getResources().getColor(R.color.white));
        }
        // A saved 0 counts as unset, so 1 is written back and used.
        if (Utils.getintSharedPreferences(getActivity(), page_type)!=0){
            page = Utils.getintSharedPreferences(getActivity(), page_type);
        }else{
            page =1;
            Utils.setSharedPreferences(getActivity(), page_type,1);
        }

    }

    /**
     * The list and the grid both use this handler; it starts the details screen with the tapped
     * row's id as the string extra "id".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row shown, search results included; the list's header shifts its positions by one,
        // and getItemAtPosition allows for that.
        startActivity(new Intent(getActivity(), Information_Details.class).putExtra("id", "" + ((ObjectsData) parent.getItemAtPosition(position)).getId()));
    }

    /**
     * Sends one POST with page and catid, plus key when str is not null, to url; getdata passes
     * null, so tab loads carry no key. On success it replaces or extends list, caches tab results
     * and rebinds the adapter; on failure it only closes the dialog and logs.
     */
    private void getdata1(final int page, final String cateid, final String url, final int res, String str) {
        RequestParams params = new RequestParams();
        if (str != null) {
            params.addBodyParameter("key", str);
        }
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("catid", cateid);
        // Computed at send time, so the reply saves its page under the tab and search state in
        // force when the request was sent, even if page_type changes before the reply arrives.
        final String type = pageKey(url);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("dd", page + responseInfo.result + "---" + JSON.parseObject(responseInfo.result).getString("lists"));
                // The dialog is closed on every reply, before the closed-screen check.
                dialog.dismiss();
                // A reply that comes after the screen has closed is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (JSON.parseObject(responseInfo.result).getString("lists").length() > 0) {
                    // The page is saved, for the tab or the tab's search that sent the request,
                    // only after a non-empty response, so an empty or failed load-more leaves the
                    // saved page unchanged, and the next load-more requests the same page again.
                    Utils.setSharedPreferences(getActivity(), type,page);
                    // A page other than 1 is appended to the rows shown, the tab's cached list or
                    // the search's results. Example: 20 rows plus a page 2 of 10 gives 30. Page 1
                    // replaces the rows instead.
                    List<ObjectsData> list1 = list;
                    list = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("lists"), ObjectsData.class);
                    if (page != 1) {
                        list1.addAll(list);
                        list = list1;
                    }
                    // Search replies are not cached, so clicking a tab afterwards shows its own
                    // cached rows or fetches them.
                    if (!url.equals(Url.query)) {
                        maps.put(cateid, list);
                    }
                } else {
                    // On an empty result, page 1 shows a new empty list and leaves the cache as it
                    // was, while a later page keeps the rows and only shows a toast.
                    if (page == 1) {
                        list = new ArrayList<>();
                    } else {
                        Utils.myToast(getActivity(), "没有更多数据。。");
                    }
                }
                // Runs in both branches, so an empty page 1 clears the view while an empty later
                // page rebinds the rows unchanged.
                adapter.setres(res, list);
                // The view to bind is chosen by the category the request was sent with, not the
                // tab selected now; "54" is the sixth tab's grid.
                if (cateid.equals("54")) {
                    gridView.setAdapter(adapter);
                } else {
                    listview.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Nothing else changes on failure: the rows, the cache and the saved page stay as
                // they were.
                dialog.dismiss();
                Log.e("ddd", e.getMessage() + s);
            }
        });
    }

    /**
     * Tab loads use the same request without a search key.
     */
    private void getdata(final int page, final String cateid, final String url, final int res) {
        getdata1(page, cateid, url, res, null);
    }

    /**
     * Closes the loading dialog after one second; tab clicks use it when they draw a tab from the
     * cache without a request.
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
