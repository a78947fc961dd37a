package com.zaltavio.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.mail.model.EmailHelper;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailListActivityTest {

    /**
     * Lisi sends zhangsan a mail with an attachment through the mail API; in zhangsan's inbox (我的邮件 on the home
     * grid) it is unread; opening it shows body and attachment (downloaded) and marks it read on the server; the reply
     * reaches lisi with the quoted mail; 删除 moves it to the trash and off the list; the list opened again holds each
     * mail once.
     */
    @Test
    public void aMailFromLisiIsOpenedDownloadedRepliedToAndDeleted() throws Exception {
        StandIn.app();
        StandInServer server = StandIn.server();
        // Lisi sends the mail before zhangsan logs in; close() releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "remote/users/mail/imap/send")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userid", "lisi@example.com")
                        .addFormDataPart("password", "mt-lisi-2c9e").addFormDataPart("to", "zhangsan@example.com")
                        .addFormDataPart("subject", "预算表").addFormDataPart("content", "<p>请审阅预算。</p>")
                        .addFormDataPart("attaList", "budget.txt", RequestBody.create(MediaType.parse("text/plain"), "预算 100"))
                        .build()).build()).execute().close();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        View home = main.getWindow().getDecorView();
        StandIn.await(() -> PersonalInfoManager.getInstance().getPersonalInfo() != null && StandIn.findText(home, "我的邮件") != null);
        StandIn.clickText(home, "我的邮件");
        EmailListActivity inbox = Robolectric.buildActivity(EmailListActivity.class, StandIn.nextStarted(EmailListActivity.class)).setup().get();
        View mails = inbox.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(mails, "预算表") != null);
        // After the delete two mails remain, so the inbox holds three, this one with id 103.
        assertEquals("UNREAD", server.mail("zhangsan@example.com", "103").get("status"));

        StandIn.clickText(mails, "预算表");
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, StandIn.nextStarted(EmailDetailActivity.class)).setup().get();
        View shown = detail.getWindow().getDecorView();
        // Opening the mail alone must set its status on the server to READ.
        StandIn.await(() -> StandIn.findText(shown, "budget.txt") != null && "READ".equals(server.mail("zhangsan@example.com", "103").get("status")));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.message_content)).getLastLoadDataWithBaseURL().data.contains("请审阅预算。"));
        detail.findViewById(R.id.download_remainder).performClick();
        File budget = new File(EmailHelper.INSTANCE.getAttachmentLocalPath("103", "budget.txt"));
        // A confirmation dialog may come up during the download; 确定 is clicked each time it shows,
        // until the file exists.
        StandIn.await(() -> {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                StandIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            }
            return budget.exists();
        });
        assertEquals("预算 100", new String(Files.readAllBytes(budget.toPath()), "UTF-8"));

        StandIn.clickText(shown, "回复");
        SendMailActivity reply = Robolectric.buildActivity(SendMailActivity.class, StandIn.nextStarted(SendMailActivity.class)).setup().get();
        // The reply comes filled in with the sender's address.
        assertEquals("lisi@example.com", ((TextView) reply.findViewById(R.id.to_input)).getText().toString());
        ((TextView) reply.findViewById(R.id.content_input)).setText("已阅。");
        StandIn.clickText(reply.getWindow().getDecorView(), "发送");
        StandIn.await(() -> server.mail("lisi@example.com", "2") != null);
        // Folder and subject are joined with one space: in lisi's Inbox, subject prefixed with
        // 回复：.
        assertEquals("Inbox 回复：预算表", server.mail("lisi@example.com", "2").get("folder") + " " + server.mail("lisi@example.com", "2").get("subject"));
        // (?s) lets . match newlines: the reply text comes first, then a 发件人 header, then the
        // quoted mail.
        assertTrue(server.mail("lisi@example.com", "2").get("body").matches("(?s)已阅。.*发件人：.*请审阅预算。.*"));

        StandIn.clickText(shown, "删除");
        // The second 删除 is the confirming button of the dialog.
        StandIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // Waits until both the server has moved the mail to Trash and the list has dropped it.
        StandIn.await(() -> "Trash".equals(server.mail("zhangsan@example.com", "103").get("folder"))
                && ((RecyclerView) inbox.findViewById(R.id.mail_list)).getAdapter().getItemCount() == 2);

        StandIn.clickText(home, "我的邮件");
        EmailListActivity again = Robolectric.buildActivity(EmailListActivity.class, StandIn.nextStarted(EmailListActivity.class)).setup().get();
        // Counts only once loading has ended; 2 shows that no mail is listed twice.
        StandIn.await(() -> !((SwipeRefreshLayout) again.findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.mail_list)).getAdapter().getItemCount());
    }
}
