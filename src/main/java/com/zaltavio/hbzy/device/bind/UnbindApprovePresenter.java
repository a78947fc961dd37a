/*
 * Drives the unbind-approval screen through the shared DeviceBindController. loadApproveList shows
 * a loading indicator, fetches pending requests and hands a non-empty list to the activity.
 * approve and reject send the chosen employee codes with a pass flag. Every answer arrives through
 * a UI-thread callback that toasts the server message or a fetch-failure notice.
 */
package com.zaltavio.hbzy.device.bind;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.hbzy.R;

import java.util.List;

public class UnbindApprovePresenter extends ActivityToaster
{
    private DeviceBindController service;
    private UnbindApproveActivity activity4;
    public UnbindApprovePresenter(UnbindApproveActivity activity) {
        super(activity);
        this.activity4 = activity;
        this.service = DeviceBindController.getInstance();
    }
    public void loadApproveList() {
        this.activity4.showLoading();
        this.service.fetchUnbindApproveList(new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object data) {
                handleApproveList0((DeviceBindingBeans.GetUnbindApproveListAnswer) data);
            }
            public void handleApproveList0(DeviceBindingBeans.GetUnbindApproveListAnswer data) {
                activity4.dismissLoading();
                // A null answer counts as a failed fetch, while a null or empty list quietly
                // leaves the activity's current list as it is.
                if (data != null) {
                    List list = data.getUnbindApproveInfoList();
                    if (list != null && !list.isEmpty()) {
                        activity4.setApproveList(list);
                    }
                } else {
                    showFetchFailedToast();
                }
            }
        });
    }
    /**
     * Same request as approve, except that passed is false.
     */
    public void reject(List<String> codes) {
        submitApproval(false, codes);
    }
    public void approve(List<String> codes) {
        submitApproval(true, codes);
    }
    private void submitApproval(boolean passed, List<String> selectedEmpCodes) {
        // A null or empty selection never reaches the service; the user only sees the
        // no-user-selected prompt.
        if (selectedEmpCodes != null && !selectedEmpCodes.isEmpty()) {
            this.service.approveUnbind(new DeviceBindingBeans.UnbindApproveSelection(passed, selectedEmpCodes),
                    new AsyncTasks.UiCallback() {
                @Override
                public void runOnUiThread(Object data) {
                    handleApproveAnswer((DeviceBindingBeans.UnbindApproveAnswer) data);
                }
                public void handleApproveAnswer(DeviceBindingBeans.UnbindApproveAnswer answer) {
                    if (answer != null) {
                        showToast(answer.getMessage());
                        // The screen closes only when the answer reports a successful approval or
                        // rejection; otherwise it stays open with the server message shown.
                        if (answer.approvedSuccessfully() || answer.rejectedSuccessfully()) {
                            activity4.finish();
                        }
                    } else {
                        showFetchFailedToast();
                    }
                }
            });
        } else {
            showToastRes(R.string.device_bind_prompt_no_user_selected);
        }
    }
}
