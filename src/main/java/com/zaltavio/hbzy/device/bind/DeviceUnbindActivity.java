/*
 * Shows the unbind screen for the current device: employee code, name, device code, phone number
 * and an optional HTML notice, plus a code field and buttons to request a code or submit. start
 * opens it only with a successful GetUnbindInfoAnswer, passed as a Parcelable extra under
 * "UNBIND_INFO". onCreate creates the presenter, builds the views, starts the presenter, and then
 * fills the form from the extra; onDestroy stops the presenter. Clicks pass the typed code or the
 * phone field's text to UnbindCodePresenter, and showCountdown shows a countdown on the code
 * button.
 */
package com.zaltavio.hbzy.device.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.GetUnbindInfoAnswer;
import com.zaltavio.hbzy.view.HtmlContentView;

public class DeviceUnbindActivity extends MySecurityInterceptActivity implements View.OnClickListener {
    private TextView titleView;
    private Button closeButton;
    private TextView unbindText;
    private HtmlContentView noticeView;
    private View noticeArea;
    private TextView securityCodeButton;
    private LinearLayout phoneLayout;
    private RelativeLayout verificationLayout;
    private TextView jobNumberView;
    private TextView nameView;
    private TextView imeiView;
    private EditText phoneEdit;
    private EditText codeEdit;

    private UnbindCodePresenter presenter;

    /**
     * Does nothing when context or info is null or the answer was not successful.
     */
    public static void start(Context context, GetUnbindInfoAnswer info) {
        if (context != null && info != null && info.isSuccessful()) {
            Intent intent = new Intent(context, DeviceUnbindActivity.class);
            intent.putExtra("UNBIND_INFO", info);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UnbindCodePresenter(this);
        setContentView(R.layout.device_unbundling);
        initViews();
        presenter.start();
        loadIntentInfo();
    }

    /**
     * A missing extra leaves the views as the layout defines them.
     */
    private void loadIntentInfo() {
        GetUnbindInfoAnswer info = (GetUnbindInfoAnswer) getIntent().getParcelableExtra("UNBIND_INFO");
        if (info != null) {
            showUnbindInfo(info);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    /**
     * An empty notice hides the whole notice area instead of loading blank HTML.
     */
    public void showUnbindInfo(GetUnbindInfoAnswer info) {
        if (TextUtils.isEmpty(info.getNoteMessage())) {
            noticeArea.setVisibility(View.GONE);
        } else {
            noticeArea.setVisibility(View.VISIBLE);
            noticeView.loadHtml(info.getNoteMessage());
        }
        GetUnbindInfoAnswer.UnbindInfo model = info.info;
        // The info fields are filled only when the nested model is present.
        if (model != null) {
            jobNumberView.setText(model.EMP_CODE);
            nameView.setText(model.PNAME);

            imeiView.setText(model.DEVICE_CODE);
            phoneEdit.setText(model.PHONE_NO);
        }
    }

    private void initViews() {
        unbindText = (TextView) findViewById(R.id.unbundtext);
        noticeView = (HtmlContentView) findViewById(R.id.noticetext);
        noticeArea = findViewById(R.id.notice_area);

        verificationLayout = (RelativeLayout) findViewById(R.id.verificationcode);
        closeButton = (Button) findViewById(2131296650);
        phoneLayout = (LinearLayout) findViewById(R.id.registerphone);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        jobNumberView = (TextView) findViewById(R.id.jobnumber);
        nameView = (TextView) findViewById(R.id.nametext);
        imeiView = (TextView) findViewById(R.id.deviceimei);
        codeEdit = ((EditText) findViewById(R.id.verificationcodetext));
        phoneEdit = ((EditText) findViewById(R.id.phonenum));
        // Read-only, so the SMS request uses the server-supplied number rather than user input.
        phoneEdit.setEnabled(false);

        // Focus goes to the code field, the only input the user types.
        codeEdit.requestFocus();
        securityCodeButton = (TextView) findViewById(R.id.yzmcms);
        securityCodeButton.setOnClickListener(this);
        // The bottom title area acts as the submit button.
        findViewById(R.id.bottom_title).setOnClickListener(this);

        closeButton.setOnClickListener(this);

        phoneLayout.setVisibility(View.VISIBLE);

        verificationLayout.setVisibility(View.VISIBLE);
        
        titleView.setText(R.string.device_bind_unbind_device);
        // Fixed label for the submit area.
        setUnbindLabel(unbindText);
    }

    private void setUnbindLabel(TextView textView) {
        String temp = "解除绑定";
        textView.setText(temp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296650:
                finish();
                break;
            case R.id.bottom_title:
                // Passes the code exactly as typed; any checking is left to the presenter.
                presenter.unbind(codeEdit.getText().toString());
                break;
            case R.id.yzmcms:
                String phoneNo = phoneEdit.getText().toString();
                presenter.verifySms(phoneNo);
                break;
            default:
        }
    }

    /**
     * A positive value shows the seconds left followed by a fixed suffix; zero or less restores
     * the get-code label.
     */
    public void showCountdown(long countdown) {
        if (countdown > 0) {
            securityCodeButton.setText(countdown + "秒");
        } else {
            securityCodeButton.setText(R.string.device_bind_get_security_code);
        }
    }
}
