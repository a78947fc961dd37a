/*
 * Screen where the user binds the current device. It is started with a NeedBindAnswer packed in
 * the intent and shows that answer's notice, employee code, name and phone, plus a device code
 * from DeviceBindParams. Bind and SMS-code requests go to a DeviceBindPresenter, which is created
 * before the layout, started once the views are filled, and stopped in onDestroy. Back presses are
 * ignored and the title back button is hidden. The exit view posts an ExitAppEvent on the default
 * EventBus.
 */
package com.zaltavio.hbzy.device.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.AppEvents.ExitAppEvent;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.HtmlContentView;

public class DeviceBindActivity extends MySecurityInterceptActivity implements View.OnClickListener {

    private DeviceBindingBeans.NeedBindAnswer answer;
    private HtmlContentView noticeView;
    private TextView jobNumberView;
    private TextView nameView;
    private TextView imeiView;
    private EditText codeInput;
    private EditText phoneInput;
    private TextView bindButton;
    private TextView exitView;
    private TextView titleView;
    private TextView securityCodeView;

    private DeviceBindPresenter presenter;
    private RelativeLayout verificationLayout;
    private LinearLayout phoneLayout;
    private Button backButton;

    private DeviceBindParams deviceInfo;

    /**
     * Does nothing if either argument is null. Otherwise it stores the answer under "INFO" in a
     * Bundle and puts that bundle under "EXTRA", the same keys readIntent reads back.
     */
    public static void launch(Context context, DeviceBindingBeans.NeedBindAnswer answer) {
        if (context == null || answer == null) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("INFO", answer);
        Intent intent = new Intent(context, DeviceBindActivity.class);
        intent.putExtra("EXTRA", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run first, because bindData needs answer and deviceInfo, and onClick
        // needs answer.
        readIntent();
        presenter = new DeviceBindPresenter(this);
        setContentView(R.layout.device_bundling);
        // Views are looked up before bindData writes into them.
        initViews();
        bindData();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    /**
     * Skipped entirely when answer is null. The device code shown comes from a new
     * DeviceBindParams, not from answer.deviceCode.
     */
    private void bindData() {
        if (answer != null) {
            noticeView.loadHtml(answer.notice);
            jobNumberView.setText(answer.empcode);
            nameView.setText(answer.name);
            imeiView.setText(deviceInfo.getDeviceCode());
            phoneInput.setText(answer.mobile);

        }
    }

    private void readIntent() {
        answer = getIntent().getBundleExtra("EXTRA").getParcelable("INFO");
        deviceInfo = new DeviceBindParams();
    }

    private void initViews() {
        noticeView = (HtmlContentView) findViewById(R.id.noticetext);
        verificationLayout = (RelativeLayout) findViewById(R.id.verificationcode);
        backButton = (Button) findViewById(R.id.title_left_button);
        // Hidden, though it still gets a listener below that calls finish.
        backButton.setVisibility(View.GONE);
        phoneLayout = (LinearLayout) findViewById(R.id.registerphone);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        jobNumberView = (TextView) findViewById(R.id.jobnumber);
        nameView = (TextView) findViewById(R.id.nametext);
        imeiView = (TextView) findViewById(R.id.deviceimei);
        codeInput = (EditText) findViewById(R.id.verificationcodetext);
        phoneInput = (EditText) findViewById(R.id.phonenum);
        phoneInput.setEnabled(false); // fixed number in add device steps.
        bindButton = (TextView) findViewById(R.id.bundingbutton);
        bindButton.setOnClickListener(this);
        exitView = (TextView) findViewById(R.id.exitbutton);
        exitView.setOnClickListener(this);
        securityCodeView = (TextView) findViewById(R.id.yzmcms);
        securityCodeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Focus moves to the code input only when the app config enables it.
        if (AppConfig.isFocusEnabled()) {
            codeInput.requestFocus();
        }
        titleView.setText(R.string.device_bind_bind_device);
    }

    /**
     * Bind and SMS-code clicks both stop at a toast of answer.getMessage() when the tip is
     * registPhone, compared ignoring case. Otherwise the phone text, and for bind also the typed
     * code, are passed to the presenter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bundingbutton:
                if (answer.phoneNumberNotRegisted()) {
                    presenter.showToast(answer.getMessage());//手机号未注册
                } else {
                    presenter.bindDevice(phoneInput.getText().toString(), codeInput.getText().toString());
                }
                break;
            case R.id.exitbutton:
                org.greenrobot.eventbus.EventBus.getDefault().post(new ExitAppEvent());
                break;
            case R.id.title_left_button:
                finish();
                break;
            case R.id.yzmcms:
                if (answer.phoneNumberNotRegisted()) {
                    presenter.showToast(answer.getMessage());//手机号未注册
                } else {
                    presenter.requestSmsCode(phoneInput.getText().toString());
                }
                break;
        }
    }

    /**
     * Not calling super keeps the system back key from finishing this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    /**
     * For example, 45 shows "45秒". Zero or below puts back the get-code label.
     */
    public void showCountdown(Long second) {
        if (second > 0) {
            securityCodeView.setText(second + "秒");
        } else {
            securityCodeView.setText(R.string.device_bind_get_security_code);
        }
    }

}
