/*
 * Shows the detail of one marketing item. onCreate reads the item id, type and display name from
 * the launching intent, starts a background POST for the detail, and at once renders any JSON that
 * MessageCaches already holds for that id. A successful response is cached and handed back to the
 * UI thread, where showDetail parses it, so cached and fresh data go through the same parser.
 * Parsing fills the accessory list that the expand toggle in onClick later shows in full. The HTML
 * content is wrapped into a page and loaded into the WebView.
 */
package com.zaltavio.hbzy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter;
import com.zaltavio.hbzy.knowledge.KnowledgeDetail;
import com.zaltavio.hbzy.notice.attachment.AttachmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销增值详情
 */
public class MarketDetailsActivity extends MySecurityInterceptActivity implements View.OnClickListener {
	private String cmsId;
	private String type;
	private String detailsName;
	private WebView contentWebView;
	private TextView titleView,noticeTitleView,authorView,timeView,countsView;
	private Button backButton;
	private View fjupview,fjdownview,jjline,whiteview;
	private ProgressBar progressBar;
	/**
	 * Puts the id, type and display name under the extra keys that onCreate reads back; the
	 * display name becomes the prefix of the screen title.
	 */
	public static void start5(Context context,String cmsid,String type,String detailsname) {
		Intent intent = new Intent(context, MarketDetailsActivity.class);
		intent.putExtra("id", cmsid);
		intent.putExtra("type", type);
		intent.putExtra("detailsname", detailsname);
		context.startActivity(intent);
	}
	/**
	 * 使用固定的 type 打开详情
	 */
	public static void startWithType(Context context,String cmsid){
		// Passes the id and a fixed type but no display name, so onCreate reads null for
		// "detailsname".
		Intent intent = new Intent(context, MarketDetailsActivity.class);
		intent.putExtra("id", cmsid);
		intent.putExtra("type", "402880eb36e323780136e395c92d000e");
		context.startActivity(intent);
	}
	
