/*
 * Lets the user post a shared web page, with an optional comment, to a work-circle service. The
 * page title, icon, description and URL arrive as intent extras and fill the form. Tapping share
 * shows a non-cancelable progress dialog and sends a JSON POST from a background thread. The
 * worker reports back through the main-thread handler, or directly through runOnUiThread when the
 * server returns its own error message. Each reported outcome dismisses the dialog.
 */
package com.zaltavio.hbzy.chat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ToBaccoMomentsActivity extends MySecurityInterceptActivity{

    private String title;
    private TextView backView;
    private TextView shareView;
    private ImageView pictureView;
    private EditText commentEdit;
    private TextView titleView;
    private TextView descriptionView;
    private TextView urlView;
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread along with the activity, so handleMessage runs there. Code 100
     * means the server accepted the post and closes the screen; 200 covers a non-200 HTTP status
     * or any exception during the request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "工作圈分享成功！", Toast.LENGTH_SHORT).show();
                    ToBaccoMomentsActivity.this.finish();
                    break;
                case 200:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private Bitmap icon;
    private String content;
    private String url;
    private String picUrl;
    private String emptyText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_tobacco);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backView = (TextView) findViewById(R.id.tv_goback);
        shareView = (TextView) findViewById(R.id.tv_share);
        commentEdit = (EditText) findViewById(R.id.et_comments);
        pictureView = (ImageView) findViewById(R.id.iv_pic);
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        urlView = (TextView) findViewById(R.id.tv_test_url);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在处理操作...");
        // Non-cancelable, so the user cannot dismiss it while the request is running.
        progressDialog.setCancelable(false);
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("WebTitle");
            // Titles of 24 or more characters are cut to their first 23; a 30-character title, for
            // example, keeps characters 0 through 22.
            if (title.length() >= 24) {
                title = title.substring(0, 23);
            }
            titleView.setText(title);
            // The icon extra is read only when the WebIconNull flag is true; otherwise the
            // launcher icon is shown.
            if(intent.getExtras().getBoolean("WebIconNull")){
                icon = intent.getParcelableExtra("WebIcon");
                BitmapDrawable drawable = new BitmapDrawable(icon);
                pictureView.setBackgroundDrawable(drawable);
            } else {
                pictureView.setImageResource(R.mipmap.ic_launcher);
            }

            content = intent.getStringExtra("WebContent");
            descriptionView.setText(content);
            url = intent.getStringExtra("mUrl");
            // The value shown here and sent as pic_url is the page host followed by /favicon.ico,
            // with no scheme.
            picUrl = Uri.parse(url).getHost() + "/favicon.ico";
            if (!picUrl.equals("") || picUrl != null) {
                urlView.setText(picUrl);
            }
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToBaccoMomentsActivity.this.finish();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is trimmed, and an empty comment is still sent.
                String commentText = commentEdit.getText().toString().trim();
                progressDialog.show();
                shareMoment(commentText);
            }
        });
    }

    private void shareMoment(final String commentText){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://mobile.portal.example/hbzy_access/InfoMG/services/workgroup/mobile/msginfo");
                //设置请求参数
                JSONObject jsonObject = new JSONObject();
                // The uid comes from the first user in the remembered-users list.
                User user = (User) RememberedUserAgent.getInstance(getApplicationContext())
                        .getRememberedUsers()
                        .get(0);

                // Body fields are the uid, the possibly truncated title, the user's comment as
                // content, the page URL as address and the favicon path as pic_url.
                jsonObject.put("uid", user.getUid());
                jsonObject.put("title", title);
                jsonObject.put("content", commentText);
                jsonObject.put("address", url);
                jsonObject.put("pic_url", picUrl);
                try {
                    String jsonStr = JSON.toJSONString(jsonObject);
                    StringEntity entity = new StringEntity(jsonStr, "UTF-8");
                    entity.setContentType("application/json");
                    //把请求参数Entity绑定到连接上
                    httpPost.setEntity(entity);
                    //发送POST请求
                    HttpResponse httpResp = httpClient.execute(httpPost);
                    //如果返回值为200则请求成功
                    int respCode = httpResp.getStatusLine().getStatusCode();
                    // Only HTTP 200 counts as delivered; the JSON body then holds a code and a
                    // msg, and a code of "0" means success.
                    if(respCode == 200) {
                        String respContent = EntityUtils.toString(httpResp.getEntity());
                        org.json.JSONObject respJsonObject = new org.json.JSONObject(respContent);
                        String code = respJsonObject.getString("code");
                        final String msg = respJsonObject.getString("msg");
                        if (code.equals("0")) {
                            // Success is signalled after a one-second delay, then the handler
                            // shows the toast and finishes.
                            handler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            // Toast 需在主线程中显示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }else{
                        handler.sendEmptyMessage(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network errors, JSON parse errors and missing fields all end in the same
                    // generic failure message.
                    handler.sendEmptyMessage(200);
                }
            }

        }).start();
    }
}
