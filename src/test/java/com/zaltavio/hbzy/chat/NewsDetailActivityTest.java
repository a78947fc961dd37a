package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A news item of the middleware (group.ApiUrls, port 8090) in NewsDetailActivity, which nothing in the first commit opens. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Test
    public void theNewsItemShowsAndAnUnknownOneIsRefused() throws Exception {
        StandIn.app();
        StandIn.server().startMiddleware(8090);
        View news = open("N7").getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(news, "春季营销工作会议召开") != null);
        assertEquals("作者:王五 2026-03-02 09:30", ((TextView) news.findViewById(R.id.news_author)).getText().toString());
        assertEquals("会议部署了春季营销工作。", ((TextView) news.findViewById(R.id.news_content)).getText().toString().trim());

        open("N8");
        StandIn.await(() -> "传入参数有误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static NewsDetailActivity open(String id) {
        return Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("news_id", id)).setup().get();
    }
}
