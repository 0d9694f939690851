package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Plain stand-in for the WeChat SDK's factory. Its API logs under the tag "IWXAPI" what would be
 * shared instead of handing it to the WeChat app.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.i("IWXAPI", "scene=" + req.scene + " url=" + req.message.mediaObject.webpageUrl + " title="
                        + req.message.title + " description=" + req.message.description + " thumb="
                        + req.message.thumbData.length);
                return true;
            }
        };
    }
}
