package cn.sharesdk.wechat.utils;

import android.os.Bundle;

/** Stand-in for ShareSDK's WXMediaMessage (not served): a WeChat message, its media object read from WeChat's extras. */
public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }

    static WXMediaMessage fromBundle(Bundle extras) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = extras.getString("_wxobject_title");
        msg.description = extras.getString("_wxobject_description");
        String type = extras.getString("_wxobject_identifier_");
        // Other media types leave mediaObject null here, unlike WeChat's SDK.
        if (type != null && type.endsWith("WXAppExtendObject")) {
            WXAppExtendObject app = new WXAppExtendObject();
            app.extInfo = extras.getString("_wxappextendobject_extInfo");
            app.filePath = extras.getString("_wxappextendobject_filePath");
            msg.mediaObject = app;
        }
        return msg;
    }
}
