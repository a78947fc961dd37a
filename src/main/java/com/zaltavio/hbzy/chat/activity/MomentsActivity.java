/*
 * Runs a WebView screen that launch opens with a data string, a source mode and two flags.
 * handleIntent decides the path: a web or file URL is loaded into the WebView and gets a popup
 * menu, and any other text is shown in a TextView. Scanned text then goes on to LoginActivity when
 * careRegister is "yes". When workFlag is "yes" it goes through handleScanResult instead, which
 * either registers a CA certificate (registerCa, then downloadCertificate) or runs a QR code
 * login, each after initInfosec. Results from other activities and from location updates are
 * pushed back into the page by loading javascript: URLs that call functions under hx. menuItems,
 * currentUrl and fromMode are shared by the intent handling, the popup menu and the WebView
 * callbacks.
 */
package com.zaltavio.hbzy.chat.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.cert.InfosecCert;
import cn.com.brivotia.mobile.android.sign.InfosecSign;
import cn.com.brivotia.mobile.android.user.UserInfoApi;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.ViewUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.ContactFinder;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.newcontact.Employee;
import com.zaltavio.hbzy.utils.ErrorHandler;
import com.zaltavio.hbzy.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the click listener for the back and more buttons and as the location listener whose
 * first callback is delivered to the page.
 */
