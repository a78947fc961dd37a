/*
 * Signs data with a named private key through native code and uses that signature for QR-code
 * login. signData checks its input and sets IMSSdk.resultCode to 2003 when the input is bad.
 * loginByQrCode splits the QR text, signs its second field, and posts the fields together with the
 * stored user name and IMEI. Every outcome reaches the callback once, with what = 1008 and a
 * result code in arg1.
 */
package cn.com.brivotia.mobile.android.sign;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.device.DeviceUtils2;
import cn.com.brivotia.mobile.android.network.JsonObjectRequest;
import cn.com.brivotia.mobile.android.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名类
 */
public class InfosecSign {

    /**
     * 针對原文數據進行簽名
     *
     * @param srcData 原文数据
     * @param keyName 用于签名的私钥名
     * @param keyPwd  私钥口令
     */
    public String signData(byte[] srcData, String keyName, String keyPwd) {
        IMSSdk.resultCode = 1111;
        // An empty array is rejected along with null, so native code always receives at least one
        // byte.
        if (null == srcData || srcData.length <= 0
                || TextUtils.isEmpty(keyName)
                || TextUtils.isEmpty(keyPwd)) {
            IMSSdk.resultCode = 2003;
            return null;
        }
        return signNative(srcData, keyName, keyPwd, 0);
    }

    /**
     * 二維碼登錄
     */
    public void loginByQrCode(String qrCode, String keyName, String keyPwd,
                              final Handler.Callback callback) {
        if (TextUtils.isEmpty(qrCode)) {
            Message message = Message.obtain();
            message.what = 1008;
            message.arg1 = 2003;
            message.obj = "无效的参数";
            callback.handleMessage(message);
            return;
        }

        // The bar is escaped because it means alternation in a regex. For example, "A|B|C" gives
        // business "A", source "B" and time "C", and fields after the third are ignored. Split
        // drops trailing empty strings, so "A|B|" has length 2 and is rejected here.
        String[] array = qrCode.split("\\|");
        if (array.length < 3) {
            Message message = Message.obtain();
            message.what = 1008;
            message.arg1 = 2003;
            message.obj = "无效的参数";
            callback.handleMessage(message);
            return;
        } else {
            int i = 0;
            String business = array[i++];
            String source = array[i++];
            String time = array[i++];
            // 签名
            String signedData = signData(source.getBytes(), keyName, keyPwd);
            if (TextUtils.isEmpty(signedData)) {
                Message message = Message.obtain();
                message.what = 1008;
                message.arg1 = 2015;
                message.obj = "签名失败";
                callback.handleMessage(message);
                return;
            }
            // 登录
            Map<String, String> params = new HashMap<>();
            params.put("business", business);
            params.put("random", source);
            params.put("time", time);
            params.put("signedData", signedData);
            // The name is read as stored by UserInfoApi after a successful lookup.
            params.put("username", PreferenceManager.getDefaultSharedPreferences(IMSSdk.context)
                    .getString("userName", null));
            params.put("imei", DeviceUtils2.getImei(IMSSdk.context));

            String url =
                    IMSSdk.scheme + "://" + IMSSdk.host + "/" + IMSSdk.contextPath + "/business/loginByQRCode.action";
            JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Message message = Message.obtain();
                            message.what = 1008;
                            try {
                                // A missing key and a JSON null both count as no response code.
                                if (!response.isNull("resultcode")) {
                                    // 響應成功
                                    String code = response.getString("resultcode");
                                    // 接口返回信息
                                    switch (code) {
                                        // Only "000000" counts as success. Any other server code
                                        // is passed back in obj, with arg1 set to 2014.
                                        case "000000":
                                            message.arg1 = 1111;
                                            message.obj = "操作成功";
                                            break;
                                        default:
                                            message.arg1 = 2014;
                                            message.obj = code;
                                            break;
                                    }
                                } else {
                                    // 無效的調用
                                    message.arg1 = 2017;
                                    message.obj = "没有响应码";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.arg1 = 2018;
                                message.obj = e;
                            }
                            // Every branch above only fills in the message, so the callback is
                            // called exactly once per response.
                            callback.handleMessage(message);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message message = Message.obtain();
                    message.what = 1008;
                    message.arg1 = 2018;
                    message.obj = error;
                    callback.handleMessage(message);
                }
            });
            RequestManager.getInstance().add(request);
        }
    }

    /**
     * 針對原文數據進行簽名
     *
     * @param source  原文数据
     * @param keyName 用于签名的私钥名
     * @param keyPwd  私钥口令
     */
    private native String signNative(byte[] source, String keyName, String keyPwd, int signFormat);
}
