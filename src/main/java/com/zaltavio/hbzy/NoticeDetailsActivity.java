/*
 * Shows one document in a WebView, with a header and an attachment list that opens into a popup.
 * As in the other details screen, onCreate starts a network load and then binds any cached copy
 * from MessageCaches. The network reply is cached and posted back through the handler, and it is
 * bound only if nothing was cached. bindDetail always shows just the first attachment inline. It
 * fills the shared accessories list only when there are two or more attachments.
 * showAttachmentPopup shows that list in a popup that is built the first time it is needed.
 */
package com.zaltavio.hbzy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zaltavio.base.security.AseUtils;
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject;
import com.zaltavio.hbzy.knowledge.KnowledgeDetail;
import com.zaltavio.hbzy.notice.attachment.AttachmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class NoticeDetailsActivity extends MySecurityInterceptActivity implements View.OnClickListener {
	
	private ListView popupList;

	private PopupWindow attachmentPopup;

	private TextView titleView;

	private Button backButton;

	private TextView nameView;
	
	private TextView authorView;
	
	private TextView timeView;
	
	private TextView countsView;

	private WebView contentWebView;

	private String id;

	private String type;
	
	/**
	 * Latest raw reply from the server; it is written on the worker thread and then read by the
	 * posted Runnable.
	 */
	private String contentJson;
	
	private String url;
	
	private String creator;

	private String createDate;

    private String contentText;

    private String clickTimes;

    private String contentName;
	
	private String detailsName;
	
	private ImageView  downloadIcon;

	private View fjUpView;

	private View fjDownView;

	private ListView attachmentList;

	JSONObject json = new JSONObject();
	
	/**
	 * Created when the activity object is constructed, so the Runnables posted from the worker
	 * thread run on that thread's looper.
	 */
	Handler handler = new Handler();
	
	private String affixUrlValue = "";
	
	/**
	 * Filled only when a reply has more than one attachment; it backs the popup's adapter.
	 */
	private List<KnowledgeDetail.Accessory> accessories = new ArrayList<KnowledgeDetail.Accessory>();

	private AttachmentAdapter attachmentAdapter;

	private int[] fileIcons = { R.drawable.file_doc, R.drawable.file_img,R.drawable.file_pdf, R.drawable.file_ppt, R.drawable.file_txt,
	 R.drawable.file_xls, R.drawable.file_other };
	 
	 /**
	  * Set from the cache read in onCreate; while true, network replies are cached but not bound.
	  */
	 private boolean hasContent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_details);

		loadIntentExtras();
		
		titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		titleView.setText(detailsName);
		backButton = (Button) findViewById(R.id.back);
		nameView = (TextView) findViewById(R.id.noticecontentname);
		authorView = (TextView) findViewById(R.id.author);
		timeView = (TextView) findViewById(R.id.time);
		countsView = (TextView) findViewById(R.id.counts);

		backButton.setOnClickListener(this);
		contentWebView = (WebView) findViewById(R.id.contentwebview);
		
		fjUpView = findViewById(R.id.fjupview);
		fjUpView.setOnClickListener(this);
		fjDownView = findViewById(R.id.fjdownview);
		fjDownView.setOnClickListener(this);
		attachmentList = (ListView) findViewById(R.id.marketfjlist);
		
		downloadIcon = (ImageView) findViewById(R.id.ydl);
		
		// JavaScript runs in the body HTML while file access stays off. Zoom is by gesture with no
		// on-screen buttons, and the wide viewport with overview mode fits the page to the screen
		// width.
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// The second argument is not read by loadRemote.
		loadRemote("1", -1);
		
		String cachedMessage = MessageCaches.loadMessage(id);
		hasContent = !TextUtils.isEmpty(cachedMessage);
		bindDetail(cachedMessage);
	}
	
	/**
	 * A parcelable summary wins; otherwise the separate string extras are used, and without an
	 * intent all three fields stay null.
	 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			DocumentSummaryObject documentSummaryObject = (DocumentSummaryObject) intent.getParcelableExtra("documentSummaryObject");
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
 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Opens the popup below the tapped view, then swaps in the collapse control.
		case  R.id.fjupview:
			showAttachmentPopup(v);
			fjUpView.setVisibility(View.GONE);
			fjDownView.setVisibility(View.VISIBLE);
			break;
		case  R.id.fjdownview:
			// Collapsing acts only while the popup is showing; otherwise both controls keep their
			// current visibility.
			if(attachmentPopup!=null&&attachmentPopup.isShowing())
			{
				attachmentPopup.dismiss();
				fjUpView.setVisibility(View.VISIBLE);
				fjDownView.setVisibility(View.GONE);
				
			}
		default:
			break;
		}

	}
	
	 /**
	  * Runs the request on a new thread. A reply that is not null is cached straight away; binding
	  * is posted to the handler, and there only when no cached copy existed. A null reply or an
	  * exception gives no message to the user.
	  */
	 private void loadRemote(final String loadType,int i) {
	 	new Thread(new Runnable() {
	 		@Override
			public void run() {
				try {
					Thread.sleep(0);
					if (loadType.equals("1")) {
						url = AppConfig.getBaseUrl() + "remote/document/detail/"
								+ UserSession.currentUser.getEmpCode() + "/"
								+ type +"?docId="+id
								+ "&empCode=" + UserSession.currentUser.getEmpCode()
								+ "&token=" + UserSession.currentUser.getToken();
						String result = HttpUtils.postForString(NoticeDetailsActivity.this.url);
						if (result != null) {
							contentJson = result;
							MessageCaches.cacheMessage(id, contentJson);
							handler.post(new Runnable() {
								
								@SuppressLint("NewApi")
								@Override
								public void run() {
									try {
										if(loadType.equals("1") && !hasContent) {	//当旧数据不存在时才再更新
											bindDetail(contentJson);
										}
										
										
									} catch (Exception e) {
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	 		
		}).start();

	}
	 
	
	 /**
	  * Parses the same "documentVO" reply shape as the other details screen. A missing object or a
	  * parse error is logged and sent to the crash reporter, and no toast is shown.
	  */
	 private void bindDetail(String newDetails) {
		 if (TextUtils.isEmpty(newDetails)) {
			 return;
		 }
		 try {
			 JSONObject object = new JSONObject(newDetails);
			 if (object.optBoolean("result")) {
				 creator = object.optJSONObject("documentVO").optString("creator");
				 createDate = object.optJSONObject("documentVO").optString("createDate");
				 contentText = object.optJSONObject("documentVO").optString("contentText");
				 contentName = object.optJSONObject("documentVO").optString("contentName");
				 
				 nameView.setText(contentName);
				 clickTimes = "" + object.optJSONObject("documentVO").optInt("clickTimes");

				 // The download icon and count become visible only once a reply with a true result
				 // flag is bound.
				 downloadIcon.setVisibility(View.VISIBLE);
				 countsView.setVisibility(View.VISIBLE);
				 timeView.setText(createDate);
				 authorView.setText(creator);
				 countsView.setText(clickTimes);

				 affixUrlValue = object.optJSONObject("documentVO").optString("affixUrl");
				 JSONArray jsonArray = object.optJSONObject("documentVO").optJSONArray("affIx");
				 if (jsonArray != null && jsonArray.length() > 0 ) {
					 attachmentList.setVisibility(View.VISIBLE);
					// Two or more attachments fill accessories for the popup and show the expand
					// control. One attachment leaves accessories empty and hides it.
					if(jsonArray.length() >1){
						for (int i = 0; i < jsonArray.length(); i++) {
							KnowledgeDetail.Accessory accessory = new KnowledgeDetail.Accessory();
							accessory.AFFIX_NAME = jsonArray.optJSONObject(i).optString("affixName");
							accessory.AFFIX_SIZE = "0";
							accessory.AFFIX_URL = affixUrlValue + AseUtils.encrypt(jsonArray.optJSONObject(i).optString("affixId"));
							accessory.FILE_TYPE = jsonArray.optJSONObject(i).optString("affixType");
							accessories.add(accessory);
						}
						fjUpView.setVisibility(View.VISIBLE);

					}else{
						fjUpView.setVisibility(View.GONE);
					}

					// The inline list always holds a new one-element copy of entry 0. For example,
					// with three attachments the inline list shows the first, and the popup shows
					// all three.
					KnowledgeDetail.Accessory accessory = new KnowledgeDetail.Accessory();
					accessory.AFFIX_NAME = jsonArray.optJSONObject(0).optString("affixName");
					accessory.AFFIX_SIZE = "0";
					accessory.AFFIX_URL = affixUrlValue + AseUtils.encrypt(jsonArray.optJSONObject(0).optString("affixId"));
					accessory.FILE_TYPE = jsonArray.optJSONObject(0).optString("affixType");
					List array1 = new ArrayList<KnowledgeDetail.Accessory>(1);
					array1.add(accessory);
					attachmentList.setAdapter(new AttachmentAdapter(NoticeDetailsActivity.this, array1));
				 }else{
					 fjUpView.setVisibility(View.GONE);
					 attachmentList.setVisibility(View.GONE);
				 }
				 // With an empty base URL, the HTML body is loaded from a string as UTF-8.
				 contentWebView.loadDataWithBaseURL("", contentText, "text/html", "utf-8", "");
			 }
		 } catch (final Throwable e) {
			 Timber.e(e);
			 CrashReport.postCatchedException(e);
			 return;
		 }
	 }


	/**
	 * The popup and its adapter are created once on first use, with the accessories list bound at
	 * that moment. Later calls only show it again below v with no offset.
	 */
	private void showAttachmentPopup(View v) {
		if (attachmentPopup == null) {
			View popupView =  LayoutInflater.from(this).inflate(R.layout.fjlistview, null);
			popupList = (ListView)popupView.findViewById( R.id.fjlistview);
			attachmentPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			attachmentPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.skin_aio_input_bg));
			attachmentPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			// Touches outside the popup do not close it, so collapsing happens through the down
			// view.
			attachmentPopup.setOutsideTouchable(false);
			attachmentAdapter = new AttachmentAdapter(this, accessories);
			popupList.setAdapter(attachmentAdapter);
		}
		attachmentPopup.showAsDropDown(v, 0, 0);

	}



}
