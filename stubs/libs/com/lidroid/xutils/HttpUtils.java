/*
 * Each send runs on a new thread with HttpURLConnection. A non-empty body is written in 4096-byte
 * chunks, with an onLoading post to the main looper after each chunk. Replies of status 400 and up
 * are read from the error stream. Status below 300 reaches onSuccess; other statuses and thrown
 * errors reach onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for xUtils 2's HttpUtils, which no registry here serves. It makes the real request
 * with HttpURLConnection on a background thread and hands every callback to the main looper.
 */
public class HttpUtils {
    private static final int CHUNK = 4096;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    final byte[] body = params.body();
                    if (body.length > 0) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", params.contentType());
                        connection.setFixedLengthStreamingMode(body.length);
                        OutputStream out = connection.getOutputStream();
                        for (int done = 0; done < body.length; ) {
                            int n = Math.min(CHUNK, body.length - done);
                            out.write(body, done, n);
                            done += n;
                            final long current = done;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(body.length, current, true);
                                }
                            });
                        }
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[CHUNK];
                    for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                        buffer.write(chunk, 0, n);
                    }
                    final String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                    if (status < 300) {
                        deliver(callBack, new ResponseInfo<String>(text), null, null);
                    } else {
                        deliver(callBack, null, new HttpException("HTTP " + status), text);
                    }
                } catch (Exception e) {
                    deliver(callBack, null, new HttpException(e.toString()), e.getMessage());
                }
            }
        }).start();
    }

    private void deliver(final RequestCallBack<String> callBack, final ResponseInfo<String> info,
                         final HttpException error, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure(error, message);
                }
            }
        });
    }
}
