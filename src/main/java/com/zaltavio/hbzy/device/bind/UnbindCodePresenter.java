/*
 * Backs the device-unbind screen in two ways. It submits a typed security code to unbind the
 * device, and it requests an SMS code with a 120-second resend countdown. The smsSending flag and
 * the elapsed-seconds counter together gate new SMS requests. The countdown is held as a
 * Disposable so stopCountdown, called when the screen hides, can cancel it.
 */
package com.zaltavio.hbzy.device.bind;

import android.text.TextUtils;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.hbzy.R;

import io.reactivex.disposables.Disposable;

public class UnbindCodePresenter extends ActivityToaster
{
    private DeviceBindController service;
    private DeviceUnbindActivity activity3;
    public UnbindCodePresenter(DeviceUnbindActivity activity) {
        super(activity);
        activity3 = activity;
        this.service = DeviceBindController.getInstance();
    }
    public void unbind(String code) {
        // A null or empty code is not sent; the user is prompted to enter the security code
        // instead.
        if (!TextUtils.isEmpty(code)) {
            this.service.commitUnbind(code, new AsyncTasks.UiCallback() {
                @Override
                public void runOnUiThread(Object data) {
                    handleCommitAnswer((DeviceBindingBeans.UnbindCommitAnswer) data);
                }
                public void handleCommitAnswer(DeviceBindingBeans.UnbindCommitAnswer answer) {
                    if (answer != null) {
                        showToast(answer.getMessage());
                        // Only a successful commit closes the screen; a failed one leaves the user
                        // on it with the server message.
                        if (answer.isSuccessful()) {
                            activity3.finish();
                        }
                    } else {
                        showFetchFailedToast();
                    }
                }
            });
        } else {
            showToastRes(R.string.device_bind_prompt_input_security_code);
        }
    }
    private boolean smsSending = false;
    public void verifySms(String token) {
        // A request goes out only when none is in flight and no countdown has advanced past zero
        // elapsed seconds.
        if (!smsSending && countdownSeconds <= 0) {
            smsSending = true;
            // The countdown starts before the request is sent, so it runs even when the request
            // later fails.
            startCountdown();
            this.service.sendSecurityCode(token, new AsyncTasks.UiCallback() {
                @Override
                public void runOnUiThread(Object data) {
                    handleVerifyAnswer((DeviceBindingBeans.SmsVerifyAnswer) data);
                }
                public void handleVerifyAnswer(DeviceBindingBeans.SmsVerifyAnswer answer) {
                    // Any answer, including null, clears the in-flight flag.
                    smsSending = false;
                    if (answer != null) {
                        showToast(answer.getMessage());
                    } else {
                        showFetchFailedToast();
                    }
                }
            });
        }
    }
    /**
     * Counts elapsed seconds, not remaining ones; the shown value is 120 minus this.
     */
    private long countdownSeconds = 0;
    private Disposable countdownDisposable;
    // Ticks once a second and shows the seconds left of the 120 second resend wait.
    private void startCountdown() {
        // Resetting elapsed time to 0 first makes the initial display 120; for example, after 3
        // ticks it shows 117.
        stopCountdown();
        activity3.showCountdown(120 - countdownSeconds);
        countdownDisposable = AsyncTasks.runOnUiThreadAfterDelay(1000, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object data) {
                handleTick((Long) data);
            }
            public void handleTick(Long data) {
                // On the 120th tick leftSeconds reaches 0, so 0 is shown and stopCountdown resets
                // the counter, which lets verifySms send again.
                countdownSeconds++;
                long leftSeconds = 120 - countdownSeconds;
                activity3.showCountdown(leftSeconds);
                if (leftSeconds <= 0) {
                    stopCountdown();
                }
            }
        });
    }
    private void stopCountdown() {
        // The counter is reset even when no task is active.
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
        // Hiding the screen cancels the countdown and zeroes it, so on return verifySms can send
        // again once no request is in flight.
        stopCountdown();
    }
}
