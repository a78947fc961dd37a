/*
 * Shows one document's details and attachments, filling the screen first from the message cache
 * and then from a server request. onCreate reads the document id, type and title from the launch
 * intent. It starts the background fetch, then binds any cached copy at once. The fetched reply is
 * always written back to the cache, but it is bound only when no cached copy existed when the
 * screen opened. bindDetail parses the JSON into the header views, the HTML body and the
 * attachment list. The attachment header views then expand or collapse that list.
 */
package com.zaltavio.hbzy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.base.security.AseUtils;
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject;
import com.zaltavio.hbzy.knowledge.KnowledgeDetail;
import com.zaltavio.hbzy.notice.attachment.AttachmentAdapter;
import com.zaltavio.hbzy.view.HtmlContentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Shows the details of a document together with its attachments.
 */
public class NewDocumentDetailsActivity extends MySecurityInterceptActivity implements View.OnClickListener {

    private LinearLayout attachmentLayout;

    private TextView titleView;

    private Button backButton;

    private TextView nameView, authorView, timeView, countsView;

    private HtmlContentView contentView;

    /**
     * Set by loadIntentExtras; id is also the key for reading and writing MessageCaches, and id
     * and type both go into the request URL.
     */
    private String id;
    private String type;
    private String detailsName = "";

    private String creator;
    private String createDate;
    private String contentText;
    private String clickTimes;
    private String contentName;

    /**
     * Base address from the reply; each attachment's URL is this value followed by its encrypted
     * affixId.
     */
    private String affixUrl = "";

    private View fjUpView;

    private View fjDownView;

    private ListView attachmentList;

    private View jjLineView, showLineView, oneShowView, whiteView;

    /**
     * Every attachment parsed by bindDetail; the collapsed list shows only the first entry, and
     * expanding binds this whole list.
     */
    private List<KnowledgeDetail.Accessory> accessories = new ArrayList<>();

    private ProgressBar progressBar;

    /**
     * True when a cached copy was found in onCreate; the network reply is then cached but not
     * bound.
     */
    private boolean hasContent = false;

    /**
     * Kept as a field because fetchDetail rebuilds it only for load type "1"; any other type posts
     * to whatever URL was built last.
     */
    private String url ="";

    /**
     * Passes an empty name, so the title shows only the fixed suffix.
     */
    public static void start(Context context, String id, String type) {
        start(context, id, type, "");
    }

    public static void start(Context context, String id, String type, String name) {
        Intent intent = new Intent(context, NewDocumentDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("detailsname", name);
        context.startActivity(intent);
    }

    /**
     * Sends the whole summary object; loadIntentExtras prefers it over the separate id, type and
     * name extras.
     */
    public static void start(Context context, DocumentSummaryObject documentSummary) {
        Intent intent = new Intent(context, NewDocumentDetailsActivity.class);
        intent.putExtra("documentSummaryObject", documentSummary);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_document_details);

        // Must come before loadDetail and the cache read, because both use id and type.
        loadIntentExtras();

        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        // Appends a fixed suffix to the caller's name; a null name would show as the text "null"
        // before the suffix.
        titleView.setText(detailsName + "详情");
        backButton = (Button) findViewById(R.id.back);
        nameView = (TextView) findViewById(R.id.noticecontentname);
        authorView = (TextView) findViewById(R.id.author);
        timeView = (TextView) findViewById(R.id.time);
        countsView = (TextView) findViewById(R.id.counts);

        backButton.setOnClickListener(this);
        contentView = (HtmlContentView) findViewById(R.id.html_content_view);

        fjUpView = findViewById(R.id.fjupview);
        fjUpView.setOnClickListener(this);
        fjDownView = findViewById(R.id.fjdownview);
        fjDownView.setOnClickListener(this);
        jjLineView = findViewById(R.id.jjline);
        showLineView = findViewById(R.id.showline);
        whiteView = findViewById(R.id.whiteview);
        attachmentLayout = (LinearLayout) findViewById(R.id.showattachment);
        attachmentList = (ListView) findViewById(R.id.marketfjlist);
        oneShowView = findViewById(R.id.oneshow);

        progressBar = (ProgressBar) findViewById(R.id.xq_refresh_progress);

        // The request starts before the cache is read, so the screen can show cached data while
        // the request is still running.
        loadDetail("1");

        String content = MessageCaches.loadMessage(id);
        // An empty or missing cache entry counts as no content, so the reply from loadDetail will
        // be bound instead.
        hasContent = !TextUtils.isEmpty(content);
        bindDetail(content);
    }

