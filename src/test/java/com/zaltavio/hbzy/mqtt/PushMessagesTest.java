package com.zaltavio.hbzy.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixmelor.android.ProtectPassword.ReLoginActivity;
import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.agent.AgentDetailsActivity;
import com.zaltavio.mail.ui.EmailDetailActivity;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Push messages from the broker, as the main screen's start chain connects to it, raise notifications whose taps open their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    private ServiceController<MyMqttService> pushService;

    /** The process ends: its push service goes, and with it its connection (a second one under the same client id would take the broker's session over). */
    @After
    public void stopPushService() throws Exception {
        // A connection left over would carry into the next test, which logs in as the same user.
        pushService.destroy();
        standin.server.StandInServer server = StandIn.server();
        StandIn.await(() -> server.pushClients() == 0);
    }

    @Test
    public void aTodoPushRaisesANotificationThatOpensTheTask() throws Exception {
        startPushService();
        // The task's business id is the part of businessCode before the colon, here B1001 out of
        // B1001:T1001.
        push("{\"pushType\":\"todo\",\"title\":\"李四的请假申请\",\"content\":\"请审批李四的请假申请\",\"sourceCode\":\"OA_LEAVE\",\"businessCode\":\"B1001:T1001\"}");

        Notification shown = awaitNotifications(1).get(0);
        assertEquals("请审批李四的请假申请", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(shown, AgentDetailsActivity.class);
        assertEquals("OA_LEAVE", opened.getStringExtra("appid"));
        assertEquals("B1001", opened.getStringExtra("businessid"));
    }

    @Test
    public void eachTypeOfPushOpensItsOwnScreen() throws Exception {
        startPushService();
        // The four kinds are pushed together; the notifications are then picked out by their text,
        // not by order.
        push("{\"pushType\":\"mail\",\"title\":\"季度报表请查收\",\"content\":\"新邮件\",\"businessCode\":\"<m102@example.com>\"}");
        push("{\"pushType\":\"ZYGG\",\"title\":\"作息调整\",\"content\":\"新公告\",\"businessCode\":\"GG001\"}");
        push("{\"pushType\":\"ZYXW\",\"title\":\"年度会议\",\"content\":\"新闻\",\"businessCode\":\"CN001\"}");
        // The survey push has no businessCode and opens only a general dialog.
        push("{\"pushType\":\"survey\",\"title\":\"问卷\",\"content\":\"请填写问卷\"}");
        List<Notification> shown = awaitNotifications(4);

        EmailDetailActivity mail = Robolectric.buildActivity(EmailDetailActivity.class, tap(find(shown, "新邮件"), EmailDetailActivity.class)).setup().get();
        StandIn.await(() -> StandIn.findText(mail.getWindow().getDecorView(), "季度报表请查收") != null);
        // the notice and the news open their documents, from the notice list's and the news list's kinds
        View notice = Robolectric.buildActivity(NewDocumentDetailsActivity.class, tap(find(shown, "新公告"), NewDocumentDetailsActivity.class)).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(notice, "关于调整作息时间的通知") != null);
        View news = Robolectric.buildActivity(NewDocumentDetailsActivity.class, tap(find(shown, "新闻"), NewDocumentDetailsActivity.class)).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(news, "集团召开年度工作会议") != null);

        // No screen is expected here; the message opens in a dialog instead.
        tap(find(shown, "请填写问卷"), null);
        View general = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StandIn.findText(general, "请填写问卷") != null && StandIn.findText(general, "关闭") != null);
        // The general dialog offers only 关闭, with no way to a detail.
        assertEquals(null, StandIn.findText(general, "查看详情"));
    }

    @Test
    public void aPushThatDoesNotParseIsDropped() throws Exception {
        startPushService();
        // The malformed message is sent first, so the valid one after it shows that the service
        // kept going.
        push("not a push message");
        push("{\"pushType\":\"todo\",\"title\":\"王五的报销申请\",\"content\":\"请审批王五的报销申请\",\"sourceCode\":\"OA_FEE\",\"businessCode\":\"B1002:T1002\"}");

        assertEquals("请审批王五的报销申请", awaitNotifications(1).get(0).extras.getString(Notification.EXTRA_TEXT));
        // A second's extra wait lets a late notification from the dropped message show up, if
        // there were one.
        StandIn.await(() -> false, 1000);
        assertEquals(1, notifications().size());
    }

    /** zhangsan logs in and sets his gesture; the start chain starts the push service, he opens the message centre, then leaves the app. */
    private void startPushService() throws Exception {
        app = StandIn.app();
        android.app.Activity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        Intent[] started = new Intent[1];
        StandIn.await(() -> {
            // The start chain may start other services as well; the queue is drained until the
            // push service's intent is found.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (MyMqttService.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        MyMqttService.isRunning = false; // as at a process start (the test methods share one)
        // The service is built from the intent the app started it with (flags 0, start id 1).
        pushService = Robolectric.buildService(MyMqttService.class, started[0]).create().startCommand(0, 1);
        StandIn.await(() -> MyMqttService.isRunning);
        StandIn.openMessageCenter(main); // the IM service, which the message centre starts, handles the pushes

        // The process is reported as cached, which is how leaving the app appears to the push
        // handling.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static void push(String json) throws Exception {
        // The broker pushes to the user logged in by startPushService.
        StandIn.server().push("zhangsan", json);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<Notification> awaitNotifications(int count) throws InterruptedException {
        StandIn.await(() -> notifications().size() >= count);
        return notifications();
    }

    /**
     * Notifications are matched by their text; a missing one fails the test.
     */
    private static Notification find(List<Notification> notifications, String text) {
        for (Notification n : notifications) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** The user taps the notification: the unlock screen opens it (no gesture is asked: it unlocks with the one set), then the app opens the message's screen. */
    private Intent tap(Notification notification, Class<?> screen) throws Exception {
        // The intent saved in the notification's PendingIntent opens the unlock screen.
        Intent unlock = shadowOf(notification.contentIntent).getSavedIntent();
        ReLoginActivity lock = Robolectric.buildActivity(ReLoginActivity.class, unlock).setup().get();
        lock.onComplete("0125");
        // With no screen given, nothing is taken from the queue of started activities.
        return screen == null ? null : StandIn.nextStarted(screen);
    }
}
