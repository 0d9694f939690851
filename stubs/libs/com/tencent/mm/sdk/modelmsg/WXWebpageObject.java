package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK's web page object: the page that is shared.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
