package com.zaltavio.hbzy.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 给联系人打电话：直接拨出，或打开拨号盘带上号码
 */
public class ContactDetail {

    public static void callPhone(String phone, Context context) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission. ACTION_DIAL only fills in
        // the dialer.
        start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void open(String phone, Context context) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Any failure to start, whether no phone app or a permission error, shows the same toast.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, "该设备没有通话功能", Toast.LENGTH_SHORT).show();
        }
    }
}
