package com.zaltavio.hbzy.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 视频会议 hands the meeting app a conf:// link with the picked room and the logged-in user's name from the server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingManagerTest {

    @Test
    public void joinsTheRoomUnderTheUsersName() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // The nickname in the link comes from the personal info, so it must have loaded first.
        StandIn.await(() -> PersonalInfoManager.getInstance().getPersonalInfo() != null);
        ResolveInfo meetingApp = new ResolveInfo(); // the meeting app is installed on this device
        meetingApp.activityInfo = new ActivityInfo();
        meetingApp.activityInfo.packageName = "net.viazijing.cloud";
        meetingApp.activityInfo.name = "net.viazijing.cloud.JoinActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("conf://net.viazijing.cloud/join?loginid=zhangsan&bandwidth=1024&phoneno=&nickname=xxx&loginPwd=&mrnum=800000&mrpin=")), meetingApp);

        HomeConfigNavigator.launchByFuncCode(main, "SPHY_GZ"); // 视频会议
        Dialog rooms = ShadowDialog.getLatestDialog();
        ListView list = rooms.findViewById(R.id.roomList);
        // The third room exists only once the list holds more than two rows.
        StandIn.await(() -> list.getChildCount() > 2);
        // Position 2 is the third room.
        list.performItemClick(list.getChildAt(2), 2, 2); // 会议室3
        Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda; intents started without data are taken
        // off the queue and skipped.
        StandIn.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].getData() != null);
        Uri link = started[0].getData();
        // The room number is the picked room's, not the one in the intent registered above.
        assertEquals("8000002", link.getQueryParameter("mrnum"));
        // The nickname is the user's name from the server.
        assertEquals("张三", link.getQueryParameter("nickname"));
    }
}
