/*
 * Shows a user's profile, looked up by the "username" intent extra, and fills editable fields from
 * the server reply. Three spinners are set up in onCreate. A province spinner drives a city
 * spinner through the cities resource table, and a third spinner lists year.month work start
 * labels from 2000 up to the current month. getdata posts the id to Url.mydata and copies name,
 * sex, mobile, identity, address, start time and description into the views. It also caches the
 * name and avatar locally when the profile belongs to someone other than Constant.userid, and
 * selects the matching spinner entries.
 */
package com.wd.dxscgw.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.BufferStore;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.custom.MyImageview;
import com.wd.dxscgw.utils.CodeUtils;
import com.wd.dxscgw.utils.Url;

import java.util.Date;

public class UserProfileActivity extends BaseActivity{
    private EditText desc;
    private EditText edit_truename;
    private RadioGroup rg1;
    private RadioGroup rg2;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private LinearLayout showaddress;
    private LinearLayout showaddress2;
    private LinearLayout isshowtime;
    private TextView name;
    private EditText county;
    private EditText town;
    private EditText village;
    private TextView address;
    private Button btn_edit;
    private Button btn_setting;
    private Button btn_keeps;
    private MyImageview myavatar;

    /**
     * Current province, city and start time selections, updated by the spinner listeners and
     * starting as the placeholder 未填写.
     */
    private String address_sheng="未填写";
    private String address_shi="未填写";
    private String startimes="未填写";
    Spinner spinner;
    Spinner spinner1;
    Spinner spinner2;
    TextView textView;
    ArrayAdapter<String> adapter1;
    String[] level1;
    int i=0;
    /**
     * Start time labels in spinner2 order but without its leading placeholder, so times[i] is
     * shown at spinner position i + 1.
     */
    private String[] times;
    private EditText mobile;
    private Bitmap photo = null;
    /**
     * Avatar URL from the last successful getdata reply.
     */
    private String faces="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment_layout);
        // The layout has two header bars; this screen hides toplly and shows top_lly.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.toplly);
        linearLayout.setVisibility(View.GONE);
        RelativeLayout linearLayout1=(RelativeLayout)findViewById(R.id.top_lly);
        linearLayout1.setVisibility(View.VISIBLE);
        // initView must run before the avatar listener and getdata, since both use the views it
        // binds.
        initView();
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
        // Province positions must line up with the cities table: the cities of province i come
        // from cities[i].
        String [] level = getResources().getStringArray(R.array.province);
        for(int i=0;i<level.length;i++){
            adapter.add(level[i]);
        }
        adapter1 = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
        // The initial city list is item_34, matching the province preselected at position 34
        // below.
        level1 = getResources().getStringArray(R.array.item_34);
        for(int i=0;i<level1.length;i++){
            adapter1.add(level1[i]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 34 is preselected, and its cities are already loaded in adapter1.
        spinner.setSelection(34,true);
        spinner1.setAdapter(adapter1);

        spinner2 = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
        adapter2.clear();
        int startime=2000;
        // Date.getYear() counts from 1900, so adding 1900 gives the calendar year; getMonth() is
        // zero-based.
        int nowtime = (new Date().getYear()+1900);
        int z=0;
        times = new String[(new Date().getYear()-1)*12+new Date().getMonth()];
        // The loop runs from 2000 through the current year inclusive.
        while(startime<nowtime||startime==nowtime){
            // The placeholder is added once, ahead of the first year, which is why spinner2 is one
            // entry longer than the filled part of times.
            if(startime==2000){
                adapter2.add("未填写");
            }
            if(startime==nowtime){
                // For the current year only the months up to now are added: in March getMonth() is
                // 2, so i runs from 1 to 3.
                for(int i=1;i<(new Date().getMonth()+2);i++){
                    adapter2.add(""+startime+"."+i);
                    times[z]=""+startime+"."+i;
                    z++;
                }
            }else {
                // Earlier years get all twelve months, with unpadded month numbers.
                for(int i=1;i<13;i++){
                    adapter2.add(""+startime+"."+i);
                    times[z]=""+startime+"."+i;
                    z++;
                }
            }
            startime++;
        }
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a province rebuilds the city list from cities[i] and reattaches
                // adapter1 to spinner1, which resets the city choice.
                address_sheng=level[i];
                // level1 is replaced so the city listener indexes the same array that adapter1 now
                // shows.
                level1 = getResources().getStringArray(cities[i]);
                adapter1.clear();
                for(int j=0;j<level1.length;j++){
                    adapter1.add(level1[j]);
                }
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner1.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This relies on level1 holding the same entries, in the same order, as adapter1.
                address_shi = level1[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label is read straight from the spinner, so the placeholder 未填写 can be
                // stored too.
                startimes = spinner2.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        myavatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_keeps is never bound here, so guard against null
                if(btn_keeps != null && btn_keeps.getVisibility() == View.VISIBLE){
                    // 选择照片界面
                    startActivityForResult(new Intent(UserProfileActivity.this, PhotoDialog.class), 100);
                }
            }
        });
        // The "username" extra is sent as the server's userid parameter.
        getdata(getIntent().getStringExtra("username"));
    }
    private void initView() {
        edit_truename=(EditText)findViewById(R.id.truename);
        desc=(EditText)findViewById(R.id.desc);
        mobile=(EditText)findViewById(R.id.mobile);
        rg1=(RadioGroup)findViewById(R.id.rg1);
        rg2=(RadioGroup)findViewById(R.id.rg2);
        rb1=(RadioButton)findViewById(R.id.rb1);
        rb2=(RadioButton)findViewById(R.id.rb2);
        rb3=(RadioButton)findViewById(R.id.rb3);
        rb4=(RadioButton)findViewById(R.id.rb4);
        showaddress = (LinearLayout) findViewById(R.id.showaddress1);
        showaddress2=(LinearLayout) findViewById(R.id.showaddress2);
        isshowtime = (LinearLayout)findViewById(R.id.isshowtime);
        myavatar = (MyImageview) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        county = (EditText) findViewById(R.id.county);
        town = (EditText) findViewById(R.id.town);
        village = (EditText) findViewById(R.id.village);
    }
    /**
     * Resource ids of the city arrays, indexed by province position: item_0 through item_34, 35
     * entries.
     */
    int [] cities ={R.array.item_0,R.array.item_1,R.array.item_2,R.array.item_3,R.array.item_4,
            R.array.item_5,R.array.item_6,R.array.item_7,R.array.item_8,R.array.item_9,
            R.array.item_10,R.array.item_11,R.array.item_12,R.array.item_13,R.array.item_14,
            R.array.item_15,R.array.item_16,R.array.item_17,R.array.item_18,R.array.item_19,
            R.array.item_20,R.array.item_21,R.array.item_22,R.array.item_23,R.array.item_24,
            R.array.item_25,R.array.item_26,R.array.item_27,R.array.item_28,R.array.item_29,
            R.array.item_30,R.array.item_31,R.array.item_32,R.array.item_33,R.array.item_34};
    /**
     * 通过用户名得到数据
     * */
    public void getdata(final String userid){
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid",userid);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.mydata, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("data", responseInfo.result);
                JSONObject jsonObject1 = JSON.parseObject(responseInfo.result);
                if (CodeUtils.getDataIsTrue(UserProfileActivity.this, jsonObject1)){
                    // Profile fields live under the "res" object of the reply.
                    JSONObject jsonObject = jsonObject1.getJSONObject("res");
                    faces=jsonObject.getString("face");
                    Picasso.with(UserProfileActivity.this).load(jsonObject.getString("face")).into(myavatar);
                    // Only profiles of other users are cached, under the keys userid_name and
                    // userid_avatar in the external storage cache directory; read() is called
                    // before the writes.
                    if (!Constant.userid.equals(userid)) {
                        BufferStore bufferStore = new BufferStore(Environment.getExternalStorageDirectory().getPath() + "/DXSCGW/cache/");
                        bufferStore.read();
                        bufferStore.write(userid + "_name", jsonObject.getString("username"));
                        bufferStore.write(userid + "_avatar", jsonObject.getString("face"));
                    }
                    edit_truename.setText(jsonObject.getString("username"));
                    name.setText(jsonObject.getString("username"));
                    // Only the exact value 男 checks rb1; any other value checks rb2.
                    if(jsonObject.getString("sex").equals("男")){
                        rb1.setChecked(true);
                    }else {
                        rb2.setChecked(true);
                    }
                    mobile.setText(jsonObject.getString("mobile"));
                    // An identity of "2" checks rb4 and hides the address and start time sections;
                    // any other value checks rb3 and shows them.
                    if (!jsonObject.getString("identity").equals("2")) {
                        rb3.setChecked(true);
                        showaddress.setVisibility(View.VISIBLE);
                        showaddress2.setVisibility(View.VISIBLE);
                        isshowtime.setVisibility(View.VISIBLE);
                        // The province lookup is skipped when the stored province is the
                        // placeholder.
                        if (!jsonObject.getString("address_sheng").equals("未填写")) {
                            // The loop is bounded by the cities table, so it assumes the province
                            // array has at least as many entries.
                            for (int i = 0; i < cities.length; i++) {
                                //对省级地址进行此对比，获得自己所在的省份
                                if (jsonObject.getString("address_sheng").equals(getResources().getStringArray(R.array.province)[i])) {
                                    spinner.setSelection(i,true);
                                    String []ll= getResources().getStringArray(cities[i]);
                                    //对其所在的省份进行对比，获取所在的市对应的省份
                                    // 省份的监听稍后才换上它的城市，所以城市在它之后选
                                    for(int tt=0;tt<ll.length;tt++){
                                        // If no city matches, spinner1 keeps whatever position the
                                        // province listener leaves it at.
                                        if(jsonObject.getString("address_shi").equals(ll[tt])){
                                            final int city = tt;
                                            // Posting defers the city choice until after messages
                                            // already queued on spinner1 have run.
                                            spinner1.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    spinner1.setSelection(city,true);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // County, township and village are free text and are filled without any
                        // matching.
                        county.setText(jsonObject.getString("address_xian"));
                        town.setText(jsonObject.getString("address_xiang"));
                        village.setText(jsonObject.getString("address_cun"));
                        String star_time = jsonObject.getString("jobstarttime");
                        // A start time not found in times leaves spinner2 on its placeholder at
                        // position 0.
                        for(int i=0;i<times.length;i++){
                            if(star_time.equals(times[i])){
                                // the spinner has a leading "未填写" entry before the times
                                spinner2.setSelection(i + 1,true);
                                break;
                            }
                        }
                    }else{
                        rb4.setChecked(true);
                        showaddress.setVisibility(View.GONE);
                        showaddress2.setVisibility(View.GONE);
                        isshowtime.setVisibility(View.GONE);
                    }
                    // The description is filled for both identity branches.
                    desc.setText(jsonObject.getString("describe"));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

}
