/*
 * Holds the shared settings that the certificate, signing and user classes read, and loads the
 * native library when the class loads. init must run before any request is made, because
 * RequestManager builds its queue from context and scheme.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

public class IMSSdk {

    public static int resultCode = 1111;

    public static Context context;

    public static String host;

    public static String contextPath;

    /**
     * 服務端SSL證書
     */
    public static String caCert;

    public static String scheme;

    static  {
        System.loadLibrary("InfosecSM");
    }

    /**
     * 初始化
     */
    public static boolean init(Context ctx, String host, String contextPath, String caCert) {
        resultCode = 1111;
        context = ctx;
        IMSSdk.host = com.ixmelor.android.AppConfig.getCaHost(host);
        IMSSdk.contextPath = contextPath;
        IMSSdk.caCert = caCert;
        //是否是https協議
        scheme = TextUtils.isEmpty(caCert) ? "http" : "https";
        // resultCode is reset to 1111 first, so a success code stays unless the native call
        // changes it.
        return initializationNative(context);
    }

    private static native boolean initializationNative(Context context);
}
