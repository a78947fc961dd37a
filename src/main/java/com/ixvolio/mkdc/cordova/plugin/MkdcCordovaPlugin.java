/*
 * Cordova plugin that the web page calls by action name to hide or show the navigation bar, close
 * the app, log debug text, get the user's ID and name, or get a location. Bar and close actions
 * are forwarded as messages through cordova.onMessage for the host to handle. A location request
 * keeps its callback in mCallbackContext; if GPS is off and an activity exists, it first shows a
 * dialog whose buttons later call getLocation. getLocation answers through that callback with
 * coordinates or an error code. An action that matches none of these makes execute show the action
 * name in a toast and return false.
 */
package com.ixvolio.mkdc.cordova.plugin;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.ErrorReporter;
import com.ixmelor.android.util.StringUtils;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zaltavio.base.permission.PermissionUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.location.LocationResult;
import com.zaltavio.hbzy.location.LocationService;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.utils.GpsUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * cordova message
 * Post message to activity:
 cordova.onMessage(String message, Object data);
 */
public class MkdcCordovaPlugin extends CordovaPlugin {


    /**
     * Last successful coordinates, overwritten on each valid fix.
     */
    private double latitude;
    private double longitude;
    private boolean isOpenGpsDialogDisplaying = false;//用来标识是否有getCurrentPosition提示仍然在显示

    private TencentLocationManager locationManager;

    /**
     * Only the most recent location request's callback is kept, so a new request replaces one
     * still waiting for the GPS dialog.
     */
    private CallbackContext mCallbackContext;

    private TencentLocationRequest request;

    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // Stored before dispatch because getLocation may run later, from a dialog button, and must
        // still reach this caller.
        if ("getCurrentPosition".equals(action) || "getLocation".equals(action))
            mCallbackContext = callbackContext;

        if ("hideNavigationBar".equals(action)) {
            cordova.onMessage("hideNavigationBar", null);
            callbackContext.success("OK");
            return true;
        }

        if ("showNavigationBar".equals(action)) {
            cordova.onMessage("showNavigationBar", null);
            callbackContext.success("OK");
            return true;
        }

        if ("getCurrentPosition".equals(action) || "getLocation".equals(action)) {
            getCurrentPosition();
            return true;
        }

        // When uploadDebugLog returns false, control falls through to the toast and a false
        // return.
        if ("debug".equals(action)) {
            if (uploadDebugLog(args)) {
                return true;
            }
        }

        if ("closeApp".equals(action)) {
            cordova.onMessage("exit", null);
            callbackContext.success("OK");
            return true;
        }

        if("getUserInfo".equals(action)){
            // When the remembered name is empty, loadLoggedUser is called; the map below is filled
            // from the user object fetched on this line.
            User user =RememberedUserAgent.getInstance(cordova.getActivity()).getUser();
            if(!StringUtils.hasText(user.getName())){
                RememberedUserAgent.getInstance(cordova.getActivity()).loadLoggedUser();
            }
            Map<String, String> map = new HashMap<>();
            map.put("userID", user.getUid());
            map.put("userName", user.getName());
            // The result reaches the page as an object with the keys userID and userName.
            callbackContext.success(new JSONObject(map));
            return true;
        }

        Toast.makeText(cordova.getActivity(), action, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns true only when argument 0 is a non-empty string; a missing or non-string argument
     * ends in the caught JSONException and a false return.
     */
    private boolean uploadDebugLog(CordovaArgs args) {
        if (args != null) {
            try {
                String debug = args.getString(0);
                if (!TextUtils.isEmpty(debug)) {
                    ErrorReporter.logIfEnabled("HTML5", debug);
                    return true;
                }
            } catch (JSONException e) {

            }
        }

        return false;
    }

    /**
     * Locates right away when GPS is on or there is no activity; otherwise the flag allows only
     * one dialog at a time, and the later answer goes to whichever callback was stored last.
     */
    private void getCurrentPosition() {
        Timber.d("getCurrentPosition from cordova. gps enabled?" + GpsUtils.isGpsEnabled());
        Activity activity = cordova.getActivity();
        if (activity == null || GpsUtils.isGpsEnabled())  {
            getLocation();
        } else {
            if (!isOpenGpsDialogDisplaying) {
                isOpenGpsDialogDisplaying = true;
                promptOpenGps(activity);
            }
        }

    }

    private void promptOpenGps(Activity activity){
        Timber.d("promptOpenGps called");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // Either button dismisses the dialog, clears the flag and calls getLocation; the positive
        // button opens the GPS settings first, and the location is then read immediately.
        builder.content(R.string.prompt_open_gps)
                .positiveText(R.string.action_open_gps)
                .negativeText(R.string.action_not_open_gps)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        getLocation();
                        isOpenGpsDialogDisplaying = false;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        //引导用户到设置中去进行设置
                        GpsUtils.openGpsSettings();
                        dialog.dismiss();
                        isOpenGpsDialogDisplaying = false;
                        getLocation();
                    }
                })

        ;
        builder.build().show();
    }


    private void getLocation() {
        // Reads the location synchronously from LocationService and answers mCallbackContext
        // exactly once, with success or error.
        LocationResult result = LocationService.getInstance().getLocation();
        if (result != null) {
            Timber.d("getCurrentLocation " + result.getAddress() + " lat:" + result.getLatitude() + " lon:" + result.getLongitude());
        } else {
            Timber.d("getCurrentLocation failed.");
        }

        if (result != null && result.isValid()) {
            latitude = result.getLatitude();
            longitude = result.getLongitude();

            Map<String, Double> map = new HashMap<String, Double>();
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            mCallbackContext.success(new JSONObject(map));
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // Error code "2" means the fine-location permission is missing; code "1" covers every
            // other failure, including a null MainActivity.instance.
            if (MainActivity.instance != null &&
                    !PermissionUtils.hasPermission(MainActivity.instance, Manifest.permission.ACCESS_FINE_LOCATION)) {
                map.put("code", "2");
                map.put("message", "请在【系统设置】->【应用程序管理】中打开获取位置信息的权限后重新定位");
            } else {
                map.put("code", "1");
                map.put("message", "请重新定位");
            }
            mCallbackContext.error(new JSONObject(map));
        }

    }

    @Override
    public Object onMessage(String id, Object data) {
        return super.onMessage(id, data);
    }
}
