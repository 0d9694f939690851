package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK's media message: a shared web page with its texts and thumb.
 */
public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
