/*
 * Drives the bind-device screen. It validates the form, sends the SMS-code and bind requests
 * through DeviceBindController, and runs the resend countdown shown on DeviceBindActivity.
 * smsSending and countdownSeconds together block a new SMS request while one is in flight or the
 * countdown has advanced. A successful bind posts DeviceBindCheckPassedEvent and finishes the
 * activity, and onHide stops the countdown.
 */
package com.zaltavio.hbzy.device.bind;

import android.text.TextUtils;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.AppEvents.DeviceBindCheckPassedEvent;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.BindCommitAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.SmsVerifyAnswer;

public class DeviceBindPresenter extends ActivityToaster {
    private DeviceBindController controller;
    private DeviceBindActivity activity2;

    /**
     * Seconds elapsed since the countdown started; the activity is shown 120 minus this.
     */
    private long countdownSeconds = 0;
    /**
     * True from sending the SMS request until its answer arrives.
     */
    private boolean smsSending = false;

    private io.reactivex.disposables.Disposable countdownDisposable;

    public DeviceBindPresenter(DeviceBindActivity activity) {
        super(activity);
        this.activity2 = activity;
        controller = DeviceBindController.getInstance();
    }

    /**
     * Checks the phone first, then the code, so an empty phone gets its own prompt even when the
     * code is also empty.
     */
    public void bindDevice(String phoneNo, String securityCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            showToastRes(R.string.device_bind_prompt_no_phone_number);
            return;
        }
        if (TextUtils.isEmpty(securityCode)) {
            showToastRes(R.string.device_bind_prompt_input_security_code);
            return;
        }

        controller.commitBind(phoneNo, securityCode, new AsyncTasks.UiCallback<BindCommitAnswer>() {
            @Override
            public void runOnUiThread(BindCommitAnswer result) {
                // The server message is shown whether or not the bind succeeded; null means the
                // request itself failed.
                if (result != null) {
                    showToast(result.getMessage());
                    if (result.isSuccessful()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceBindCheckPassedEvent());
                        activity2.finish();
                    }
                } else {
                    showFetchFailedToast();
                }
            }
        });
    }

    public void requestSmsCode(String phoneNo) {
        // Ignores taps while a request is pending or once the countdown has counted at least one
        // second.
        if (smsSending || countdownSeconds > 0) {
            return;
        }
        smsSending = true;
        // The countdown starts before any answer arrives, so it runs even if sending fails.
        startCountdown();
        controller.sendSecurityCode(phoneNo, new AsyncTasks.UiCallback<SmsVerifyAnswer>() {
            @Override
            public void runOnUiThread(SmsVerifyAnswer result) {
                smsSending = false;
                if (result != null) {
                    showToast(result.getMessage());
                } else {
                    showFetchFailedToast();
                }
            }
        });
    }

    private void startCountdown() {
        // Resets elapsed seconds to 0 and cancels any earlier timer, so the display starts at 120.
        stopCountdown();
        activity2.showCountdown(120 - countdownSeconds);
        countdownDisposable = AsyncTasks.runOnUiThreadAfterDelay(1000L, new AsyncTasks.UiCallback<Long>() {
            @Override
            public void runOnUiThread(Long count) {
                // Each call adds one second; when 120 seconds have elapsed, seconds reaches 0 and
                // the timer is stopped, which also resets countdownSeconds.
                countdownSeconds++;
                long seconds = 120 - countdownSeconds;
                activity2.showCountdown(seconds);
                if (seconds <= 0) {
                    stopCountdown();
                }
            }
        });
    }

    private void stopCountdown() {
        // Resetting to 0 is what lets requestSmsCode run again.
        countdownSeconds = 0;
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // Stops the timer when the screen is hidden, so no update targets a hidden activity.
        stopCountdown();
    }
}
