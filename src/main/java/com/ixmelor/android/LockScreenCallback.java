package com.ixmelor.android;

@kotlin.Metadata(mv = {1, 1, 11}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0003\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006", d2 = {"<anonymous>", "", "it", "", "kotlin.jvm.PlatformType", "runOnUiThread", "(Ljava/lang/Integer;)V"})
final class LockScreenCallback<INPUT> implements AsyncTasks.UiCallback {
    public static final LockScreenCallback INSTANCE = new LockScreenCallback<>();

    public final void onMonitorTick(Integer tick) {
        UserActivityMonitor.triggerLockCheck(UserActivityMonitor.INSTANCE);
    }

    @Override
    public void runOnUiThread(Object input) {
        this.onMonitorTick((Integer) input);
    }
}
