/*
 * Shows a paged list of items fetched by POST from the server, with six tab buttons that each pick
 * a category, a search box, pull to refresh and load more. Every fetch goes through getdata1. Its
 * reply either replaces the shown rows on page 1 or appends to them on later pages, then rebinds
 * the one MyAdapter. For tab requests it also caches the rows per category in maps, so a second
 * click on a tab shows them without a request. The fields url, catid, key, res and page hold the
 * current tab and search state that refresh and load more reuse, while the last page that returned
 * rows is kept in shared preferences under a key built by pageKey from page_type.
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
 * Acts as its own listener for refresh, load more, tab clicks and row clicks, so all those events
 * land in the methods below and work on the same fields.
 */
public class EntrepreneurshipFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private XListView listview;
    private MyAdapter adapter;
    /**
     * Rows now shown, and the list a later page is appended to. After a cached tab is picked it is
     * the same object as that tab's entry in maps.
     */
    private List<ObjectsData> list;
    /**
     * Category id sent as catid with every request; it starts as tab 1's value and onClick
     * replaces it per tab, so a search runs within the current category.
     */
    private String catid = "75";
    // 当前页数
    private int page = 1;
    private EditText query;
    /**
     * Row layout handed to the adapter; every branch that assigns it uses the same layout.
     */
    private int res = R.layout.information_listview_item;
    private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;
    private String url = Url.policy;// 不同的数据源
    /**
     * Rows per catid, from tab requests only; search results are never put here. Filled by replies
     * and read in onClick.
     */
    private Map<String, List<ObjectsData>> maps;
    /**
     * Search text, which refresh and load more also send as the key parameter; it is set from the
     * box's initial text in onActivityCreated.
     */
    private String key = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout_ attributes are not resolved
        // against a container; the fragment manager attaches the returned view.
        return LayoutInflater.from(getActivity()).inflate(R.layout.entrepreneurship_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog is shown before the first request and closed by that request's reply
        // or failure.
        dialog = Utils.getdialog(getActivity());
        dialog.show();
        maps = new HashMap<String, List<ObjectsData>>();
        listview = (XListView) getView().findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        list = new ArrayList<ObjectsData>();
        adapter = new MyAdapter(getActivity());
        // Asks for page 1 of tab 1 before the adapter is bound; the reply comes back through a
        // callback, and until then the list shows the empty list bound just below.
        getdata(page, catid, Url.policy, R.layout.information_listview_item);
        adapter.setres(R.layout.information_listview_item, list);
        listview.setAdapter(adapter);

        btn_1 = (Button) getView().findViewById(R.id.btn_1);
        btn_2 = (Button) getView().findViewById(R.id.btn_2);
        btn_3 = (Button) getView().findViewById(R.id.btn_3);
        btn_4 = (Button) getView().findViewById(R.id.btn_4);
        btn_5 = (Button) getView().findViewById(R.id.btn_5);
        btn_6 = (Button) getView().findViewById(R.id.btn_6);

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        listview.setOnItemClickListener(this);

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
                // Each edit starts a new page-1 search in the current category. Switching url
                // makes refresh and load more keep paging the search until a tab click sets url
                // back to the tab source.
                page = 1;
                url = Url.query;
                key = s + "";
                getdata1(page, catid, Url.query, res, s + "");
            }
        });
    }

    /**
     * Stops both the pull-down and the load-more indicators; refresh and load more call it before
     * their request goes out.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();

    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1 of whatever is current, tab or search.
        page = 1;
        // The header shows the previous refresh time, then the store is set to now: refreshing at
        // 10:05 after one at 09:40 shows 09:40 and saves 10:05. On the first refresh nothing is
        // stored, so now is both saved and shown.
        if (Utils.getSharedPreferences(getActivity(), "EntrepreneurshipFragment").length() != 0) {
            listview.setRefreshTime(Utils.getSharedPreferences(getActivity(), "EntrepreneurshipFragment"));
            Utils.setSharedPreferences(getActivity(), "EntrepreneurshipFragment",
                    new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
        } else {
            Utils.setSharedPreferences(getActivity(), "EntrepreneurshipFragment",
                    new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
            listview.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
        }

        // After two seconds the indicators stop and the request goes out; the rows change only
        // when its reply arrives. A page-1 reply with rows also resets the saved page to 1.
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
        // Resumes from the saved page of the current tab, or of its search while one is shown. A
        // value of 0 means nothing is saved, so the key is seeded with 1 and the request below
        // asks for page 2.
        String type = pageKey(url);
        if (Utils.getintSharedPreferences(getActivity(), type) != 0) {
            page = Utils.getintSharedPreferences(getActivity(), type);
        } else {
            page = 1;
            Utils.setSharedPreferences(getActivity(), type, 1);
        }
        page++;

        // The runnable reads the field page when it runs, not when it was posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                getdata1(page, catid, url, res, key);
            }
        }, 2000);
    }

    /**
     * Created in onActivityCreated; shown at start and on each tab click, closed by a reply, a
     * failure or dismissdialog.
     */
    private Dialog dialog;

    @Override
    public void onClick(View v) {
        // Every case does the same work with its own index and category: highlight the tab and
        // switch page_type, leave any search by setting url back to the tab source, then show
        // cached rows or request page 1.
        switch (v.getId()) {
            case R.id.btn_1:
                setbtnbg(1);
                dialog.show();
                url = Url.policy;
                catid = "75";
                res = R.layout.information_listview_item;
                // No cache for this category yet, so page 1 is fetched and its reply closes the
                // dialog; the literal 1 is sent, not the page restored by setbtnbg.
                if (maps.get(catid) == null) {
                    getdata(1, catid, Url.policy, res);
                } else {
                    // Cached: list now points at the cached object, so a later load more appends
                    // into the cache as well, and the dialog closes after a second.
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
                catid = "70";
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
                catid = "71";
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
            case R.id.btn_4:
                setbtnbg(4);
                dialog.show();
                url = Url.policy;
                catid = "72";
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
            case R.id.btn_5:
                setbtnbg(5);
                dialog.show();
                url = Url.policy;
                catid = "73";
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
            case R.id.btn_6:
                setbtnbg(6);
                dialog.show();
                url = Url.policy;
                catid = "74";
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
        }
    }

    /**
     * Saved-page key of the current tab, set by setbtnbg; the default matches tab 1, the tab shown
     * at start.
     */
    String page_type = "page_2_1";

    /**
     * The key of the saved page for a request to url: the tab's own, or its search's for
     * Url.query. The reply saves the page under it and load more reads it back.
     */
    private String pageKey(String url) {
        // With tab 3 picked, a search request uses query_page_2_3 and a tab request page_2_3, so
        // search paging never overwrites the tab's saved page.
        return (url.equals(Url.query) ? "query_" : "") + page_type;
    }

    /**
     * Highlights tab i and clears the other five; each button is tested, so only one stays
     * highlighted. It also switches page_type to tab i's key and loads that key's saved page into
     * page.
     */
    private void setbtnbg(int i) {
        if (i == 1) {
            page_type = "page_2_1";
            btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_1.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        } else {
            btn_1.setBackgroundDrawable(null);
            btn_1.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 2) {
            page_type = "page_2_2";
            btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_2.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        } else {
            btn_2.setBackgroundDrawable(null);
            btn_2.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 3) {
            page_type = "page_2_3";
            btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_3.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        } else {
            btn_3.setBackgroundDrawable(null);
            btn_3.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 4) {
            page_type = "page_2_4";
            btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_4.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        } else {
            btn_4.setBackgroundDrawable(null);
            btn_4.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 5) {
            page_type = "page_2_5";
            btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_5.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        } else {
            btn_5.setBackgroundDrawable(null);
            btn_5.setTextColor(getResources().getColor(R.color.white));
        }
        if (i == 6) {
            page_type = "page_2_6";
            btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg));
            btn_6.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        } else {
            btn_6.setBackgroundDrawable(null);
            btn_6.setTextColor(getResources().getColor(R.color.white));
        }
        // A stored 0 counts as nothing saved, so a first visit to tab 4 writes 1 under page_2_4.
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

    /**
     * Tab requests: a null key leaves the key parameter out of the body.
     */
    private void getdata(final int page, final String cateid, final String url, final int res) {
        getdata1(page, cateid, url, res, null);
    }

    /**
     * Posts page and catid, plus key when it is non-null; an empty key is still sent.
     */
    private void getdata1(final int page, final String cateid, final String url, final int res, String key) {
        RequestParams params = new RequestParams();
        if (key != null) {
            params.addBodyParameter("key", key);
        }
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("catid", cateid);
        // The saved-page key is fixed here, so a reply that arrives after the user changed tabs
        // still saves under the tab or search that asked.
        final String type = pageKey(url);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Logs the raw body on every reply.
                        Log.e("dd", responseInfo.result);
                        // Closed before the activity check, so the dialog closes on every reply.
                        dialog.dismiss();
                        // A reply that comes after the screen has closed is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (JSON.parseObject(responseInfo.result).getString("lists").length() > 0) {
                            // The page is saved under the key of the tab, or of the tab's search,
                            // that sent the request, and only when the reply had rows. With 3
                            // saved and page 4 coming back empty, the next load more asks for 4
                            // again.
                            Utils.setSharedPreferences(getActivity(), type, page);
                            // Keeps the rows shown before this reply so a later page can be
                            // appended to them.
                            List<ObjectsData> list1 = list;
                            list = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("lists"), ObjectsData.class);
                            // Page 1 replaces the rows. Later pages are appended to the rows shown,
                            // so a tab's cached list grows in place and a search's next page joins
                            // its results.
                            if (page != 1) {
                                list1.addAll(list);
                                list = list1;
                            }
                            // Only tab requests are cached, under the catid the request used.
                            if (!url.equals(Url.query)) {
                                maps.put(cateid, list);
                            }
                        } else {
                            // An empty first page shows a new empty list, leaving the cache as it
                            // was. An empty later page keeps the rows and only shows a toast.
                            if (page == 1) {
                                list = new ArrayList<ObjectsData>();
                            } else {
                                Utils.myToast(getActivity(), "没有更多数据。。");
                            }
                        }
                        // Every reply rebinds the adapter with the resulting list, whichever
                        // branch ran.
                        adapter.setres(res, list);
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure only the dialog closes. The rows, cache and saved page stay
                        // as they were, so the next load more asks for the same page again.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Called only on the cached-tab path, where no reply will close the dialog; the one-second
     * delay keeps it on screen briefly.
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
