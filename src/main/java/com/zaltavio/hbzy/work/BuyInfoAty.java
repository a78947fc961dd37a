/*
 * Shows a web page in an in-app WebView, taking the address from the "h5" intent extra, copying
 * the page title into the header and hiding the progress bar when loading completes. Back, from
 * the header button or the device key, first walks the WebView history and closes the screen only
 * when there is none. Downloads started by the page are fetched on an AsyncTask into the root of
 * external storage, named after the first query value in the link. The saved file is then opened
 * with an ACTION_VIEW intent whose MIME type is guessed from the file extension.
 */
package com.zaltavio.hbzy.work;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BuyInfoAty extends BaseActivity implements View.OnClickListener {

    // 返回
    Button backButton;

    // title
    TextView titleView;

    // webview
    WebView webView;

    // progressbar
    ProgressBar progressBar;

    // Context
    Context context;

    /**
     * 访问的url
     */
    String url = "";

    /**
     * Dismissed and set back to null by dismissProgress; the null check there lets that method run
     * when no dialog is showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_buyinfo);

        // Views must exist before listeners are bound, and the url must be read before the WebView
        // loads it.
        initViews();
        bindListeners();
        readIntent();
        setupWebView();
    }

    // initViews
    private void initViews() {
        context = this;

        backButton = (Button) findViewById(R.id.page_back);
        titleView = (TextView) findViewById(R.id.page_title);

        webView = (WebView) this.findViewById(R.id.aty_byi_wv);

        progressBar = (ProgressBar) findViewById(R.id.aty_byi_pb);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // 显示你webview标题
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);//设置进度值
                // The bar's max is 100, the scale WebView reports, so the bar disappears once a
                // page reports full progress, and nothing here makes it visible again for later
                // pages.
                if (progressBar.getMax() == newProgress) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
    }

    // readIntent
    private void readIntent() {
        // Null when the extra is missing, replacing the empty default.
        url = getIntent().getStringExtra("h5");
    }

    // 绑定事件监听器
    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    // 配置webview
    private void setupWebView() {
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        //支持内置缩放控件
        webView.getSettings().setSupportZoom(true);
        //显示内置缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        //隐藏webview缩放按钮
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport with overview mode makes pages fit the screen width on first load;
        // single-column layout reflows text to that width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new InfoWebViewClient());
        webView.setDownloadListener(new FileDownloadListener());
        webView.requestFocusFromTouch();
    }

    // click events
    @Override
    public void onClick(View v) {
        // The header back button steps back through page history before closing.
        if (v == backButton) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no history the activity finishes, but the method still reaches the final return
        // false, so the key is not marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            finish();
        }

        // With history the key is consumed, so the system does not also close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class InfoWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            dismissProgress();
        }
    }

    /**
     * Can be called repeatedly; after the first call the field is null and later calls do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 下载文件，调用外部方应用
    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // 去下载
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Nothing is downloaded when external storage is not mounted; the user only sees
                // this toast.
                Toast toast = Toast.makeText(context, "需要SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                return;
            }
            // Only the URL is handed to the task; the user agent, content disposition, MIME type
            // and length given by the page are not used.
            DownloadFileTask dft = new DownloadFileTask();
            dft.execute(new String[]{url});
        }
    }

    // 创建Intent
    public Intent createOpenFileIntent(File file) {

        // A plain file URI points at the saved copy, and NEW_TASK lets the viewer start in its own
        // task.
        Uri path = Uri.fromFile(file);
        String type = getMimeType(file);
        Log.i("tag", "type=" + type);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT); // 设置intent的Category属性
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(path, type); // 设置intent的data和Type属性。
        return intent;
    }

    // 保存文件
    public void saveToSdCard(String filename, InputStream inputStream) {
        // SD卡不可用时不保存
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    filename);
            // An existing file of the same name is kept as it is, and the stream is not read.
            if (file.exists()) {
                return;
            }
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int bytes = 0;
                // Copies in 2 KB chunks until read returns -1 at the end of the stream.
                while ((bytes = inputStream.read(buffer)) != -1) {
                    fout.write(buffer, 0, bytes);
                }
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A partly written file is removed, so a later download does not find it and skip
                // the fetch.
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // Closes the handle before the partial file is deleted.
                    fout.close();
                } catch (Exception ignored) {
                }
                file.delete();
            }
        }
    }

    private class DownloadFileTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            return downloadFile(url);
        }

        protected String downloadFile(String... url) {
            String _url = url[0];
            // The file name is the text after the first "=" up to the next "&" or the end,
            // URL-decoded; for example, a link ending in "?name=Q3%20plan.pdf&v=2" gives "Q3
            // plan.pdf". With no "=" at all, indexOf gives -1, start becomes 0, and the name
            // starts at the beginning of the URL.
            int start = _url.indexOf("=") + 1;
            int end = _url.indexOf("&", start);
            String fileName = _url.substring(start, end < 0 ? _url.length() : end);
            fileName = URLDecoder.decode(fileName);

            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            try {
                // The decoded name must resolve to a file directly inside the storage root; a name
                // with a directory part, such as "a/b.pdf" or "../b.pdf", has a different parent
                // and the task returns null.
                if (!Environment.getExternalStorageDirectory().getCanonicalFile()
                        .equals(file.getCanonicalFile().getParentFile())) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            // A file already present counts as downloaded and is opened without a new request.
            if (file.exists()) {
                return fileName;
            }
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(_url);
                HttpResponse response = client.execute(get);
                // Only a 200 response is saved; any other status or a thrown exception ends in
                // null, which onPostExecute reports as a connection error.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    saveToSdCard(fileName, inputStream);
                    inputStream.close();
                    // saveToSdCard returns nothing, so whether the file exists is the only sign
                    // that the copy succeeded.
                    return file.exists() ? fileName : null;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread: a null name shows the error toast; otherwise the saved toast is
         * shown and the file is opened.
         */
        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            dismissProgress();
            if (null == fileName) {
                Toast toast = Toast.makeText(context, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                return;
            } else {
                Toast toast = Toast.makeText(context, "已保存到SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
            // Rebuilds the path from the name the same way downloadFile built it.
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            // 调用创建链接打开文件的方法
            Intent intent = createOpenFileIntent(file);
            // 开始去打开文件
            startActivity(intent);
        }
    }

    /* 取mime type(如:image/*) */
    private String getMimeType(File file) {
        String suffix = "";
        String fName = file.getName();
        suffix = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (suffix.equals("pdf")) {
            return "application/pdf";
        } else if (suffix.equals("m4a") || suffix.equals("mp3") || suffix.equals("mid") ||
                suffix.equals("xmf") || suffix.equals("ogg") || suffix.equals("wav")) {
            return "audio/*";
        } else if (suffix.equals("3gp") || suffix.equals("mp4")) {
            return "video/*";
        } else if (suffix.equals("jpg") || suffix.equals("gif") || suffix.equals("png") ||
                suffix.equals("jpeg") || suffix.equals("bmp")) {
            return "image/*";
        } else if (suffix.equals("apk")) {
            return "application/vnd.android.package-archive";
        } else if (suffix.equals("pptx") || suffix.equals("ppt")) {
            return "application/vnd.ms-powerpoint";
        } else if (suffix.equals("docx") || suffix.equals("doc")) {
            return "application/vnd.ms-word";
        } else if (suffix.equals("xlsx") || suffix.equals("xls")) {
            return "application/vnd.ms-excel";
        } else {
            return "*/*";
        }
    }
}