public class MomentsActivity extends MySecurityInterceptActivity implements
        View.OnClickListener, TencentLocationListener {
    /**
     * Values carried in EXTRA_FROM; handleIntent falls back to FROM_DEFAULT when the extra is
     * absent.
     */
    public static int FROM_SCAN = 1;// 扫码来源
    public static int FROM_WORK_CIRCLE = 2;// 工作圈来源
    public static int FROM_DEFAULT = 3;// 默认来源

    /**
     * Matched against ShareItem.id only for clicked menu items whose url is neither TYPE_JS nor
     * TYPE_URL.
     */
    private static String ACTION_COPY_LINK = "LOCALID_1";
    private static String ACTION_OPEN_IN_BROWSER = "LOCALID_2";
    private static String ACTION_SHARE = "LOCALID_3";

    /**
     * ShareItem.url doubles as the item kind: TYPE_JS means description is a script run in the
     * page, TYPE_URL means description is a URL opened in a new MomentsActivity, and any other
     * value dispatches on the item id.
     */
    private static String TYPE_LOCAL = "local";
    private static String TYPE_URL = "URL";
    private static String TYPE_JS = "JS";

    /**
     * EXTRA_DATA is also the key read from the QR scanner's result intent in onActivityResult.
     */
    public static String EXTRA_DATA = "MomentsActivity.ARGUS";
    public static String EXTRA_FROM = "MomentsActivity.FROM";
    /**
     * Request codes matched in onActivityResult; each branch reports to a different hx callback in
     * the page.
     */
    private static int REQUEST_FILE_CHOOSER = 1;
    private static int REQUEST_PICK_PHOTO = 2;
    private static int REQUEST_SCAN_QR = 3;
    private static int REQUEST_SHAKE = 4;

    private PopupWindow menuPopup;
    private MenuAdapter menuAdapter;
    /**
     * Created lazily by addMenuOption; MenuAdapter treats null as zero rows.
     */
    private List<ShareItem> menuItems;
    /**
     * Set only when handleIntent loads a URL; read by copy link, open in browser and the download
     * handler.
     */
    private String currentUrl;
    private int fromMode;
    private ClipboardManager clipboardManager;
    private String pageTitle;
    /**
     * Holds the last non-null icon reported by the WebChromeClient.
     */
    private Bitmap pageIcon = null;
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread where
     * the WebView must be touched.
     */
    private Handler handler = new Handler();

    private String locationMode = "0"; // 获取地理位置模式，0：新打开webview写回地址
    // 1：选择地址写回
    private String careRegister; // 是否是注册二维码
    private String workFlag; // 是否专用于打开工作量页面

    /**
     * Both are created lazily by whichever of handleIntent, handleScanResult or loginByQrCode runs
     * first.
     */
    private InfosecCert infosecCert;
    private InfosecSign infosecSign;

    private WebView webView;

    /**
     * Holds the pending file chooser callback; onActivityResult answers it once and then clears
     * it.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Fallback image location, used when a photo result arrives with a null data intent.
     */
    private String cameraImagePath;

    private View topBar;
    private View moreButton;
    private TextView contentText; // 当webview之外的文本内容
    private TextView titleView;
    private ProgressBar progressBar;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;

    public MomentsActivity() {
    }

    /**
     * Packs the data string, source mode and the two flags into the intent that onCreate and
     * handleIntent read back.
     */
    public static void launch(Context ctx, String data, String caregister,
                              String work, int from) {
        Intent intent = new Intent(ctx, MomentsActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra("caregister", caregister);
        intent.putExtra("work", work);
        ctx.startActivity(intent);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below, and handleIntent runs last
        // because it relies on the views and WebView settings prepared here.
        setContentView(R.layout.moments_activity);

        careRegister = getIntent().getStringExtra("caregister");
        workFlag = getIntent().getStringExtra("work");

        LogUtils.log("扫一扫 MomentsActivity", careRegister + "@" + workFlag);

        webView = (WebView) findViewById(R.id.webview);
        // The location request is prepared here and its listener is this activity, whose
        // onLocationChanged removes itself after one callback.
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        locationManager = TencentLocationManager.getInstance(this);
        topBar = findViewById(R.id.top_bar);

        findViewById(R.id.page_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        contentText = (TextView) findViewById(R.id.textView);
        moreButton = (Button) findViewById(R.id.moreoptions);
        titleView = (TextView) findViewById(R.id.page_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.page_back).setOnClickListener(this);
        moreButton = findViewById(R.id.moreoptions);
        moreButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // ensureDirectory creates the icons folder under the cache dir first, so the icon database
        // opens on an existing path.
        WebIconDatabase.getInstance().open(
                ensureDirectory(getCacheDir().getAbsolutePath() + "/icons/"));

        webView.addJavascriptInterface(new LocalJsInterface(), "local_obj");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page gets a script passing its html to local_obj, then hx.userid
                // is set to the remembered user's uid.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);

                User user = RememberedUserAgent.getInstance(MomentsActivity.this).getUser();
                // When the remembered user has no uid, the stored logged-in user is reloaded.
                if (!StringUtils.hasText(user.getUid())) {
                    RememberedUserAgent.getInstance(MomentsActivity.this).loadLoggedUser();
                }
                String mUserid = user.getUid();
                webView.loadUrl("javascript:hx.userid = '" + mUserid + "'");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        };

        // exposes HxJsInterface java class to the WebView to be invoked from
        // JavaScript content
        webView.addJavascriptInterface(new HxJsInterface(), "hx");

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                if (icon != null) {
                    pageIcon = icon;
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // In work circle mode the title stays the fixed text set by handleIntent, and page
                // titles are not recorded.
                if (fromMode != FROM_WORK_CIRCLE) {
                    titleView.setText(title);
                    pageTitle = title;
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress runs from 0 to 100 and drives the bar directly.
                progressBar.setProgress(progress);
                super.onProgressChanged(webView, progress);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // Newer SDKs hide the on-screen zoom buttons through settings while keeping pinch zoom;
        // older ones go through ViewUtil.
        if (Build.VERSION.SDK_INT > 10) {
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            ViewUtil.hideZoomControls(webView);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        User user = RememberedUserAgent.getInstance(this).getUser();
        if (!StringUtils.hasText(user.getUid())) {
            RememberedUserAgent.getInstance(this).loadLoggedUser();
        }
        String mUserid = user.getUid();
        // The uid is appended to the default agent, giving for example
        // "<default>/hnzyclient5.1;hxUserid=42;" for uid 42.
        settings.setUserAgentString(settings.getUserAgentString() +
                "/hnzyclient5.1" + ";hxUserid=" + mUserid + ";");

        // Intent handling comes after all setup, because it may load a URL, change visibility or
        // finish the activity at once.
        handleIntent(getIntent());
        // Downloads are passed to DownloadHandler, which acts only for certain current URLs.
        webView.setDownloadListener(new DownloadHandler());
    }

    /**
     * Any added option makes the more button visible; duplicates are filtered with
     * ShareItem.equals, and the adapter is notified only once it exists.
     */
    private void addMenuOption(ShareItem option) {
        moreButton.setVisibility(View.VISIBLE);
        if (menuItems == null) {
            menuItems = new ArrayList<ShareItem>();
        }

        if (!menuItems.contains(option)) {
            menuItems.add(option);
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the popup and its adapter only on the first call; later calls reuse them, so the
     * width fixed here at half the title width stays.
     */
    private void createMoreMenu() {
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter();
            menuPopup = new PopupWindow(titleView.getWidth() / 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            ListView optionsView = new ListView(this);
            optionsView.setAdapter(menuAdapter);
            optionsView.setBackgroundResource(R.drawable.topbar_bg1);
            menuPopup.setContentView(optionsView);

            // A focusable popup with a background drawable is dismissed by outside touches and the
            // back key.
            menuPopup.setFocusable(true);
            menuPopup.setBackgroundDrawable(new ColorDrawable());
            menuPopup.update();

            optionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The popup closes before the action runs, so a new activity or toast is not
                    // covered by it.
                    menuPopup.dismiss();

                    final ShareItem item = menuAdapter.getOption(position);
                    if (TYPE_JS.equals(item.url)) {
                        // item.description is a js snippet
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + item.description);
                            }
                        });
                    } else if (TYPE_URL.equals(item.url)) {
                        // open the specified url
                        MomentsActivity.launch(MomentsActivity.this,
                                item.description, "", "", FROM_DEFAULT);
                    } else {
                        String id1 = item.id;
                        if (ACTION_COPY_LINK.equals(id1)) {
                            // copy link: copy current url to clipboard
                            clipboardManager.setPrimaryClip(ClipData
                                    .newPlainText("链接", currentUrl));
                            Toast.makeText(MomentsActivity.this, "已复制到剪贴板",
                                    Toast.LENGTH_SHORT).show();
                        } else if (ACTION_OPEN_IN_BROWSER.equals(id1)) {
                            // assure browser to show current url
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(currentUrl));
                            // startActivity throws when no app can view the URL; the toast reports
                            // that instead of crashing.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(MomentsActivity.this, "该链接无法打开",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }
    }

    private void showMoreMenu() {
        createMoreMenu();
        // Offsets the popup so its right edge meets the button's right edge: with a title 400 wide
        // and a button 60 wide, the popup is 200 wide and starts at -200+60 = -140, ending at +60.
        menuPopup.showAsDropDown(moreButton, -titleView.getWidth() / 2
                + moreButton.getWidth(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // File chooser results are ignored when no callback is waiting.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (fileCallback == null) {
                return;
            }

            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }

            // A camera capture can return with a null data intent; the file at cameraImagePath is
            // then used, and the media scanner is told about it.
            if (uri == null && data == null && resultCode == RESULT_OK
                    && cameraImagePath != null) {
                File f = new File(cameraImagePath);
                if (f.exists()) {
                    uri = Uri.fromFile(f);

                    // tell Gallery app about the new picture
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(mediaScanIntent);
                }
            }

            // Delivers null on cancel, so the page's file input is released either way, then
            // clears the callback so it is answered only once.
            fileCallback.onReceiveValue(uri);
            fileCallback = null;

        } else if (requestCode == REQUEST_PICK_PHOTO
                && resultCode == RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }

            if (uri == null && data == null && cameraImagePath != null) {
                File f = new File(cameraImagePath);
                if (f.exists()) {
                    uri = Uri.fromFile(f);

                    // tell Gallery app about the new picture
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(mediaScanIntent);
                }
            }

            String urlList = uri.toString();

            // Builds {"imglist":"<uri>"}; JSONObject prints valid JSON text, so it becomes an
            // object literal in the script.
            Map<String, String> intent = new HashMap<String, String>();
            intent.put("imglist", urlList);
            final JSONObject json = new JSONObject(intent);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:hx.getPhoto.success("
                            + json + ")");
                }
            });

        } else if (requestCode == REQUEST_SCAN_QR) {
            // The scanner returns its text under EXTRA_DATA and the page receives it as
            // {"scanresult":"..."}.
            if (resultCode == RESULT_OK) {
                String qrData = data.getStringExtra(EXTRA_DATA);
                Map<String, String> intent = new HashMap<String, String>();
                intent.put("scanresult", qrData);
                final JSONObject json = new JSONObject(intent);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:hx.getQrcode.success("
                                + json + ")");
                    }
                });
            }
        } else if (requestCode == REQUEST_SHAKE) {
            // The shake result is reported whatever the result code.
            webView.loadUrl("javascript:hx.setShakeListen.caught()");
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The mode must be read before the URL check, because both branches below depend on it.
        fromMode = intent.getIntExtra(EXTRA_FROM, FROM_DEFAULT);
        if (fromMode == FROM_WORK_CIRCLE) {
            topBar.setVisibility(View.GONE);
        }


        String data = intent.getStringExtra(EXTRA_DATA);
        if (StringUtils.hasText(data)
                && (data.startsWith("http://")
                || data.startsWith("file://")
                || data.startsWith("https://"))
        ) {
            webView.loadUrl(data);
            contentText.setVisibility(View.GONE);
            // The bar starts visible and follows onProgressChanged.
            progressBar.setVisibility(View.VISIBLE);
            currentUrl = data;

            if (fromMode != FROM_WORK_CIRCLE) {
                // Outside work circle mode, three local options are added: copy link, open in
                // browser and share.
                ShareItem copy = new ShareItem();
                copy.id = ACTION_COPY_LINK;
                copy.title = "复制链接";
                copy.url = TYPE_LOCAL;

                ShareItem openInBrowser = new ShareItem();
                openInBrowser.id = ACTION_OPEN_IN_BROWSER;
                openInBrowser.title = "在浏览器中打开";
                openInBrowser.url = TYPE_LOCAL;

                ShareItem share = new ShareItem();
                share.id = ACTION_SHARE;
                share.title = "分享";
                share.url = TYPE_LOCAL;

                addMenuOption(copy);
                addMenuOption(openInBrowser);
                addMenuOption(share);
            } else {
                // Work circle pages keep this fixed title, since onReceivedTitle skips that mode.
                titleView.setText("工作圈");
            }
        } else {
            // For plain text the bar is shown full at 100, and the WebView and more button are
            // hidden.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            contentText.setText(data);
            webView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            if (fromMode == FROM_SCAN) {
                titleView.setText("扫描结果");
            }

            // careRegister is checked before workFlag, so data with both set to "yes" goes only to
            // LoginActivity.
            if (!TextUtils.isEmpty(data)) {
                if ("yes".equals(careRegister)) {
                    // 扫描二维码登录页面的二维码
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("qrdata", data);
                    startActivity(intent1);
                    finish();
                } else if ("yes".equals(workFlag)) {
                    // 判断是否已注册证书-然后在finish
                    if (infosecCert == null) {
                        infosecCert = new InfosecCert();
                    }

                    // The CA service is set up before the scan result is handled, and the activity
                    // finishes whether or not that succeeded.
                    boolean isSuc = initInfosec();
                    if (isSuc) {
                        handleScanResult(data);
                    } else {
                        Toast.makeText(this, "初始化CA服务器失败", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }

        }
    }

    /**
     * 处理扫码结果
     *
     * @param result 扫码返回来的字符串
     */
    public void handleScanResult(String result) {
        // A comma means a registration code "uid,pin", and any other text is tried as a web login
        // token.
        if (infosecCert == null) {
            infosecCert = new InfosecCert();
        }
        if (infosecSign == null) {
            infosecSign = new InfosecSign();
        }

        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "扫码结果为空", Toast.LENGTH_SHORT).show();

            return;
        }

        // Java's split drops trailing empty parts, so "u1," gives one element and the length check
        // returns early; "u1,111111" with current uid u1 calls registerCa("u1","111111").
        if (result.contains(",")) {
            final String[] infos = result.split(",");

            if (!TextUtils.isEmpty(infos[0]) && infos[0].equals(RememberedUserAgent.getInstance(this).getUser().getUid())) {// 是本机注册二维码-就直接使用当前的用户ID
                if (infos.length < 2) {
                    return;
                }
                registerCa(infos[0], infos[1]);
            } else {
                // For another user's code, the contact lookup lets the toast name that user when
                // known.
                Employee empInfo = ContactFinder.INSTANCE.findEmployee(infos[0]);
                if (empInfo != null) {
                    Toast.makeText(this, "当前扫描的用户是" + empInfo.getName() + ",请扫描自己的注册二维码", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请扫描自己的注册二维码", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // 处理扫网页二维码登陆
            if (result.startsWith("hbzy|")) {
                loginByQrCode(result);
            }
        }

    }

    /**
     * 扫码登录
     * @param token
     */
    public void loginByQrCode(final String token) {
        // The login needs a certificate name saved earlier by downloadCertificate under "caname".
        boolean isSuc = initInfosec();
        if (isSuc) {
            if (infosecSign == null) {
                infosecSign = new InfosecSign();
            }

            SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
            final String caName = defaultPreference.getString("caname", "");
            // An empty name returns here before finish, so the activity stays open with the toast.
            if (TextUtils.isEmpty(caName)) {
                Toast.makeText(this, "本地无CA证书，请登录OA扫码下载证书！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                infosecSign.loginByQrCode(token, caName, "111111", new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Timber.d("qrLogin msg.what = "+msg.what+", msg.arg1 = "+msg.arg1+", msg.obj = "+msg.obj);
                        // Only arg1 equal to 1111 is reported as success; every other reply shows
                        // the failure toast.
                        if(msg.arg1==1111){
                            Toast.makeText(MomentsActivity.this, "扫码登录成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(MomentsActivity.this, "扫码登录失败，请联系管理员", Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                });
            }
        } else {
            Toast.makeText(this, "初始化CA服务器失败", Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    /**
     * 注册也在调用接口
     *
     * @param syncCode CA号
     * @param pin      默认111111
     */
    public void registerCa(final String syncCode, final String pin) {
        boolean isSuc = initInfosec();
        // 获取证书
        if (isSuc) {
            // A reply with arg1 1111 starts downloadCertificate with syncCode, so that code
            // becomes the saved certificate name.
            UserInfoApi.getUserInfo(syncCode, pin, 0, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.arg1 != 1111) {
                        Toast.makeText(MomentsActivity.this, "注册失败,请联系管理员", Toast.LENGTH_SHORT).show();
                    } else {
                        downloadCertificate(syncCode);
                    }
                    return false;
                }
            });
        } else {
            Toast.makeText(this, "CA服务器初始化失败", Toast.LENGTH_SHORT).show();
        }

        // Runs right after the request starts, without waiting for the callback.
        finish();
    }

    // 下载证书
    private void downloadCertificate(final String caName) {
        String requestTip = "证书下载中";
        // The loading dialog is shown on MainActivity.instance and closed first thing in the
        // callback.
        ErrorHandler.showLoading(MainActivity.instance, requestTip, false);
        infosecCert.requestCert(caName, "111111", "SHA1WithRS", 2048, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ErrorHandler.dismissLoading();

                // On success the name is saved under "caname", which loginByQrCode reads; commit
                // writes it synchronously.
                if (msg.arg1 == 1111) {
                    Toast.makeText(MomentsActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                    SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(MomentsActivity.this);
                    SharedPreferences.Editor edit = defaultPreference.edit();
                    edit.putString("caname", caName);
                    edit.commit();
                } else if ("RS0047".equals(msg.obj)) {
                    Toast.makeText(MomentsActivity.this, "证书下载失败，错误代码：" + msg.obj, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MomentsActivity.this, "证书下载失败", Toast.LENGTH_SHORT).show();
                }

                finish();
                return false;
            }
        });
    }

    /**
     * 初始化安全
     *
     * @return
     */
    public boolean initInfosec() {
        // Returns the SDK's init result; every caller shows a "CA server" failure toast when it is
        // false.
        return IMSSdk.init(this, "ca.example:8091", "attestationplatform_new", null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and leaves the activity only when there is
        // no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i,
                                  String s) {
        // Only ERROR_OK builds a location; otherwise the SDK's message s is shown as a toast.
        if (i == TencentLocation.ERROR_OK) {
            final double longitude = tencentLocation.getLongitude();
            final double latitude = tencentLocation.getLatitude();
            // The address is district and street joined with no separator.
            String address = tencentLocation.getDistrict()
                    + tencentLocation.getStreet();

            LocationInfo locationInfo = new LocationInfo();
            locationInfo.latitude = (latitude);
            locationInfo.longitude = (longitude);
            locationInfo.address = (address);

            // The fastjson text is reparsed into an org.json object so it prints as an object
            // literal in the script.
            String jsonString = com.alibaba.fastjson.JSONObject.toJSONString(locationInfo);
            try {
                // Mode "0" sends the position to hx.getGpsinfo.success; any other mode opens
                // LocationActivity with the coordinates.
                if ("0".equals(locationMode)) {
                    final JSONObject json = new JSONObject(jsonString);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:hx.getGpsinfo.success("
                                    + json + ")");
                        }
                    });
                } else {
                    LocationActivity.start(String.valueOf(longitude),
                            String.valueOf(latitude), this);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        }
        // Updates are removed after every callback, success or error, so each request yields one
        // result.
        locationManager.removeUpdates(this);
    }

    class HxJsInterface {
    }

    @Override
    public void onClick(View view) {
        // Dispatches the two buttons this activity registered itself for.
        int id = view.getId();
        if (id == R.id.moreoptions) {
            showMoreMenu();
        } else if (id == R.id.page_back) {
            finish();
        }
    }

    /**
     * Reads menuItems from the enclosing activity, so addMenuOption changes show after
     * notifyDataSetChanged.
     */
    class MenuAdapter extends BaseAdapter {
        public MenuAdapter() {
        }

        @Override
        public Object getItem(int i) {
            return getOption(i);
        }

        @Override
        public int getCount() {
            return menuItems != null ? menuItems.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        public ShareItem getOption(int position) {
            return menuItems.get(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; the cast below expects the item layout's root view to be a
            // TextView.
            if (view == null) {
                view = getLayoutInflater().inflate(
                        R.layout.moreoptions_list_item, null);
            }

            ((TextView) view).setText(getOption(i).title);

            return view;
        }
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to an external viewer only when the current page URL contains
            // that substring; all others are not acted on.
            if (StringUtils.hasText(currentUrl) && currentUrl.contains("downloads.example")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    final class LocalJsInterface {
    }

    /**
     * Status updates from the location SDK are not used.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /**
     * this method can help to assure the given dir exists
     *
     * @param path a dir path
     * @return the given path
     */
    public String ensureDirectory(String path) {
        // Creates missing parent folders too; the mkdirs result is not checked, and the same path
        // is returned for chaining.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}
