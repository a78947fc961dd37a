/*
 * Prompt shown before binding. It receives a NeedBindAnswer with the same extras as
 * DeviceBindActivity, and its single button forwards that answer to DeviceBindActivity.launch.
 * Pressing back posts an ExitAppEvent instead of leaving this screen normally.
 */
package com.zaltavio.hbzy.device.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltavio.hbzy.AppEvents.ExitAppEvent;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

public class DeviceBindPromptActivity extends MySecurityInterceptActivity implements View.OnClickListener {

    private DeviceBindingBeans.NeedBindAnswer answer;

    /**
     * Uses the same null checks and "EXTRA"/"INFO" keys as DeviceBindActivity.launch; readIntent
     * depends on those keys.
     */
    public static void launch(Context context, DeviceBindingBeans.NeedBindAnswer answer) {
        if (context == null || answer == null) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("INFO", answer);
        Intent intent = new Intent(context, DeviceBindPromptActivity.class);
        intent.putExtra("EXTRA", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(R.layout.device_bind_prompt);
        initViews();
    }

    @Override
    public void onBackPressed() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ExitAppEvent());
    }

    private void readIntent() {
        answer = getIntent().getBundleExtra("EXTRA").getParcelable("INFO");
    }

    private void initViews() {
        findViewById(R.id.navigate_to_device_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigate_to_device_bind) {
            DeviceBindActivity.launch(this, answer);
            // Finishing here keeps this prompt from staying underneath the bind screen.
            finish();
        }
    }

}
