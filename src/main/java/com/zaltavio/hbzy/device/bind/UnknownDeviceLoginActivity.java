/*
 * Shows a blocking screen with the details from a NeedBindAnswer and offers only an exit. It
 * reuses the unbind layout and hides the close button, the phone row and the code row. It fills
 * the notice, employee code, name and device code from the answer passed in by start. Back presses
 * are swallowed, so the only way out is the bottom button, which posts ExitAppEvent instead of
 * finishing the activity.
 */
package com.zaltavio.hbzy.device.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.AppEvents.ExitAppEvent;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.NeedBindAnswer;
import com.zaltavio.hbzy.view.HtmlContentView;

public class UnknownDeviceLoginActivity extends MySecurityInterceptActivity implements View.OnClickListener {
    private TextView titleView;
    private Button closeButton;
    private TextView unbindText;
    private HtmlContentView noticeView;
    private LinearLayout phoneLayout;
    private RelativeLayout verificationLayout;
    private TextView jobNumberView;
    private TextView nameView;
    private TextView imeiView;
    private DeviceBindingBeans.NeedBindAnswer needBindInfo;

    /**
     * The answer is put in a Bundle under "INFO", and that Bundle is stored as the "EXTRA" extra;
     * loadBindInfo reads the same two keys.
     */
    public static void start(Context context, NeedBindAnswer answer) {
        if (context != null && answer != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("INFO", answer);
            Intent intent = new Intent(context, UnknownDeviceLoginActivity.class);
            intent.putExtra("EXTRA", bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra before the layout is set, because it touches no views.
        loadBindInfo();
        setContentView(R.layout.device_unbundling);
        initViews();
        showInfo();
    }

    private void loadBindInfo() {
        // Relies on the "EXTRA" bundle that start adds; a missing "INFO" entry only leaves
        // needBindInfo null, which showInfo allows.
        needBindInfo = (NeedBindAnswer) getIntent().getBundleExtra("EXTRA").getParcelable("INFO");
    }

    /**
     * Empty override, so Back does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Must run after initViews, because every view it touches is looked up there.
     */
    private void showInfo() {
        closeButton.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.GONE);
        setExitText(unbindText);
        titleView.setText(R.string.unkonwdevcelogin);
        // Without bind info the screen shows only the title and the exit label.
        if (needBindInfo != null) {
            noticeView.loadHtml(needBindInfo.notice);
            jobNumberView.setText(needBindInfo.empcode);
            nameView.setText(needBindInfo.name);
            imeiView.setText(needBindInfo.deviceCode);
        }
        // The listener is attached outside the null check, so exit works even without bind info.
        findViewById(R.id.bottom_title).setOnClickListener(this);
    }

    private void initViews() {
        unbindText = (TextView) findViewById(R.id.unbundtext);
        noticeView = (HtmlContentView) findViewById(R.id.noticetext);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        closeButton = (Button) findViewById(2131296650);
        verificationLayout = (RelativeLayout) findViewById(R.id.verificationcode);
        phoneLayout = (LinearLayout) findViewById(R.id.registerphone);
        jobNumberView = (TextView) findViewById(R.id.jobnumber);
        nameView = (TextView) findViewById(R.id.nametext);
        imeiView = (TextView) findViewById(R.id.deviceimei);
    }

    private void setExitText(TextView textView) {
        String temp = "退出";
        textView.setText(temp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_title:
                // Posts the exit event rather than calling finish; its subscribers decide how the
                // app closes.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ExitAppEvent());
                break;
            default:
        }
    }
}
