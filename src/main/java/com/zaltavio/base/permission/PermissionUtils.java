package com.zaltavio.base.permission;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 权限辅助工具
 *
 */
public abstract class PermissionUtils {

    /**
     * 权限请求回调
     * 请求完成后回调 afterRequestPermission 方法
     */
    public interface PermissionCallback {
        void afterRequestPermission(boolean isPermitted);
    }

    /**
     * 检查权限
     * @param permission e.g. {@link android.Manifest.permission#CAMERA}
     * @return 返回是否有此 permission 的权限
     */
    public static boolean hasPermission(Activity activity, String permission) {
        boolean hasPermission = false;

        if(activity!=null&&permission!=null){
            hasPermission = new RxPermissions(activity).isGranted(permission);
        }

        return hasPermission;
    }

    /**
     * 申请权限
     * @param permission e.g. {@link android.Manifest.permission#CAMERA}
     * @param callback 权限申请回调，不论是否申请成功都会回调
     */
    public static void requestPermission(Activity activity, String permission, final PermissionCallback callback) {
        if(activity!=null&&permission!=null&&callback!=null){
            new RxPermissions(activity).request(new String[]{permission}).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    handleResult(aBoolean);
                }

                public void handleResult(Boolean permitted) throws Exception {
                    callback.afterRequestPermission(permitted);
                }
            });
        }
    }
}