    /**
     * A parcelable summary takes priority. Otherwise the plain string extras are used. With no
     * intent, id and type stay null and detailsName stays "".
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            DocumentSummaryObject documentSummaryObject = intent.getParcelableExtra("documentSummaryObject");
            if (documentSummaryObject != null) {
                id = documentSummaryObject.getId();
                type = documentSummaryObject.getType();
                detailsName = documentSummaryObject.getDetailsName();
            } else {
                id = intent.getStringExtra("id");
                type = intent.getStringExtra("type");
                detailsName = intent.getStringExtra("detailsname");
            }
        }
    }

    /**
     * Shows the progress bar, runs fetchDetail in the background and passes its string result to
     * showDetail on the UI callback. Only load type "1" builds a fresh URL.
     */
    public void loadDetail(final String loadType) {
        progressBar.setVisibility(View.VISIBLE);

         AsyncTasks.runInBackgroundThenUi(loadType, new AsyncTasks.BackgroundTask() {

             @Override
             public Object runInBackground(Object message) {
                 String code = (String) message;
                 return fetchDetail(code);
             }

             public String fetchDetail(final String loadType) {
                 if (loadType.equals("1")) {
                     // The employee code appears twice, once in the path and once as a query
                     // parameter, along with the session token.
                     url = AppConfig.getBaseUrl() + "remote/document/detail/"
                             + UserSession.currentUser.getEmpCode() + "/"
                             + type + "?docId=" + id
                             + "&empCode=" + UserSession.currentUser.getEmpCode()
                             + "&token=" + UserSession.currentUser.getToken();
                 }
                 // A null reply becomes "", which showDetail treats as a failed fetch.
                 String result = HttpUtils.postForString(url, null);
                 if (result != null) {
                     return result;
                 }
                 return "";
             }

         }, new AsyncTasks.UiCallback() {

             @Override
             public void runOnUiThread(Object param) {
                 showDetail((String) param);
             }

             public void showDetail(final String result) {
                 progressBar.setVisibility(View.GONE);
                 // Empty means the post returned null; the user sees a failure toast and nothing
                 // is cached.
                 if ( result== null || result.equals("")) {
                     Toast.makeText(NewDocumentDetailsActivity.this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
                     return;
                 }
                 //保存下来
                 MessageCaches.cacheMessage(id, result);
                 //bind数据
                 if (loadType.equals("1") && !hasContent) {    //当旧数据不存在时才再更新
                     bindDetail(result);
                 }
             }
         }
         );
     }

    @Override
    public void onClick(View v) {
        // The two attachment header views act as a toggle: only one of them is visible at a time.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;


            // Expands by showing the down view and binding the full accessories list. For example,
            // with three attachments the list grows from one row to three.
            case R.id.fjupview:
                fjUpView.setVisibility(View.GONE);
                fjDownView.setVisibility(View.VISIBLE);
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentList.setAdapter(new AttachmentAdapter(this, accessories));
                break;

            // Collapses by hiding the whole attachment area. It does not rebind the one-item
            // adapter.
            case R.id.fjdownview:
                fjUpView.setVisibility(View.VISIBLE);
                fjDownView.setVisibility(View.GONE);
                attachmentLayout.setVisibility(View.GONE);
                oneShowView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing for null or empty text. Fills the header fields, attachment views and HTML body
     * from the "documentVO" object, but only when the top-level "result" flag is true.
     */
    private void bindDetail(String newDetails) {

        if (TextUtils.isEmpty(newDetails)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(newDetails);
            // A missing or false "result" leaves the views unchanged and shows no message.
            if (object.optBoolean("result")) {
                creator = object.optJSONObject("documentVO").optString("creator");
                createDate = object.optJSONObject("documentVO").optString("createDate");
                contentText = object.optJSONObject("documentVO").optString("contentText");
                contentName = object.optJSONObject("documentVO").optString("contentName");

                nameView.setText(contentName);
                // optInt returns 0 when clickTimes is missing, so the count then reads "0".
                clickTimes = "" + object.optJSONObject("documentVO").optInt("clickTimes");

                countsView.setVisibility(View.VISIBLE);
                timeView.setText(createDate);
                authorView.setText("发布人:" + creator);
                countsView.setText(clickTimes);

                affixUrl = object.optJSONObject("documentVO").optString("affixUrl");

                JSONArray jsonArray = object.optJSONObject("documentVO").optJSONArray("affIx");
                // Every array entry becomes an accessory. The size is always the text "0", and
                // only the id is encrypted before being appended to affixUrl.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        KnowledgeDetail.Accessory accessory = new KnowledgeDetail.Accessory();
                        accessory.AFFIX_NAME = jsonArray.optJSONObject(i).optString("affixName");
                        accessory.AFFIX_SIZE = "0";
                        accessory.AFFIX_URL = affixUrl
                                + AseUtils.encrypt(jsonArray.optJSONObject(i).optString("affixId"));
                        accessory.FILE_TYPE = jsonArray.optJSONObject(i).optString("affixType");
                        accessories.add(accessory);
                    }

                    jjLineView.setVisibility(View.VISIBLE);
                    showLineView.setVisibility(View.GONE);

                    List<KnowledgeDetail.Accessory> accessoryList = new ArrayList<>();

                    // With more than one attachment, only the first is listed and the up view is
                    // offered to expand to all. For example, two entries show one row plus the
                    // expand control.
                    if (accessories.size() > 1) {
                        KnowledgeDetail.Accessory accessory = new KnowledgeDetail.Accessory();
                        accessory = accessories.get(0);
                        accessoryList.add(accessory);
                        attachmentLayout.setVisibility(View.VISIBLE);
                        fjUpView.setVisibility(View.VISIBLE);
                        fjDownView.setVisibility(View.GONE);
                        oneShowView.setVisibility(View.VISIBLE);
                        attachmentList.setAdapter(new AttachmentAdapter(NewDocumentDetailsActivity.this, accessoryList));
                    } else {
                        attachmentLayout.setVisibility(View.VISIBLE);
                        fjUpView.setVisibility(View.GONE);
                        fjDownView.setVisibility(View.GONE);
                        oneShowView.setVisibility(View.VISIBLE);
                        attachmentList.setAdapter(new AttachmentAdapter(NewDocumentDetailsActivity.this, accessories));
                    }
                } else {
                    // With no attachment array, or an empty one, every attachment view is hidden.
                    jjLineView.setVisibility(View.GONE);
                    showLineView.setVisibility(View.GONE);
                    attachmentLayout.setVisibility(View.GONE);
                    oneShowView.setVisibility(View.GONE);
                }

                contentView.loadHtml(contentText);
            }
        } catch (final Throwable e) {
            Timber.e(e);
            Toast.makeText(this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
            return;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