	/**
	 * Written by the fetch thread and then read on the UI thread by onFetchFinished; holds the
	 * last successful response body.
	 */
	private String resultJson;
	private String title;
	private String content;
	/**
	 * Prefix for attachment download links; each attachment's file_id is appended to it, and a
	 * detail response replaces it.
	 */
	private String downloadUrl="";
	private User user;
	/**
	 * Rebuilt by every showDetail call; onClick hands the whole list to the adapter when the
	 * attachment area is expanded.
	 */
	private List<KnowledgeDetail.Accessory> accessories = new ArrayList<>();
	private List<KnowledgeDetail.Accessory> accessoryCache = new ArrayList<>();
	private String author,publishTime;
	private LinearLayout attachmentLayout;
	private ListView attachmentList;
	private View showLine,oneShowView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_details);
		detailsName = getIntent().getStringExtra("detailsname");
		titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		titleView.setText(detailsName+"详情");
		
		cmsId = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		backButton = (Button) findViewById(R.id.btnback);
		noticeTitleView = (TextView) findViewById(R.id.noticecontentname);
		authorView = (TextView) findViewById(R.id.author);
		timeView = (TextView) findViewById(R.id.time);
		countsView = (TextView) findViewById(R.id.counts);
		backButton.setOnClickListener(this);
		contentWebView = (WebView) findViewById(R.id.contentwebview);
		
		fjupview = (View) findViewById(R.id.fjupview);
		fjupview.setOnClickListener(this);
		fjdownview = (View) findViewById(R.id.fjdownview);
		fjdownview.setOnClickListener(this);
		jjline = (View) findViewById(R.id.jjline);
		showLine = (View) findViewById(R.id.showline);
		whiteview = (View) findViewById(R.id.whiteview);
		attachmentLayout = (LinearLayout) findViewById(R.id.showattachment);
		attachmentList = (ListView)findViewById(R.id.marketfjlist);
		oneShowView = (View) findViewById(R.id.oneshow);
		
		progressBar = (ProgressBar) findViewById(R.id.xq_refresh_progress);
		// Supplies the uid and token that fetchDetail sends with each request from its worker
		// thread.
		user = RememberedUserAgent.getInstance(this).getUser();
		
		// enable Javascript
        WebSettings settings = contentWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Blocks file URLs inside the WebView; the content is loaded from a string instead.
        settings.setAllowFileAccess(false);


        //support zoom
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // scale web page width to fit screen width
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // onFetchFinished reaches the UI thread through runOnUiThread from a worker, so the cached
        // render below runs first and fresh data replaces it when it arrives.
        fetchDetail("1",-1);//1.请求详情 
        //读缓存
        showDetail(MessageCaches.loadMessage(cmsId));
	}


	@Override
	public void onClick(View v) {
		// fjupview expands the attachment area to every accessory; fjdownview collapses it and
		// also hides the single-item preview row.
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		// Sets an adapter over the full list, replacing the one-item adapter that showDetail sets
		// when there are several attachments.
		case R.id.fjupview:
			fjupview.setVisibility(View.GONE);
			fjdownview.setVisibility(View.VISIBLE);
			attachmentLayout.setVisibility(View.VISIBLE);
			attachmentList.setAdapter(new AttachmentAdapter(this, accessories));
			break;
		// Hides the whole attachment block, leaving fjupview as the way back to the list.
		case R.id.fjdownview:
			fjupview.setVisibility(View.VISIBLE);
			fjdownview.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			oneShowView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Only requestType "1" is handled: cms_id and the user's work number go inside the jsonData
	 * field, while empCode and token travel as separate form fields.
	 */
	private void fetchDetail(final String requestType,final int position) {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (requestType.equals("1")) {
						JSONObject requestParams = new JSONObject();
						requestParams.put("cms_id", cmsId);
						requestParams.put("work_no", user.getUid());
						
						final HashMap<String, String> postParams = new HashMap<>();
						postParams.put("jsonData", requestParams.toString());
						postParams.put("empCode", user.getUid());
						postParams.put("token", user.getUsertoken());
						
						// Blocking network call, which is why this method runs on its own thread.
						HttpResponse2 httpResponse = HttpUtils.post3(DocumentCenter.INSTANCE.getHTTP_URL_FETCH_MARKET_DOCUMENT_DETAIL(), postParams);
						if (httpResponse.isSuccessful()) {
							resultJson = httpResponse.getBody();
							// The body is cached before it is parsed, so the next visit to this id
							// can render it offline whatever its result flag says.
							MessageCaches.cacheMessage(cmsId, resultJson);
							onFetchFinished(requestType);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MarketDetailsActivity.this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				} catch (final Exception e) {
					// Network or JSON errors are only printed; the screen keeps the cached render.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread: hides the progress bar and renders resultJson, which the worker
	 * stored just before calling here.
	 */
	private void onFetchFinished(final String requestType) {
		runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					progressBar.setVisibility(View.GONE);
					if (requestType.equals("1")) {
						showDetail(resultJson);
					} else {
						Toast.makeText(MarketDetailsActivity.this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Takes either the cached string or a fresh body. The accessory lists are cleared first, then
	 * empty or unparsable input returns, leaving the views as they were.
	 */
	private void showDetail(String json) {
		accessories.clear();
		accessoryCache.clear();
		if (TextUtils.isEmpty(json)) return;
		JSONObject dataObject;
		try {
			dataObject = new JSONObject(json);
		} catch (JSONException e) {
			return;
		}
		
		// Fields are read from the nested "json" object; optString gives an empty string for any
		// missing key.
		if (dataObject.optBoolean("result")) {
			final JSONObject json1 = dataObject.optJSONObject("json");
			author = json1.optString("author");
			publishTime = json1.optString("publish_time");
			content = json1.optString("content");
			title = json1.optString("title");
			noticeTitleView.setText(title);
			timeView.setText(publishTime);
			authorView.setText("发布人:" + author);
			downloadUrl = json1.optString("attachment_download_url");
			JSONArray attachment = json1.optJSONArray("attachment");
			// Attachment views are shown only when the array exists and has entries; otherwise the
			// else branch hides them all.
			if (attachment!=null&&attachment.length()>0) {
				for (int i = 0; i < attachment.length(); i++) {
					KnowledgeDetail.Accessory accessory = new KnowledgeDetail.Accessory();
					accessory.AFFIX_NAME = attachment.optJSONObject(i).optString("file_name");
					// opt returns the raw value, number or string, and joining it to "" turns it
					// into text.
					accessory.AFFIX_SIZE = "" + attachment.optJSONObject(i).opt("file_size");
					// Example: with prefix P and file_id 42, the stored link is P42.
					accessory.AFFIX_URL = downloadUrl + attachment.optJSONObject(i).optString("file_id");
					accessory.FILE_TYPE = attachment.optJSONObject(i).optString("file_type");
					accessories.add(accessory);
				}
				jjline.setVisibility(View.VISIBLE);
				showLine.setVisibility(View.GONE);
				List<KnowledgeDetail.Accessory> accessories1 = new ArrayList<>();
				// With two or more attachments only the first is listed and fjupview offers
				// expansion to all; with exactly one it is listed directly and neither toggle
				// shows.
				if (accessories.size()>1) {
					KnowledgeDetail.Accessory ac = new KnowledgeDetail.Accessory();
					ac = accessories.get(0);
					accessories1.add(ac);
					attachmentLayout.setVisibility(View.VISIBLE);
					fjupview.setVisibility(View.VISIBLE);
					fjdownview.setVisibility(View.GONE);
					oneShowView.setVisibility(View.VISIBLE);
					attachmentList.setAdapter(new AttachmentAdapter(this, accessories1));
				}else{
					attachmentLayout.setVisibility(View.VISIBLE);
					fjupview.setVisibility(View.GONE);
					fjdownview.setVisibility(View.GONE);
					oneShowView.setVisibility(View.VISIBLE);
					attachmentList.setAdapter(new AttachmentAdapter(this, accessories));
				}
			}else{
				jjline.setVisibility(View.GONE);
				showLine.setVisibility(View.GONE);
				attachmentLayout.setVisibility(View.GONE);
				oneShowView.setVisibility(View.GONE);
			}
			// Loaded as an HTML string with an empty base URL; an empty content field hides the
			// WebView instead.
			if (!content.isEmpty()) {
				contentWebView.setVisibility(View.VISIBLE);
				contentWebView.loadDataWithBaseURL("",wrapHtml(content),"text/html","utf-8","");
			}else{
				contentWebView.setVisibility(View.GONE);
			}
		} else {
			// A response whose result is false leaves the current views untouched and only shows a
			// toast.
			Toast.makeText(getApplicationContext(), "没有数据！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Content that lacks the exact lowercase "<html>" tag is wrapped in a minimal UTF-8 page with
	 * a device-width viewport, while content that has it is returned as is. For example
	 * "<p>Hi</p>" becomes a full document with that paragraph as its body; "<HTML>" does not
	 * match, because the check is case-sensitive.
	 */
	private String wrapHtml(String content) {
        // 内容没有 html 标签时补上完整的页面结构
        if (content != null && !content.contains("<html>")) {
            return "<html>\n" +
                    "<head>\n" +
                    "\t<meta charset=\"UTF-8\">\n" +
                    "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                    "\t<title></title>\n" +
                    "</head>\n" +
                    "<body>" + content + "</body></html>";
        } else {
            return content;
        }
    }
    
}
