/*
 * Shows and edits one user's profile: name, sex, mobile, description and identity, plus province,
 * city, county, town, village and job start month when identity rb3 is chosen. getdata fills the
 * form from the server's mydata reply. The edit button unlocks the fields; the save button locks
 * them again and posts them through savedata. A new avatar is picked through PhotoDialog and then
 * the gallery or the camera and crop activity; it is held in photo, written to tempFile and
 * uploaded by sendimage, which then calls savedata with the returned face. The spinner listeners
 * keep address_sheng, address_shi, startimes and level1 up to date, and savedata reads them.
 */
package com.wd.dxscgw.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.squareup.picasso.Picasso;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.DXSCGWHelper;
import com.wd.dxscgw.R;
import com.wd.dxscgw.custom.MyImageview;
import com.wd.dxscgw.util.Utils;
import com.wd.dxscgw.utils.CodeUtils;
import com.wd.dxscgw.utils.Url;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Registered as the listener of both radio groups in initview; onCheckedChanged reacts only to rb3
 * and rb4.
 */
public class Myfragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * All six text fields are looked up in initview, so they are null until onActivityCreated has
     * run.
     */
    private EditText edit_truename, desc, mobile, county, town, village;
    private RadioGroup rg1, rg2;
    private RadioButton rb1, rb2, rb3, rb4;
    private Button btn_setting, btn_edit, btn_keeps;
    /**
     * showaddress, showaddress2 and isshowtime are the rows shown only for identity rb3.
     */
    private LinearLayout showaddress, showaddress2, isshowtime;

    private MyImageview myavatar;
    private TextView name, address;

    /**
     * spinner picks the province, spinner1 a city of that province, and spinner2 the job start
     * month.
     */
    Spinner spinner, spinner1;
    Spinner spinner2;
    /**
     * adapter1 and level1 always describe the province currently chosen: level1 is the string
     * array that adapter1 was last filled from, so a position in spinner1 indexes level1 directly.
     */
    ArrayAdapter<String> adapter1;
    String[] level1;
    /**
     * Each value starts as "未填写" and is sent unchanged by savedata if its spinner never fires a
     * selection.
     */
    private String address_sheng = "未填写", address_shi = "未填写", startimes = "未填写";
    int i = 0;
    /**
     * Shared by the camera, which writes its shot here, and by the save button, which writes the
     * cropped bitmap here before uploading it. It is set only when external storage is mounted.
     */
    private File tempFile;
    /**
     * Stays null until a gallery or crop result arrives; the save button uses it to decide whether
     * an upload is needed first.
     */
    private Bitmap photo = null;
    private ProgressDialog dialog;
    /**
     * The face value last read from the server by getdata. It is sent again whenever no new avatar
     * is uploaded or the upload fails.
     */
    private String faces = "";

    TextView textView;
    Dialog dialog1 = null;
    /**
     * "year.month" labels that match spinner2 rows 1 and up; row 0 of that spinner is "未填写" and
     * has no entry here.
     */
    private String[] times;

    /**
     * Parallel to R.array.province: cities[k] is the city list of the province at position k. The
     * province listener and getdata both rely on this order, so entries must not be reordered
     * independently.
     */
    int[] cities = new int[]{R.array.item_0, R.array.item_1, R.array.item_2, R.array.item_3,
            R.array.item_4, R.array.item_5, R.array.item_6, R.array.item_7, R.array.item_8,
            R.array.item_9, R.array.item_10, R.array.item_11, R.array.item_12, R.array.item_13,
            R.array.item_14, R.array.item_15, R.array.item_16, R.array.item_17, R.array.item_18,
            R.array.item_19, R.array.item_20, R.array.item_21, R.array.item_22, R.array.item_23,
            R.array.item_24, R.array.item_25, R.array.item_26, R.array.item_27, R.array.item_28,
            R.array.item_29, R.array.item_30, R.array.item_31, R.array.item_32, R.array.item_33,
            R.array.item_34};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The folder DXSCGW/image under external storage is created once and reused; image.jpg in
        // it is overwritten by each camera shot and each save.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory() + "/DXSCGW" + "/image");
            if (!file.exists()) {
                file.mkdirs();
            }
            tempFile = new File(file.getPath() + "/image.jpg");
        }

        // Inflated without a parent; the views inside it are only looked up later, in
        // onActivityCreated, through getView().
        return LayoutInflater.from(getActivity()).inflate(R.layout.myfragment_layout, null);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initview has to run before any listener below is set, because those listeners and the
        // spinner code use the fields it fills.
        initview();
        btn_setting = (Button) getView().findViewById(R.id.btn_setting);
        btn_edit = (Button) getView().findViewById(R.id.btn_edit);
        btn_keeps = (Button) getView().findViewById(R.id.btn_keeps);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 500 is not handled in onActivityResult, so whatever the settings
                // screen returns is ignored here.
                startActivityForResult(new Intent(getActivity(), Setting.class), 500);
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode: the name and description become editable and the sex and identity
                // buttons clickable. Swapping the two buttons also tells the avatar listener that
                // edit mode is on.
                edit_truename.setFocusable(true);
                edit_truename.setFocusableInTouchMode(true);
                desc.setFocusable(true);
                desc.setFocusableInTouchMode(true);
                rb1.setClickable(true);
                rb2.setClickable(true);
                rb3.setClickable(true);
                rb4.setClickable(true);
                btn_edit.setVisibility(View.GONE);
                btn_keeps.setVisibility(View.VISIBLE);

            }
        });
        btn_keeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode reverses every change made by the edit button before anything
                // is sent.
                edit_truename.setFocusable(false);
                edit_truename.setFocusableInTouchMode(false);
                desc.setFocusable(false);
                desc.setFocusableInTouchMode(false);
                rb1.setClickable(false);
                rb2.setClickable(false);
                rb3.setClickable(false);
                rb4.setClickable(false);
                btn_edit.setVisibility(View.VISIBLE);
                btn_keeps.setVisibility(View.GONE);
                // With a new avatar, the bitmap is encoded as JPEG, written over tempFile and
                // uploaded; sendimage then calls savedata itself. Without one, the profile is
                // saved at once with the face from getdata.
                if (photo != null) {
                    sendimage(byte2File(Bitmap2Bytes(photo), tempFile.getPath()));
                } else {
                    savedata(faces);
                }

            }
        });

        spinner = (Spinner) getView().findViewById(R.id.spinner);
        spinner1 = (Spinner) getView().findViewById(R.id.spinner1);
        // Province adapter, filled from R.array.province in that order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item);
        final String[] level = getResources().getStringArray(R.array.province);
        for (int i = 0; i < level.length; i++) {
            adapter.add(level[i]);
        }
        adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item);
        // The city list starts as item_34, matching the province preselected at position 34 just
        // below, so both spinners agree before any listener fires.
        level1 = getResources().getStringArray(R.array.item_34);
        for (int i = 0; i < level1.length; i++) {
            adapter1.add(level1[i]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Passing true animates the jump. The listener set further down will later see this
        // selection and reload adapter1 from cities[34].
        spinner.setSelection(34, true);
        spinner1.setAdapter(adapter1);

        spinner2 = (Spinner) getView().findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item);
        adapter2.clear();
        int i = 0;
        int j = 0;
        // Month labels run from the start of 2000 to the current month. Each earlier year adds 12
        // labels such as "2000.1" to "2000.12". The current year adds months 1 to getMonth()+1,
        // because getMonth() counts from 0: when it returns 2, the labels end at ".3".
        int startime = 2000;
        // Date.getYear() counts years from 1900, so adding 1900 gives the calendar year.
        int nowtime = new Date().getYear() + 1900;
        times = new String[(new Date().getYear() - 1) * 12 + new Date().getMonth()];
        int z = 0;
        for (i = startime; i < nowtime || i == nowtime; i++) {
            // "未填写" is added once, ahead of the first year, as spinner row 0 and not into times;
            // that is why times[z] sits at row z + 1.
            if (i == startime) {
                adapter2.add("未填写");
            }
            if (i == nowtime) {
                for (j = 1; j < (new Date().getMonth() + 2); j++) {
                    adapter2.add(i + "." + j);
                    times[z] = i + "." + j;
                    z++;
                }
                // The current year is the last; break ends the loop before the full 12-month loop
                // can run for it.
                break;
            }
            for (j = 1; j < 13; j++) {
                adapter2.add(i + "." + j);
                times[z] = i + "." + j;
                z++;
            }
        }
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // level is the final province array read above, so position maps straight to a
                // name.
                address_sheng = level[position];
                // A new province replaces level1 and the contents of adapter1 with its own city
                // list, so spinner1 positions always index the current level1.
                level1 = getResources().getStringArray(cities[position]);
                adapter1.clear();
                for (int i = 0; i < level1.length; i++) {
                    adapter1.add(level1[i]);
                }
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting the adapter again also resets spinner1 to its first city, so address_shi
                // follows that first city unless another one is picked.
                spinner1.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads from level1 and not from the adapter; the two match because the province
                // listener refills both together.
                address_shi = level1[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the shown label itself, for example "2000.1" or "未填写", which is sent as
                // jobstarttime.
                startimes = spinner2.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        myavatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the photo source chooser only in edit mode, that is, while the
                // save button is showing.
                if (btn_keeps.getVisibility() == View.VISIBLE) {
                    startActivityForResult(new Intent(getActivity(), PhotoDialog.class), 100);
                }
            }
        });
    }

    private void savedata( String face) {

        // A custom progress dialog; textView inside it shows the upload percentage from onLoading.
        // It cannot be dismissed by touching outside, only by the reply or failure callbacks.
        dialog1 = new Dialog(getActivity(), R.style.add_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog, null);
        //将自定义的布局文件设置给dialog
        textView = (TextView) view.findViewById(R.id.SpeedOfProgress);
        dialog1.setContentView(view);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();

        // Posted to Url.modify. face is either the new face from sendimage or the stored one in
        // faces.
        RequestParams params = new RequestParams();   //修改个人信息
        params.addBodyParameter("userid", Constant.userid);
        params.addBodyParameter("face", face);
        params.addBodyParameter("username", edit_truename.getText().toString());
        // Sex is sent as "1" when rb1 is checked and "2" otherwise; identity is "1" for rb3 and
        // "2" otherwise.
        String sex = rb1.isChecked() ? "1" : "2";
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("mobile", mobile.getText().toString());
        String identity = rb3.isChecked() ? "1" : "2";
        params.addBodyParameter("identity", identity);
        params.addBodyParameter("describe", desc.getText().toString());
        // Address and start month are added only for identity rb3; for rb4 the request has no such
        // fields.
        if (rb3.isChecked()) {
            params.addBodyParameter("address_sheng", address_sheng);
            params.addBodyParameter("address_shi", address_shi);
            params.addBodyParameter("address_xian", county.getText().toString());
            params.addBodyParameter("address_xiang", town.getText().toString());
            params.addBodyParameter("address_cun", village.getText().toString());
            params.addBodyParameter("jobstarttime", startimes);
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.modify, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ggg", responseInfo.result);
                // Only code 200 in the reply JSON counts as saved; any other code shows the
                // failure toast. The dialog is dismissed in both cases.
                int code = JSON.parseObject(responseInfo.result).getIntValue("code");
                if (code == 200) {
                    Utils.myToast(getActivity(), "修改成功！");
                } else {
                    Utils.myToast(getActivity(), "修改失败！");
                }
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Integer percentage of bytes sent: 512 of 2048 shows "25%".
                textView.setText((current * 100) / total + "%");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Utils.myToast(getActivity(), "修改失败！");
            }
        });
    }

    /**
     * Looks up every field used by the other methods; getView() is only valid once onCreateView
     * has returned, so this is called from onActivityCreated.
     */
    private void initview() {
        edit_truename = (EditText) getView().findViewById(R.id.truename);
        desc = (EditText) getView().findViewById(R.id.desc);
        mobile = (EditText) getView().findViewById(R.id.mobile);
        rg1 = (RadioGroup) getView().findViewById(R.id.rg1);
        rg2 = (RadioGroup) getView().findViewById(R.id.rg2);
        rb1 = (RadioButton) getView().findViewById(R.id.rb1);
        rb2 = (RadioButton) getView().findViewById(R.id.rb2);
        rb3 = (RadioButton) getView().findViewById(R.id.rb3);
        rb4 = (RadioButton) getView().findViewById(R.id.rb4);
        showaddress = (LinearLayout) getView().findViewById(R.id.showaddress1);
        showaddress2 = (LinearLayout) getView().findViewById(R.id.showaddress2);
        isshowtime = (LinearLayout) getView().findViewById(R.id.isshowtime);
        rg1.setOnCheckedChangeListener(this);
        rg2.setOnCheckedChangeListener(this);
        myavatar = (MyImageview) getView().findViewById(R.id.image);
        name = (TextView) getView().findViewById(R.id.name);
        address = (TextView) getView().findViewById(R.id.address);
        county = (EditText) getView().findViewById(R.id.county);
        town = (EditText) getView().findViewById(R.id.town);
        village = (EditText) getView().findViewById(R.id.village);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both groups report here. Only the identity buttons have a case: rb3 shows the address
        // and start-time rows, rb4 hides them, and rb1 or rb2 change nothing.
        switch (checkedId) {
            case R.id.rb3:
                showaddress.setVisibility(View.VISIBLE);
                showaddress2.setVisibility(View.VISIBLE);
                isshowtime.setVisibility(View.VISIBLE);
                break;
            case R.id.rb4:
                showaddress.setVisibility(View.GONE);
                showaddress2.setVisibility(View.GONE);
                isshowtime.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unless the capture was cancelled, the camera has written its shot to tempFile. That file
        // goes to the crop activity, whose 300x300 square result comes back under request code 3.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) { //裁剪拍照
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
            intent.putExtra("crop", "true");
            // aspectX , aspectY :宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX , outputY : 裁剪图片宽高
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 3);
        }

        // Request 100 is PhotoDialog. Result 201 opens the gallery with square 300x300 crop extras
        // and comes back as request 1. Result 200 opens the camera, which writes to tempFile and
        // comes back as request 2. Any other result does nothing.
        if (requestCode == 100) {   //相册裁剪
            if (resultCode == 201) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");//设置选择类型为图片类型
                intent.putExtra("crop", "true");
                // aspectX , aspectY :宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);

                // outputX , outputY : 裁剪图片宽高
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("return-data", true);
                intent.putExtra("noFaceDetection", true);
                startActivityForResult(intent, 1);
            }
            if (resultCode == 200) { //拍照裁剪
                Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(cameraintent, 2);
            }

        }

        // Requests 1 (gallery) and 3 (crop after camera) both return the bitmap under the "data"
        // extra. It becomes the new avatar and is kept in photo for the next save.
        if (requestCode == 1) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // When the extras lack "data", photo becomes null and the next save skips the
                    // upload.
                    photo = extras.getParcelable("data");
                    Drawable drawable = new BitmapDrawable(this.getResources(), photo);
                    myavatar.setImageDrawable(drawable);
                }
            }
        }
        if (requestCode == 3) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = extras.getParcelable("data");
                    Drawable drawable = new BitmapDrawable(this.getResources(), photo);
                    myavatar.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Posts the file with the user id to Url.uploadface. On code 200 the reply's face is used; on
     * any other code or a network failure the old faces value is used. In every case savedata runs
     * afterwards, so the other fields are always saved.
     */
    private void sendimage(File file) { //上传头像，再保存用户信息
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file);
        params.addBodyParameter("userid", Constant.userid);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.uploadface, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String face;
                int code = JSON.parseObject(responseInfo.result).getIntValue("code");
                if (code == 200) {
                     face = JSON.parseObject(responseInfo.result).getString("face");
                } else {
                    face = faces;
                    Utils.myToast(getActivity(), "头像上传失败");
                }
                savedata(face);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("dd", "ffff");
                // As on a refusal, the profile is still saved, with the face it had.
                Utils.myToast(getActivity(), "头像上传失败");
                savedata(faces);
            }
        });
    }

    public void getdata(String userid) {
        // An empty user id clears the form and loads the default face image instead of querying
        // the server. rb1 and rb4 are checked, so the address rows are hidden through
        // onCheckedChanged.
        if (userid.length() == 0) {
            edit_truename.setText("");
            Picasso.with(getActivity()).load("http://m.village-app.example/Public/face/face.jpg").into(myavatar);
            name.setText("");
            rb1.setChecked(true);
            mobile.setText("");
            rb4.setChecked(true);
            desc.setText("");
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", userid);
            new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.mydata, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("data", responseInfo.result);
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // CodeUtils.getDataIsTrue decides whether the reply holds usable data; when it
                    // does not, the form is left as it was.
                    if (CodeUtils.getDataIsTrue(getActivity(), jsonObject)) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("res");
                        // Kept in faces so a later save without a new avatar sends the same face
                        // back.
                        faces = jsonObject1.getString("face");
                        Picasso.with(getActivity()).load(jsonObject1.getString("face")).into(myavatar);
                        // Also hands the same face address to the user profile manager on a
                        // background thread.
                        uploadUserAvatar(jsonObject1.getString("face"));
                        edit_truename.setText(jsonObject1.getString("username"));
                        name.setText(jsonObject1.getString("username"));
                        // The reply gives sex as text: "男" checks rb1 and any other value checks
                        // rb2.
                        if (jsonObject1.getString("sex").equals("男")) {
                            rb1.setChecked(true);
                        } else {
                            rb2.setChecked(true);
                        }
                        mobile.setText(jsonObject1.getString("mobile"));
                        // Any identity other than "2" is treated as rb3 and shows the address
                        // rows. The rows are also set here directly, not only through
                        // onCheckedChanged.
                        if (!jsonObject1.getString("identity").equals("2")) {
                            rb3.setChecked(true);
                            showaddress.setVisibility(View.VISIBLE);
                            showaddress2.setVisibility(View.VISIBLE);
                            isshowtime.setVisibility(View.VISIBLE);
                            if (!jsonObject1.getString("address_sheng").equals("未填写")) {
                                // R.array.province holds a province for each of cities, in the
                                // same order. If the province is not found, no spinner is moved.
                                for (int i = 0; i < cities.length; i++) {
                                    if (jsonObject1.getString("address_sheng").equals(getResources().getStringArray(R.array.province)[i])) {
                                        // Moving the province spinner makes its listener reload
                                        // adapter1 and reset spinner1. The city is therefore
                                        // selected in a posted Runnable, which runs after that
                                        // reload.
                                        spinner.setSelection(i, true);
                                        String[] ll = getResources().getStringArray(cities[i]);
                                        int j = 0;
                                        // If the city is not found in that province's list, the
                                        // city spinner is left where it is. The province's listener
                                        // runs later and swaps in its cities, so the city is chosen
                                        // after it.
                                        while (j < ll.length) {
                                            if (jsonObject1.getString("address_shi").equals(ll[j])) {
                                                // city is copied into a final local because the
                                                // anonymous Runnable can only capture final
                                                // variables.
                                                final int city = j;
                                                spinner1.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        spinner1.setSelection(city, true);
                                                    }
                                                });
                                                break;
                                            }
                                            j++;
                                        }
                                        // Once the province matches, the search stops whether or
                                        // not its city was found.
                                        break;
                                    }
                                }
                            }
                            // County, town and village are plain text and are filled even when the
                            // province is "未填写".
                            county.setText(jsonObject1.getString("address_xian"));
                            town.setText(jsonObject1.getString("address_xiang"));
                            village.setText(jsonObject1.getString("address_cun"));
                            String star_time = jsonObject1.getString("jobstarttime");
                            // If the stored start time is not in times, the time spinner is left
                            // unchanged. Row 0 is "未填写", so times[i] is row i + 1.
                            for (int i = 0; i < times.length; i++) {
                                if (star_time.equals(times[i])) {
                                    spinner2.setSelection(i + 1, true);
                                    break;
                                }
                            }
                        } else {
                            rb4.setChecked(true);
                            showaddress.setVisibility(View.GONE);
                            showaddress2.setVisibility(View.GONE);
                            isshowtime.setVisibility(View.GONE);
                        }
                        desc.setText(jsonObject1.getString("describe"));
                    }

                }

                // A failed request leaves the form as it was, with no message.
                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    /**
     * upload the avatar image at the given address to the user profile
     *
     * @param filePath
     */
    private void uploadUserAvatar(final String filePath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread because the call does network work. The image is built
                // from the face address by Utils.getImage, and a null result means the upload
                // failed.
                final String avatarUrl = DXSCGWHelper.getInstance().getUserProfileManager().uploadUserAvatar(Utils.getImage(filePath));
                // Toasts have to be shown on the UI thread, so the failure check is posted back to
                // it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarUrl == null) {
                            Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();

    }


    /**
     * Quality 100 is the highest JPEG setting; the whole image is encoded into memory.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Writes buf to filePath, replacing any file there. Errors are only printed; the File object
     * is returned in every case, so the caller cannot tell whether the write worked.
     */
    public static File byte2File(byte[] buf, String filePath) {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(filePath);

            fos = new FileOutputStream(file);

            bos = new BufferedOutputStream(fos);

            bos.write(buf);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so its buffer is flushed into fos; closing fos
            // afterwards is then a second close of the same file.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    private void updateRemoteNick(final String nickName) {
        // The progress dialog is shown on the calling thread before the worker starts, so this
        // method must be called on the UI thread.
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_nick), getString(R.string.dl_waiting));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean updatenick = DXSCGWHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(nickName);
                // If the activity is finishing, the worker returns before posting anything, and
                // the dialog is not dismissed here.
                if (getActivity().isFinishing()) {
                    return;
                }

                // Both outcomes dismiss the dialog and show a toast on the UI thread; only the
                // toast text differs.
                if (!updatenick) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.toast_updatenick_fail), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.toast_updatenick_success), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();
    }

}
