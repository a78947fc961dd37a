package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WXAppExtendObject (not served): an app's own message, its extInfo for the app. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
