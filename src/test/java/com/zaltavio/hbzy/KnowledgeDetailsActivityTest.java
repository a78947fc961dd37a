package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.knowledge.KnowledgeDetailsActivity;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A knowledge list cell of the knowledge centre's page (kclistcellclick://) opens the server's article. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeDetailsActivityTest {

    @Test
    public void aKnowledgeCellOfThePageOpensTheArticle() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // The knowledge page needs the session token, which is set only once the background login
        // completes.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);

        HomeConfigNavigator.launchByFuncCode(main, "YXZSZX");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, StandIn.nextStarted(WebActivity.class)).setup().get();
        // The page's WebView is the first child of webContainer.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webContainer)).getChildAt(0);
        // true means the app handles kclistcellclick itself instead of the WebView loading it;
        // handling it starts KnowledgeDetailsActivity for docid K001.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "kclistcellclick://?docid=K001"));

        KnowledgeDetailsActivity details = Robolectric.buildActivity(KnowledgeDetailsActivity.class,
                StandIn.nextStarted(KnowledgeDetailsActivity.class)).setup().get();
        View root = details.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(root, "卷烟陈列规范") != null);
        assertEquals("发布人:营销中心", ((TextView) details.findViewById(R.id.author)).getText().toString());
        // counts must show 6, the value the server holds for this article.
        assertEquals("6", ((TextView) details.findViewById(R.id.counts)).getText().toString());
        // Opening the article records the user as a reader on the server.
        assertTrue(StandIn.server().readersOf("K001").contains("zhangsan"));
    }
}
