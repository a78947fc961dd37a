/*
 * Shows a single friend-request verification. The requester's avatar, name and department come
 * from intent extras, and the status extra decides whether the agree/decline buttons or a fixed
 * status text appear. Agreeing or declining posts the request's random code to the friends/sure
 * endpoint with an issure value. On any response it posts a friends-changed event on the default
 * EventBus and closes the screen. Errors only dismiss the loading dialog and show a toast, leaving
 * the screen open so the user can try again.
 */
package com.zaltavio.hbzy.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.AppEvents;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.group.ApiUrls;
import com.zaltavio.hbzy.utils.ErrorHandler;
import com.zaltavio.hbzy.view.MyCircleImageView;
import com.zaltavio.hbzy.view.TopBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;
import timber.log.Timber;

public class VerificationChatActivity extends BaseActivity implements View.OnClickListener {
    private Button agreeButton,declineButton;
    private MyCircleImageView avatarView;
    private TextView nameView;
    private TextView deptView;
    private TextView statusView;

    /**
     * Identifies the request to the server; set to an empty string when the extra is missing.
     */
    private String randomCode;
    private String name;
    private String sex;
    private String department;
    private String username;
    private String status;
    private String headUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verificationchat);
        agreeButton=(Button)findViewById(R.id.agree_addfriend);
        agreeButton.setOnClickListener(this);
        declineButton=(Button)findViewById(R.id.decline_addfriend);
        declineButton.setOnClickListener(this);
        statusView=(TextView)findViewById(R.id.status);
        avatarView=(MyCircleImageView)findViewById(R.id.icon_avatar);
        nameView=(TextView)findViewById(R.id.tv_name);
        deptView=(TextView)findViewById(R.id.tv_dept_name);
        TopBar topbar = (TopBar) findViewById(R.id.top_bar);
        topbar.setPageTitle("验证消息");
        topbar.setTopBarListener(new TopBar.TopBarListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onHelp() {

            }
        });
        populateData();
    }

    private void populateData() {
        // Each field read below is null when its extra is absent.
        Bundle bundle = getIntent().getExtras();
        randomCode = bundle.getString("randomcode");
        if (randomCode == null) {
            randomCode = "";
        }
        name = bundle.getString("name");
        sex = bundle.getString("sex");
        department = bundle.getString("department");
        username = bundle.getString("username");
        status=bundle.getString("status");
        headUrl = bundle.getString("headurl");

        avatarView = (MyCircleImageView) findViewById(R.id.icon_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        deptView = (TextView) findViewById(R.id.tv_dept_name);

        // Statuses "1", "2" and "3" hide both buttons and show the matching fixed text; any other
        // value, including null, leaves the request open with both buttons visible.
        if ("1".equals(status)) {
            agreeButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已同意申请");
        }
        else if ("2".equals(status)) {
            agreeButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已拒绝申请");
        }
        else if ("3".equals(status)) {
            agreeButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已删除该好友");
        }
        else {
            agreeButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        }

        // Prefixed with the file base URL; a missing headurl extra turns into the base followed by
        // the text "null", because Java concatenation writes a null String that way.
        headUrl = ApiUrls.fileBase + headUrl;
        // Sex "2" selects the nvsheng_icon96 placeholder and any other value selects
        // nansheng_icon96, shown until the image loads.
        if ("2".equals(sex)) {
            ImageLoader.from(this).load(headUrl).placeholder(R.drawable.nvsheng_icon96).into(avatarView);
        } else {
            ImageLoader.from(this).load(headUrl).placeholder(R.drawable.nansheng_icon96).into(avatarView);
        }
        nameView.setText(name);
        deptView.setText(department);
    }
    /**
     * 点击同意
     */
    private void agree2() {
        // The loading dialog stays up until one of the callbacks dismisses it.
        ErrorHandler.showLoading(this, "", true);
        String addUrl=ApiUrls.apiBase+"friends/sure";
        // issure 1 accepts the request; refuse2 sends 2 to the same endpoint.
        OkHttpUtils.post().url(addUrl)
                .addParams("randomcode", randomCode)
                .addParams("issure", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Timber.d("agree() onError e = " + e.getMessage());
                        ErrorHandler.dismissLoading();
                        Toast.makeText(VerificationChatActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        Timber.d("agree() onResponse response = " + response);
                        ErrorHandler.dismissLoading();
                        Toast.makeText(VerificationChatActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        // Notifies EventBus subscribers that the friend list has changed.
                        EventBus.getDefault().post(new AppEvents.FriendsChangedEvent());
                        finish();
                    }
                });
    }

    /**
     * 点击拒绝
     */
    private void refuse2() {
        ErrorHandler.showLoading(this, "", true);
        String addUrl=ApiUrls.apiBase+"friends/sure";
        OkHttpUtils.post().url(addUrl)
                .addParams("randomcode", randomCode)
                .addParams("issure", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ErrorHandler.dismissLoading();
                        Toast.makeText(VerificationChatActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        Timber.d("refuse() onError e = " + e.getMessage());
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        // Unlike agree2, a successful refusal closes the screen without showing a
                        // toast.
                        ErrorHandler.dismissLoading();
                        Timber.d("refuse() onResponse response = " + response);
                        EventBus.getDefault().post(new AppEvents.FriendsChangedEvent());
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share this listener and are told apart by view id; other ids are ignored.
        switch (id) {
            case R.id.agree_addfriend:
                agree2();
                break;
            case R.id.decline_addfriend:
                refuse2();
                break;

        }
    }
}
