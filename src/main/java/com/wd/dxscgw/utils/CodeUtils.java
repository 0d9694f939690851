/*
 * Turns the integer "code" field of a server JSON reply into a success flag, showing a toast for
 * each recognised error code.
 */
package com.wd.dxscgw.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.wd.dxscgw.util.Utils;

public class CodeUtils {

    //根据返回码弹出相应的提示
    public static boolean getDataIsTrue(Context context, JSONObject jsonObject){
        // fastjson returns 0 when "code" is absent, and 0 matches no case.
        int code = jsonObject.getIntValue("code");
        boolean isTrue = false;
        switch (code){
            case 200:
                isTrue = true;
                break;
            case 303:
                Utils.myToast(context,"缺少参数！");
                break;
            case 304:
                Utils.myToast(context,"验证码错误！");
                break;
            case 305:
                Utils.myToast(context,"用户已存在！");
                break;
            case 306:
                Utils.myToast(context,"用户不存在！");
                break;
            case 404:
                Utils.myToast(context,"操作失败！");
                break;
        }
        // Only 200 gives true; unlisted codes return false with no toast.
        return isTrue;
    }
}
