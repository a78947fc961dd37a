/*
 * Posts a user lookup to the server and reports the outcome on the callback with what = 1001. On
 * resultcode "000000" it saves certid under "userName" in default shared preferences. That is the
 * value InfosecCert.requestCert requires and InfosecSign.loginByQrCode sends. The method is static
 * and keeps no state of its own; it relies on IMSSdk.init having set the context and address
 * fields.
 */
package cn.com.brivotia.mobile.android.user;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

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
 * 用戶信息管理
 */
public class UserInfoApi {

    /**
     * 用戶註冊
     */
    public static void getUserInfo(String certid, String tattedCode, int userType, final Handler.Callback callback) {
        Map<String, String> params = new HashMap<>();
        // certid is sent as the username field and is the same value saved locally on success.
        params.put("username", certid);
        params.put("tattedcode", tattedCode);
        // The type is sent as a decimal string, so 2 becomes "2".
        params.put("usertype", String.valueOf(userType));
        params.put("imei", DeviceUtils2.getImei(IMSSdk.context));
        // The address is assembled from the fields set in IMSSdk.init, followed by the fixed
        // action path.
        String url = IMSSdk.scheme + "://" + IMSSdk.host + "/" + IMSSdk.contextPath + "/userinfo/getUserInfo.action";
        JsonObjectRequest request =
                new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Message message = Message.obtain();
                                message.what = 1001;
                                try {
                                    if (!response.isNull("resultcode")) {
                                        // 響應成功
                                        String code = response.getString("resultcode");
                                        // 接口返回信息
                                        switch (code) {
                                            case "000000":
                                                // apply updates the in-memory preferences at once
                                                // and writes to disk in the background, so later
                                                // reads in the same process see the new name.
                                                PreferenceManager.getDefaultSharedPreferences(IMSSdk.context)
                                                        .edit()
                                                        .putString("userName", certid)
                                                        .apply();
                                                message.arg1 = 1111;
                                                // On success obj carries the whole JSON reply. In
                                                // the other branches it holds the server code, a
                                                // text message or the exception.
                                                message.obj = response;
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
                                // This single call covers every branch above, so each reply
                                // produces exactly one callback.
                                callback.handleMessage(message);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message message = Message.obtain();
                        message.what = 1001;
                        message.arg1 = 2018;
                        message.obj = error;
                        callback.handleMessage(message);
                    }
                });
        RequestManager.getInstance().add(request);
    }
}
