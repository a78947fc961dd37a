/*
 * Shows one news article. onCreate reads the "news_id" extra. initViews binds the title, author,
 * source, body and image views, plus a back button that closes the screen. initData then posts
 * that id to the news/detail endpoint. The asynchronous callback fills the views only when the
 * JSON reply carries result "1" and otherwise shows a toast. Network failures go to ErrorHandler.
 */
package com.zaltavio.hbzy.chat.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.group.ApiUrls;
import com.zaltavio.hbzy.utils.ErrorHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情页面
 */

public class NewsDetailActivity extends BaseActivity {
    private TextView tvTitle, tvAuthor,tvSource,tvContent;
    private ImageView ivImage;
    private ImageView ivBack;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        // May be null when the extra is absent; initData then sends no request and the views keep
        // their layout defaults.
        id = getIntent().getStringExtra("news_id");
        // initViews must run before initData, because the response callback writes straight into
        // the view fields.
        initViews();
        initData();
    }


    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.news_detail_title);
        tvAuthor = (TextView) findViewById(R.id.news_author);
        tvSource = (TextView) findViewById(R.id.news_source);
        tvContent = (TextView) findViewById(R.id.news_content);
        ivImage = (ImageView) findViewById(R.id.news_detail_image);
        ivBack = (ImageView) findViewById(R.id.foot_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        String requestUrl = ApiUrls.apiBase + "news/detail";
        {
            if (id != null){
                // The callback's int parameter named id shadows the field; only the field's string
                // is sent as the "id" post parameter.
                OkHttpUtils.post().url(requestUrl).addParams("id",id).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns an empty string for a missing key, so a reply
                            // without result falls to the toast branch instead of throwing.
                            if ("1".equals(jsonObject.optString("result"))) {
                                // getJSONObject throws when newsDetail is missing; the catch below
                                // only prints it and leaves the views unchanged.
                                JSONObject newsDetail = jsonObject.getJSONObject("newsDetail");
                                tvTitle.setText(newsDetail.optString("title"));
                                // Author and creation time share one line, joined by a single
                                // space after the "作者:" prefix.
                                tvAuthor.setText("作者:" + newsDetail.optString("author")+" " + newsDetail.optString("createTime"));
                                tvSource.setText(newsDetail.optString("dataFrom"));
                                // The body arrives as HTML and is rendered through Html.fromHtml
                                // instead of being shown as raw markup.
                                tvContent.setText(Html.fromHtml(newsDetail.optString("context")));
                                // The reply holds a relative image path, so it is prefixed with
                                // fileBase before loading.
                                String imageUrl = ApiUrls.fileBase + newsDetail.optString("image");
                                ImageLoader.with(NewsDetailActivity.this).load(imageUrl).into(ivImage);
                            } else {
                                Toast.makeText(NewsDetailActivity.this, "传入参数有误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ErrorHandler.handleError();
                    }
                });
            }
        }
    }
}
