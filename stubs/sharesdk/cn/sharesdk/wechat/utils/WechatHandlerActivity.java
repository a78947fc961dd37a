package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's WechatHandlerActivity (not served): the screen WeChat opens as <package>.wxapi.WXEntryActivity.
 * It reads WeChat's request from the intent as the WeChat SDK sends it ("_wxapi_command_type": 3, get a message from
 * the app; 4, show the app's message, whose "_wxobject_*" extras carry the media message), hands it to the subclass,
 * and closes.
 */
public class WechatHandlerActivity extends Activity {
    static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int command = extras == null ? 0 : extras.getInt("_wxapi_command_type");
        if (command == COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(WXMediaMessage.fromBundle(extras));
        } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(WXMediaMessage.fromBundle(extras));
        }
        finish();
    }

    /** WeChat asks the app for a message to send: the app's screen is opened. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows a message that the app shared. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
