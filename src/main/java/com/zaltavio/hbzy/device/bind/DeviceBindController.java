/*
 * Runs each DeviceBindApi request off the UI thread and hands the answer to a UI callback through
 * AsyncTasks.runInBackgroundThenUi. Every method first returns silently when the callback is null,
 * so no request is made that nobody would receive. Inputs travel as the background task's single
 * parameter: a Pair for two strings, or a placeholder 0 when there are none. The task forwards
 * that parameter to the repository and returns its answer, which is null when the HTTP request
 * failed, so callbacks must handle null.
 */
package com.zaltavio.hbzy.device.bind;

import android.util.Pair;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.BindCommitAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.GetUnbindApproveListAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.GetUnbindInfoAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.NeedBindAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.SmsVerifyAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.UnbindApproveAnswer;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans.UnbindCommitAnswer;

public class DeviceBindController {
    /**
     * Holds the DeviceBindApi singleton that performs the HTTP calls.
     */
    private DeviceBindApi repository;
    /**
     * Shared instance; the constructor is public, so more instances can exist, all using the same
     * DeviceBindApi.
     */
    private static DeviceBindController instance = new DeviceBindController();

    public static DeviceBindController getInstance() {
        return instance;
    }

    public DeviceBindController() {
        repository = DeviceBindApi.getInstance();
    }

    public void fetchNeedBind(AsyncTasks.UiCallback<NeedBindAnswer> callback) {
        if (callback == null) {
            return;
        }
        // The 0 is only a placeholder parameter, because this request needs no input.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, NeedBindAnswer>() {
            @Override
            public NeedBindAnswer runInBackground(Integer params) {
                NeedBindAnswer answer = repository.getNeedBindInfo();
                return answer;
            }
        }, callback);
    }

    public void commitBind(String phoneNo, String securityCode, AsyncTasks.UiCallback<BindCommitAnswer> callback) {
        if (callback == null) {
            return;
        }
        // Both strings travel as one Pair because the background task takes a single parameter;
        // first is the phone number, second the security code.
        AsyncTasks.runInBackgroundThenUi(Pair.create(phoneNo, securityCode), new AsyncTasks.BackgroundTask<Pair<String, String>, BindCommitAnswer>() {
            @Override
            public BindCommitAnswer runInBackground(Pair<String, String> pair) {
                BindCommitAnswer answer = repository.commitBind(pair.first, pair.second);
                return answer;
            }
        }, callback);
    }

    public void fetchUnbindApproveList(AsyncTasks.UiCallback<DeviceBindingBeans.GetUnbindApproveListAnswer> callback) {
        if (callback == null) {
            return;
        }
        // Same placeholder pattern as fetchNeedBind.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, DeviceBindingBeans.GetUnbindApproveListAnswer>() {
            @Override
            public GetUnbindApproveListAnswer runInBackground(Integer params) {
                GetUnbindApproveListAnswer answer = repository.getUnbindApproveList();
                return answer;
            }
        }, callback);
    }

    /**
     * A null selection is dropped like a null callback, because its approve flag and codes are
     * read in the background.
     */
    public void approveUnbind(DeviceBindingBeans.UnbindApproveSelection selection, AsyncTasks.UiCallback<UnbindApproveAnswer> callback) {
        if (callback == null || selection == null) {
            return;
        }
        AsyncTasks.runInBackgroundThenUi(selection, new AsyncTasks.BackgroundTask<DeviceBindingBeans.UnbindApproveSelection, UnbindApproveAnswer>() {
            @Override
            public UnbindApproveAnswer runInBackground(DeviceBindingBeans.UnbindApproveSelection params) {
                // approve becomes approveStatus 1 or 0, and codes becomes the comma-joined
                // empcodeList in DeviceBindParams.
                UnbindApproveAnswer answer = repository.commitUnbindApprove(params.approve, params.codes);
                return answer;
            }
        }, callback);
    }

    public void fetchUnbindInfo(AsyncTasks.UiCallback<GetUnbindInfoAnswer> callback) {
        if (callback == null) {
            return;
        }
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, GetUnbindInfoAnswer>() {
            @Override
            public GetUnbindInfoAnswer runInBackground(Integer params) {
                GetUnbindInfoAnswer answer = repository.getUnbindInfo();
                return answer;
            }
        }, callback);
    }

    public void sendSecurityCode(String phoneNo, AsyncTasks.UiCallback<SmsVerifyAnswer> callback) {
        if (callback == null) {
            return;
        }
        // The number is the task parameter; an empty one makes the request fall back to the
        // device's own number.
        AsyncTasks.runInBackgroundThenUi(phoneNo, new AsyncTasks.BackgroundTask<String, SmsVerifyAnswer>() {
            @Override
            public SmsVerifyAnswer runInBackground(String phonneNo) {
                SmsVerifyAnswer answer = repository.sendSecurityCode(phonneNo);
                return answer;
            }
        }, callback);
    }

    public void commitUnbind(String securityCode, AsyncTasks.UiCallback<UnbindCommitAnswer> callback) {
        if (callback == null) {
            return;
        }
        // The code is the only input; no phone number is set explicitly for this request.
        AsyncTasks.runInBackgroundThenUi(securityCode, new AsyncTasks.BackgroundTask<String, UnbindCommitAnswer>() {
            @Override
            public UnbindCommitAnswer runInBackground(String securityCode) {
                UnbindCommitAnswer answer = repository.commitUnbind(securityCode);
                return answer;
            }
        }, callback);
    }
}
