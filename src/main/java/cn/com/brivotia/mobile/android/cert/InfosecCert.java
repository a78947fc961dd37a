/*
 * Builds a PKCS#10 request for a named key through native code, sends it to the server and imports
 * the PKCS#7 reply under an alias. generateP10 and importCert check their input, set
 * IMSSdk.resultCode to 1111 or 2003, and then defer to native code. requestCert chains the steps.
 * It needs the user name that UserInfoApi stores, posts the request, and imports the returned p7b.
 * Every outcome reaches the callback once, with what = 1004 and a result code in arg1.
 */
package cn.com.brivotia.mobile.android.cert;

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
 * 證書管理類
 */
public class InfosecCert {


    /**
     * 生成p10證書請求
     *
     * @param subject 通用名称
     * @param keyName 密钥名
     * @param keyType 算法类型，以RSA或SM2结尾
     * @param keyBits 密钥长度，RSA为1024或2048，SM2为256
     * @return p10请求，参数无效时返回null
     */
    public String generateP10(String subject, String keyName,
                              String keyType, int keyBits) {

        // This reset means a value left by an earlier call can't leak into this one. The native
        // call may still change it.
        IMSSdk.resultCode = 1111;

        // 入参检查
        if (TextUtils.isEmpty(subject) ||
                TextUtils.isEmpty(keyName) ||
                TextUtils.isEmpty(keyType) ||
                keyBits == 0 ) {
            IMSSdk.resultCode = 2003;
            return null;
        }

        // The non-short-circuit & gives the same result as && here because no operand has side
        // effects. For example, "RSA" with 4096 is rejected with 2003, while "RSA" with 2048
        // passes.
        if (keyType.endsWith("RSA") & (1024 != keyBits & 2048 != keyBits)) {
            IMSSdk.resultCode = 2003;
            return null;
        }

        // For example, "SM2" with 256 passes, while "SM2" with 384 is rejected.
        if (keyType.endsWith("SM2") & 256 != keyBits) {
            IMSSdk.resultCode = 2003;
            return null;
        }
        return createP10Native(subject, keyName, keyType, keyBits);
    }

    /**
     * 請求證書
     */
    public void requestCert(final String alias, String keyName, String keyType, int keyBits,
                            final Handler.Callback callback) {

        // 是否指定用户
        String username = PreferenceManager.getDefaultSharedPreferences(IMSSdk.context)
                .getString("userName", null);
        // The name is written to default shared preferences only by UserInfoApi.getUserInfo on a
        // "000000" reply, so that lookup must succeed first.
        if (TextUtils.isEmpty(username)) {
            Message message = Message.obtain();
            message.what = 1004;
            message.arg1 = 2006;
            message.obj = "用户尚未注册";
            callback.handleMessage(message);
            return;
        }
        // 生成p10
        String imei = DeviceUtils2.getImei(IMSSdk.context);
        // The subject is the user name, "@" and the IMEI. For example, "u1" with IMEI "123" gives
        // "u1@123", and a null IMEI gives "u1@". The key is named keyName here, but the
        // certificate is imported under alias.
        String p10 = generateP10(username.concat("@").concat(imei == null ? "" : imei), keyName, keyType, keyBits);
        // generateP10 returns null for invalid parameters, and the native result may also be
        // empty. Both cases end here with 2007.
        if (TextUtils.isEmpty(p10)) {
            Message message = Message.obtain();
            message.what = 1004;
            message.arg1 = 2007;
            message.obj = "P10创建失败";
            callback.handleMessage(message);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("p10", p10);
        params.put("imei", DeviceUtils2.getImei(IMSSdk.context));
        // The address is assembled from the fields set in IMSSdk.init, followed by the fixed
        // action path.
        String url = IMSSdk.scheme + "://" + IMSSdk.host + "/" + IMSSdk.contextPath + "/cert/requestCert.action";
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Message message = Message.obtain();
                message.what = 1004;
                try {
                    // isNull is true both for a missing key and for a JSON null, and both are
                    // reported as 2017.
                    if (!response.isNull("resultcode")) {
                        // 響應成功
                        String code = response.getString("resultcode");
                        // 接口返回信息
                        switch (code) {
                            case "000000":
                                if (!response.isNull("p7b")) {
                                    // 证书导入
                                    String p7b = response.getString("p7b");
                                    // The import runs inside the response listener, on the thread
                                    // Volley delivers on, so the callback fires only after the
                                    // import finishes.
                                    if (importCert(p7b, alias)) {
                                        message.arg1 = 1111;
                                        message.obj = "操作成功";
                                        callback.handleMessage(message);
                                    } else {
                                        message.arg1 = 2008;
                                        message.obj = "导入证书失败";
                                        callback.handleMessage(message);
                                    }
                                } else {
                                    message.arg1 = 2016;
                                    message.obj = "证书响应没有P7B字段";
                                    callback.handleMessage(message);
                                }
                                break;
                            // Any server code other than "000000" is handed back unchanged in obj,
                            // with arg1 set to 2014.
                            default:
                                message.arg1 = 2014;
                                message.obj = code;
                                callback.handleMessage(message);
                                break;
                        }
                    } else {
                        // 無效的調用
                        message.arg1 = 2017;
                        message.obj = "没有响应码";
                        callback.handleMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors and network errors share 2018. obj holds the exception or
                    // VolleyError, so the caller can tell them apart.
                    message.arg1 = 2018;
                    message.obj = e;
                    callback.handleMessage(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = Message.obtain();
                message.what = 1004;
                message.arg1 = 2018;
                message.obj = error;
                callback.handleMessage(message);
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * 导入证书
     */
    public boolean importCert(String p7b, String keyName) {
        // The p7b text is passed to native code unchanged. Only empty or null input is caught
        // here.
        IMSSdk.resultCode = 1111;
        if (TextUtils.isEmpty(p7b) || TextUtils.isEmpty(keyName)) {
            IMSSdk.resultCode = 2003;
            return false;
        }
        return importCertNative(p7b, keyName);
    }

    private native boolean importCertNative(String p7b, String keyName);

    private native String createP10Native(String subject, String keyName,
                                          String keyType, int keyBits);
}
