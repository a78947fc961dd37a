/*
 * Holds one dialog at a time in a static slot. showLoading does nothing for a finishing activity
 * or while the current dialog is showing; otherwise it creates and shows a new one. handleError
 * and dismissLoading close a showing dialog and clear the slot. They also clear it when the owning
 * activity is finishing or when dismiss throws.
 */
package com.zaltavio.hbzy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class ErrorHandler extends Dialog{
    public ErrorHandler(Context context, boolean isCancelable, String message) {
        super(context);
    }
    
    private static ErrorHandler instance;
    public static void showLoading(Context activity, String message, boolean isCancelable) {
        if(activity instanceof Activity && ((Activity)activity).isFinishing()) {
            return;
        }
        if(instance!=null && instance.isShowing()){
            return;
        }
        instance = new ErrorHandler(activity, isCancelable, message);
        instance.show();
        
    }
    
    /** 请求失败：收起加载框 */
    public static void handleError() {
        dismissLoading();
    }

    public static void dismissLoading() {
        
        try {
            if(instance != null && instance.isShowing()) {
                Context context = instance.getContext();
                // When the activity is finishing, the dialog is only forgotten, not dismissed.
                if(context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
                    
                    instance = null;
                    return;
                }
                instance.dismiss();
                instance = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            instance = null;
        }
    }
}
