package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK's send-message request.
 */
public class SendMessageToWX {
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
