/*
 * Sends the app's device-binding requests to one server endpoint and turns each reply into a typed
 * answer bean. Every public method builds a DeviceBindParams whose type field names the operation.
 * It then posts that object's parameter map with HttpUtils.post3 to the shared bindUrl and parses
 * the body with the matching answer class. An unsuccessful HTTP response gives null rather than an
 * exception, so callers must treat null as a failed request. The single instance and bindUrl are
 * both set in the static initializer, when the class is first loaded.
 */
package com.zaltavio.hbzy.device.bind;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.BindCommitAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.GetUnbindApproveListAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.GetUnbindInfoAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.NeedBindAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.SmsVerifyAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.UnbindApproveAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.UnbindCommitAnswer;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceBindApi {
    /**
     * Eager singleton; the private constructor keeps other code from creating more instances.
     */
    private static final DeviceBindApi instance;
    private static String bindUrl;

    static {
        instance = new DeviceBindApi();
        // Built once at class load from AppConfig's base URL, so a later change to the base URL
        // does not reach this class.
        bindUrl = AppConfig.getBaseUrl() + "remote/deviceBind";
    }

    private DeviceBindApi() {
    }

    public static DeviceBindApi getInstance() {
        return instance;
    }

    /**
     * Asks whether this device needs binding; the request carries only the identity fields that
     * the DeviceBindParams constructor fills in itself.
     */
    public NeedBindAnswer getNeedBindInfo() {
        DeviceBindParams params = new DeviceBindParams("deviceBind");
        // In debug builds, logs each parameter first; toParamMap builds a new map from unchanged
        // fields, so the logged pairs match those posted below.
        if (AppConfig.isDebug()) {
            Map<String, String> paramMap = params.toParamMap();
            Set<String> keySet = paramMap.keySet();
            for (String key : keySet) {
                timber.log.Timber.d("bind params>" + key + "=" + paramMap.get(key));
            }
        }
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        // Null on an unsuccessful response; otherwise the body goes to the bean's JSON parser.
        return response.isSuccessful() ? NeedBindAnswer.parseJson(response.getBody()) : null;
    }

    /**
     * Sends the fixed smsTip value with the number; if phoneNo is empty, setPhoneNo keeps the
     * number read from the device in the DeviceBindParams constructor.
     */
    public SmsVerifyAnswer sendSecurityCode(String phoneNo) {
        DeviceBindParams params = new DeviceBindParams("securityCode");
        params.setSmsTip("smsBindTip");
        params.setPhoneNo(phoneNo);
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        return response.isSuccessful() ? SmsVerifyAnswer.parseJson(response.getBody()) : null;
    }

    /**
     * Commits the bind with the phone number and SMS code; the same empty-phone fallback to the
     * device's own number applies.
     */
    public BindCommitAnswer commitBind(String phoneNo, String securityCode) {
        DeviceBindParams params = new DeviceBindParams("bind");
        params.setSecurityCode(securityCode);
        params.setPhoneNo(phoneNo);
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        return response.isSuccessful() ? BindCommitAnswer.parseJson(response.getBody()) : null;
    }

    /**
     * Only the identity fields filled by the constructor are sent.
     */
    public GetUnbindInfoAnswer getUnbindInfo() {
        DeviceBindParams params = new DeviceBindParams("getUnBind");
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        return response.isSuccessful() ? GetUnbindInfoAnswer.parseJson(response.getBody()) : null;
    }

    /**
     * No phone is set here, so the request carries the device's own number if it has one;
     * otherwise toParamMap omits it.
     */
    public UnbindCommitAnswer commitUnbind(String securityCode) {
        DeviceBindParams params = new DeviceBindParams("unBind");
        params.setSecurityCode(securityCode);
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        return response.isSuccessful() ? UnbindCommitAnswer.parseJson(response.getBody()) : null;
    }

    public GetUnbindApproveListAnswer getUnbindApproveList() {
        DeviceBindParams params = new DeviceBindParams("unBindList");
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        return response.isSuccessful() ? GetUnbindApproveListAnswer.parseJson(response.getBody()) : null;
    }

    /**
     * Sends one decision for every listed code: approveStatus becomes "1" or "0", and the codes
     * are joined with commas, so ["a","b"] gives "a,b". A null or empty list leaves empcodeList
     * out of the request.
     */
    public UnbindApproveAnswer commitUnbindApprove(boolean approveStatus, List<String> empcodeList) {
        DeviceBindParams params = new DeviceBindParams("unBindApprove");
        params.setApproveStatus(approveStatus);
        params.setEmpcodeList(empcodeList);
        HttpResponse2 response = HttpUtils.post3(bindUrl, params.toParamMap());
        AppConfig.isDebug();
        return response.isSuccessful() ? UnbindApproveAnswer.parseJson(response.getBody()) : null;
    }
}
