/*
 * Static helpers with no state. They cover toasts and a spinner dialog, SharedPreferences access
 * on the single "dxscgw" file, sizing a ListView to fit all its rows, and turning a Bitmap or a
 * URL into bytes.
 */
package com.wd.dxscgw.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wd.dxscgw.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Utils {

    public static void myToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    //加载中的对话框
    public static Dialog getdialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.add_dialog);
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }

    /**
     * Preferences live in the "dxscgw" file that SplashActivity reads. Unset reads as "".
     */
    public static String getSharedPreferences(Context context, String key) {
        return context.getSharedPreferences("dxscgw", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        // commit() writes to disk before returning, on the calling thread.
        context.getSharedPreferences("dxscgw", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Uses the same file as the String overload. Reading a key with the getter of the other type
     * throws ClassCastException.
     */
    public static void setSharedPreferences(Context context, String key, int value) {
        context.getSharedPreferences("dxscgw", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Unset reads as 0.
     */
    public static int getintSharedPreferences(Context context, String key) {
        return context.getSharedPreferences("dxscgw", Context.MODE_PRIVATE).getInt(key, 0);
    }

    //嵌套的列表显示全部行
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Needs an adapter and layout params already set. Each row is built fresh and measured
        // unconstrained with measure(0, 0), then dividers are added between rows: three 50px rows
        // with a 2px divider give 150 + 2 × 2 = 154. Math.max keeps an empty adapter at 0 instead
        // of a negative height.
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling comes after compress, so the bytes are already taken; the Bitmap can't be used
        // afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The bytes at url, or null when they can't be read.
     */
    public static byte[] getImage(String url) {
        // Blocking network read. On Android's main thread it throws NetworkOnMainThreadException,
        // which the catch turns into null.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
