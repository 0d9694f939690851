package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's RequestCallBack. Every method runs on the main looper; onLoading is
 * called while the body is written, with total above 0.
 */
public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException e, String s);

    public void onLoading(long total, long current, boolean isUploading) {
    }
}
