/*
 * Wraps OkHttp and the OkHttpUtils builders into blocking GET and form-POST calls that return
 * HttpResponse2, and into asynchronous upload and download calls that report through
 * TransferCallback. Call init first. It builds the shared long-timeout client, which it also hands
 * to OkHttpUtils for the builder-based calls, and the short-timeout fastClient that only
 * postFormFast uses. Most request paths run in the same order: merge common parameters with
 * appendCommonParams, rewrite the URL with encryptUrl, pass each parameter value through
 * AseUtils.encrypt, log, execute, then optionally inspect the body and record the call in
 * LogTracker. A shared interceptor adds a header to each request and replaces a response with a
 * synthetic one when its headers report an expired auth token.
 */
package com.ixmelor.android;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;
import com.ixmelor.android.agents.AuthTokenManager;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.base.security.AseUtils;
import com.zaltavio.hbzy.UserSession;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.greenrobot.common.io.IoUtils;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * http工具类
 */

public abstract class HttpUtils {
    /**
     * Gate for handleResultBody: while this is false, response bodies are never parsed for
     * server-side exception reports.
     */
    public static boolean debugEnabled = false;

    /**
     * Built by init with a 30 s connect timeout and a 10 min read timeout; it stays null, and
     * getClient returns null, until init runs.
     */
    private static OkHttpClient client;
    /**
     * Has the same interceptors and SSL setup as client but 8 s timeouts; only postFormFast uses
     * it, so init must run before that call.
     */
    private static OkHttpClient fastClient;
    /**
     * Call once at startup before any request: both clients are built here, and
     * OkHttpUtils.initClient makes the long-timeout client the one behind every OkHttpUtils.get()
     * and post() builder in this class.
     */
    public static void init(Application application){
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)   //连接超时
                .readTimeout(10, TimeUnit.MINUTES);      //下载超时

        // Interceptors are attached per builder, so the second builder below repeats this call to
        // give fast requests the same header and token-expiry check.
        HttpUtils.addInterceptors(builder);
        applySsl(application, builder);

        client = builder.build();
        OkHttpUtils.initClient(client);

        // A fresh builder keeps fastClient's 8 s timeouts separate from the timeouts already
        // applied to client.
        builder = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)   //连接超时
                .readTimeout(8, TimeUnit.SECONDS);      //下载超时
        HttpUtils.addInterceptors(builder);
        applySsl(application, builder);
        fastClient = builder.build();
    }

    /**
     * Adds up to three application interceptors in this order: the header and token-expiry
     * interceptor, a URL logger that is added only when AppConfig.isDebug() and
     * AppConfig.isEnabled() both hold, and a LoggingInterceptor whose printing is switched by
     * AppConfig.isDebug().
     */
    private static void addInterceptors(OkHttpClient.Builder builder){
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // OkHttp requests are immutable, so a rebuilt copy is needed to carry the added
                // X-SMP-APPCID header.
                request = request.newBuilder()
                        .addHeader("X-SMP-APPCID", "YOUR_APP_CID")
                        .build();
                Response response = chain.proceed(request);
                // Runs only after proceed returns, so a call that throws skips both the activity
                // mark and the token check.
                UserActivityMonitor.INSTANCE.userHasActivity();
                // May swap the response for a copy with code 1000 when the headers report an
                // expired token.
                response = handleAuthToken(response);

                return response;
            }
        });

        // Added only when URL encryption is also enabled, since decryptUrl would otherwise return
        // the URL unchanged.
        if (AppConfig.isDebug() && AppConfig.isEnabled()) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Logs the readable form of the URL that encryptUrl encrypted, once before the
                    // call and once after it.
                    String url = decryptUrl(chain.request().url().toString());
                    Log.d("Request", url);
                    Response response = chain.proceed(chain.request());
                    Log.d("Response", url);
                    return response;
                }
            });
        }
        // Always added; loggable(AppConfig.isDebug()) decides whether it prints, and it also
        // attaches a fixed version header.
        builder.addInterceptor(new LoggingInterceptor.Builder()
                .loggable(AppConfig.isDebug())
                .setLevel(Level.BASIC)
                .log(4).request("Request").response("Response")
                .addHeader("version", "4.3350")
                .build());
    }

    /**
     * Reads the msg, result and status headers and lets AuthTokenManager.RefreshAuthTokenResponse
     * decide whether the token expired. Concatenating onto an empty string turns a missing header
     * into the text "null" instead of a null reference.
     */
    private static Response handleAuthToken(Response response){
        String msg = "" + response.header("msg");
        String result = "" + response.header("result");
        String status = "" + response.header("status");
        AuthTokenManager.RefreshAuthTokenResponse resp = new AuthTokenManager.RefreshAuthTokenResponse(msg, result, status);
        if(resp.authTokenExpired()) {
            return buildExpiredResponse(response, resp);
        }
        return response;
    }

    private static Response buildExpiredResponse(Response originResponse, AuthTokenManager.RefreshAuthTokenResponse resp){
        Timber.d("onAuthTokenExpired:" + originResponse.request().url() + "  " + resp);
        // Copies every field of the original response, including its unread body, but sets code
        // 1000 and the message from resp. OkHttp's Response.isSuccessful() is false for 1000
        // because it lies outside 200–299.
        Response.Builder b = new Response.Builder()
                .code(1000)
                .protocol(originResponse.protocol())
                .handshake(originResponse.handshake())
                .networkResponse(originResponse.networkResponse())
                .cacheResponse(originResponse.cacheResponse())
                .priorResponse(originResponse.priorResponse())
                .message(resp.getMsg())
                .body(originResponse.body())
                .request(originResponse.request())
                .headers(originResponse.headers())
                .receivedResponseAtMillis(originResponse.receivedResponseAtMillis())
                .sentRequestAtMillis(originResponse.sentRequestAtMillis());
        return b.build();
    }

    /**
     * Trusts only the bundled rootca.cer asset. If the asset cannot be opened, the IOException is
     * logged and the builder keeps OkHttp's default trust setup.
     */
    private static void applySsl(Application application, OkHttpClient.Builder builder){
        InputStream certificate = null;
        try {
            //使用内置根证书校验服务端证书
            certificate = application.getAssets().open("rootca.cer");
            // The two null arguments mean no client key store is supplied, so only the server's
            // certificate is verified.
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[] {certificate}, null, null);
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Returns null before init.
     */
    public static OkHttpClient getClient(){
        return client;
    }

    /**
     * Defaults autoHandleResult to true.
     */
    public static HttpResponse2 get(String url, Map<String, String> params) {
        return get(url, params, true);
    }

    /**
     * Delegates to executeGetWithAuth, so empCode, token and authToken are merged into params.
     */
    public static HttpResponse2 get(String url, Map<String, String> params, boolean autoHandleResult) {
        return executeGetWithAuth(url, null, params, autoHandleResult);
    }

    /**
     * Delegates to executeGet, which sends only the caller's params with no common parameters
     * added.
     */
    public static HttpResponse2 getWithAuth(String url, Map<String, String> params, boolean autoHandleResult){
        return executeGet(url, null, params, autoHandleResult);
    }

    /**
     * Blocking GET on the calling thread through OkHttpUtils' shared client. An empty URL returns
     * a default HttpResponse2 with no network call. Headers and params whose key or value is null
     * are skipped. Each param value is passed through AseUtils.encrypt, while the plain map is
     * what gets logged and tracked.
     */
    public static HttpResponse2 executeGet(String url, Map<String,String> headers, Map<String, String> params, boolean autoHandleResult){
        if(TextUtils.isEmpty(url)){
            return new HttpResponse2();
        }
        // Replacing a null map gives logRequest and LogTracker an empty map rather than null.
        if(params == null){
            params = new HashMap<>();
        }

        GetBuilder getBuilder = OkHttpUtils
                .get()
                .url(encryptUrl(url));
        if(headers != null && !headers.isEmpty()){
            for(String key: headers.keySet()){
                String value = headers.get(key);
                if(key != null && value != null){
                    getBuilder.addHeader(key, value);
                }
            }
        }
        if(params != null && !params.isEmpty()){
            for(String key : params.keySet()){
                String value = params.get(key);
                if(key != null && value != null) {
                    getBuilder.addParams(key, AseUtils.encrypt(value));
                }
            }
        }
        logRequest(url, params, headers);

        try {
            long logTrackerStartTimeMills = System.currentTimeMillis();
            // The start time is taken before execute so LogTracker measures the whole round trip;
            // the body is recorded only when autoHandleResult is true.
            HttpResponse2 response = new HttpResponse2(getBuilder.build().execute(), autoHandleResult);
            if(autoHandleResult) {
                handleResultBody(url, response.getBody());
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, headers, response.getBody());
            }else {
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, headers, null);
            }
            if (AppConfig.isDebug()) {
                response.isSuccessful();
            }
            return response;
        }catch (Throwable e) {
            logError(e, "get request failed. msg:" + e);
            if(e instanceof SocketTimeoutException){
                return HttpResponse2.fromError(-2, "请求超时");
            }
        }
        return new HttpResponse2();
    }

    /**
     * Same flow as executeGet, except that common parameters are merged first, directly into a
     * non-null map the caller passed in.
     */
    public static HttpResponse2 executeGetWithAuth(String url, Map<String,String> headers, Map<String, String> params, boolean autoHandleResult){
        if(TextUtils.isEmpty(url)){
            return new HttpResponse2();
        }
        if(params == null){
            params = new HashMap<>();
        }
        // 追加公共参数(empCode、token、authToken)
        appendCommonParams(url, params);

        GetBuilder getBuilder = OkHttpUtils
                .get()
                .url(encryptUrl(url));
        if(headers != null && !headers.isEmpty()){
            for(String key: headers.keySet()){
                String value = headers.get(key);
                if(key != null && value != null){
                    getBuilder.addHeader(key, value);
                }
            }
        }
        if(params != null && !params.isEmpty()){
            for(String key : params.keySet()){
                String value = params.get(key);
                if(key != null && value != null) {
                    getBuilder.addParams(key, AseUtils.encrypt(value));
                }
            }
        }
        logRequest(url, params, headers);

        try {
            long logTrackerStartTimeMills = System.currentTimeMillis();
            HttpResponse2 response = new HttpResponse2(getBuilder.build().execute(), autoHandleResult);
            if(autoHandleResult) {
                handleResultBody(url, response.getBody());
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, headers, response.getBody());
            }else {
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, headers, null);
            }
            if (AppConfig.isDebug()) {
                response.isSuccessful();
            }
            return response;
        }catch (Throwable e) {
            logError(e, "get request failed. msg:" + e);
            if(e instanceof SocketTimeoutException){
                return HttpResponse2.fromError(-2, "请求超时");
            }
        }
        return new HttpResponse2();
    }

    /**
     * Runs only when debugEnabled is set. Bodies from remote/retailers URLs are first passed
     * through AseUtils.decryptResponse. The text is parsed as OkResultBodyInterceptor and, if that
     * reports an exception, the URL is set on it and handleException is called. Parse errors are
     * swallowed, so this inspection cannot break the request.
     */
    private static void handleResultBody(String url, String bodyString){
        if(bodyString != null){
            if(debugEnabled) {
                String decryptString = bodyString;
                if (url.contains("remote/retailers")) {
                    decryptString = AseUtils.decryptResponse(bodyString);
                }
                try {
                    OkResultBodyInterceptor resultBody = GsonUtils.fromJson(decryptString, OkResultBodyInterceptor.class);
                    if (resultBody != null && resultBody.hasException()) {
                        resultBody.setUrl(url);
                        resultBody.handleException();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * In debug, or while a LogFilter is set, the full stack trace is printed; otherwise only the
     * short message is logged under the OkUtils tag.
     */
    private static void logError(Throwable e, String message){
        if(AppConfig.isDebug() || LogFilter.getInstance().isEnabled()) {
            if (e != null) {
                e.printStackTrace();
            }
        }else{
            Log.e("OkUtils", message);
        }
    }

    /**
     * Posts with common parameters only.
     */
    public static String postForString(String url){
        return postForString(url, (Map<String, String>)null);
    }

    /**
     * Blocking form POST through post3, with automatic result handling on. Bodies from
     * remote/retailers URLs are decrypted with AseUtils.decryptResponse. Returns null whenever
     * response.isSuccessful() is false.
     */
    public static String postForString(String url, Map<String, String> params){
        HttpResponse2 response=post3(url,params);
        String body = null;
        if (url.contains("remote/retailers")) {
            body = AseUtils.decryptResponse(response.getBody());
        } else {
            body = response.getBody();
        }

        if (AppConfig.isDebug()) {
            Log.e("ssssssaaaaa", url+"\n"+body);
        }
        // Decryption and debug logging happen before this check, so failed responses still show up
        // in debug logs.
        if (!response.isSuccessful()) {
            return null;
        }
        return  body;

    }

    /**
     * Goes through get, so common parameters are appended; returns null on an unsuccessful
     * response.
     */
    public static String getForString(String url){
        HttpResponse2 response = get(url, null);
        return response.isSuccessful() ? response.getBody() : null;
    }

    /**
     * Chain post3 → post2 → postForm with no extra headers and automatic result handling on.
     */
    public static HttpResponse2 post3(String url, Map<String, String> params) {
        return post2(url, params, true);
    }

    public static HttpResponse2 post2(String url, Map<String, String> params, boolean autoHandleResult) {
        return postForm(url, params, null, autoHandleResult);
    }

    /**
     * Blocking form POST through OkHttpUtils' shared client, following the same steps as
     * executeGetWithAuth. Common parameters are merged into the map, values are encrypted, and
     * headers with a null key or value are skipped. A timeout maps to error -2 and any other
     * failure to an empty response.
     */
    public static HttpResponse2 postForm(String url, Map<String, String> params, Map<String,String> headers, boolean autoHandleResult) {
        Log.e("url==", url);
        if(TextUtils.isEmpty(url)){
            return new HttpResponse2();
        }
        if(params == null){
            params = new HashMap<>();
        }
        appendCommonParams(url, params);

        PostFormBuilder formBuilder = OkHttpUtils
                .post()
                .url(encryptUrl(url));
        if(params != null && !params.isEmpty()){
            for(String key : params.keySet()){
                String value = params.get(key);
                if(key != null && value != null) {
                    formBuilder.addParams(key, AseUtils.encrypt(value));
                }
            }
        }
        if(headers != null && !headers.isEmpty()){
            for(String key: headers.keySet()){
                String value = headers.get(key);
                if(key != null && value != null){
                    formBuilder.addHeader(key, value);
                }
            }
        }

        logRequest(url, params, headers);
        try {
            long logTrackerStartTimeMills = System.currentTimeMillis();
            HttpResponse2 response = new HttpResponse2(formBuilder.build().execute(), autoHandleResult);
            if (AppConfig.isDebug()) {
                Log.e("333",response.getBody());
            }

            if(autoHandleResult) {
                handleResultBody(url, response.getBody());
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, headers, response.getBody());
            }else {
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, headers, null);
            }
            return response;
        }catch (Throwable e) {
            logError(e, "postForm failed. msg:" + e);
            if(e instanceof SocketTimeoutException){
                return HttpResponse2.fromError(-2, "请求超时");
            }
        }
        return new HttpResponse2();
    }

    /**
     * Debug-only dump of the plain URL, the headers and the params; each param value is shown both
     * after AseUtils.encrypt and in plain form.
     */
    private static void logRequest(String url, Map<String, String> params, Map<String, String> headers){
        if (AppConfig.isDebug()) {
            Timber.d(url);
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    Timber.d("headers: " + key + " = " + headers.get(key));
                }
            }
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    String value = params.get(key);

                    if (AppConfig.isDebug()) {
                        Timber.d("params: " + key + " = " + AseUtils.encrypt(value) + " (" + value + ")");
                    } else if ("jsonData".equals(key)) {
                        Timber.d("params: " + key + " = " + ((value != null && value.length() > 50) ? value.substring(0, 49) + "..." : value));
                    } else {
                        Timber.d("params: " + key + " = " + value);
                    }
                }
            }
        }
    }

    /**
     * Defaults autoHandleResult to true.
     */
    public static HttpResponse2 postFormFast(String url, Map<String, String> params){
        return postFormFast(url, params, true);
    }

    /**
     * Same contract as postForm, but the OkHttp request is built by hand so it runs on fastClient
     * with 8 s timeouts; this path takes no custom headers.
     */
    public static HttpResponse2 postFormFast(String url, Map<String, String> params, boolean autoHandleResult){
        if(TextUtils.isEmpty(url)){
            return new HttpResponse2();
        }
        if(params == null){
            params = new HashMap<>();
        }
        appendCommonParams(url, params);

        // Keys or values that are null are skipped, and each value goes through AseUtils.encrypt,
        // as on the builder-based paths.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if(!params.isEmpty()){
            for(Object key : params.keySet()){
                String value = params.get(key);
                if(key != null && value != null){
                    formBodyBuilder.add((String)key, AseUtils.encrypt(value));
                }
            }
        }
        Request request = new Request.Builder()
                .url(encryptUrl(url))
                .post(formBodyBuilder.build())
                .build();

        logRequest(url, params, null);
        try {
            long logTrackerStartTimeMills = System.currentTimeMillis();
            // Needs init to have built fastClient.
            HttpResponse2 response = new HttpResponse2(fastClient.newCall(request).execute(), autoHandleResult);
            if(autoHandleResult) {
                handleResultBody(url, response.getBody());
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, null, response.getBody());
            }else {
                LogTracker.INSTANCE.httpRequest(logTrackerStartTimeMills, url, params, null, null);
            }
            return response;
        }catch (Throwable e) {
            logError(e, "postForm failed. msg:" + e);
            if(e instanceof SocketTimeoutException){
                return HttpResponse2.fromError(-2, "请求超时");
            }
        }
        return new HttpResponse2();
    }

    /**
     * Saves to path through saveFileFromUrl with an empty header map.
     */
    public static boolean downloadFile(String url, String path){
        return saveFileFromUrl(url, new HashMap<String, String>(), path);
    }

    /**
     * Returns false without any request when an argument is null or FileUtils2.isValidPath rejects
     * dir; otherwise saves to dir/fileName.
     */
    public static boolean downloadFileToDir(String url, Map<String, String> headers, String dir, String fileName){
        if(url != null && dir != null && fileName != null){
            if(FileUtils2.isValidPath(dir)){
                File file = new File(dir, fileName);
                String path = file.getAbsolutePath();
                return saveFileFromUrl(url, headers, path);
            }
        }
        return false;
    }

    /**
     * Streams a blocking authenticated GET into path, creating the parent directory through
     * FileUtils2.createDir first. With autoHandleResult false, the body bypasses handleResultBody
     * and LogTracker records no body. Returns true only if the request succeeded and the write
     * completed without throwing.
     */
    public static boolean saveFileFromUrl(String url, Map<String, String> headers, String path){
        boolean retVal = false;
        HttpResponse2 response = executeGetWithAuth(url, headers, null, false);
        if (response.isSuccessful()) {
            File file = new File(path);
            FileUtils2.createDir(file);
            InputStream is = null;
            try{
                is = response.response.body().byteStream();
                FileUtils2.writeStream(is, file);
                retVal = true;
            }catch (Throwable e) {
                logError(e, "download file failed. url:" + url);
            } finally {
                // Closes the stream whether the write succeeded or failed.
                IoUtils.safeClose(is);
            }
        }
        return retVal;
    }

    /**
     * Asynchronous form POST with no files attached; the outcome reaches callback through the
     * StringCallback below.
     */
    public static void postAsync(String url, Map<String, String> params, final TransferCallback callback){
        uploadFiles(url, params, null, null, callback);
    }

    /**
     * Asynchronous multipart POST. Common parameters are merged and each value is encrypted. Each
     * existing file in paths is attached under the field name fileId, and missing files are logged
     * and skipped. Files are attached only when fileId is non-null and paths is non-empty. A null
     * url returns at once and callback is never called.
     */
    public static void uploadFiles(final String url, Map<String, String> params, String fileId, List<String> paths, final TransferCallback callback) {
        if (url == null) {
            return;
        }
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(encryptUrl(url));

        if(params == null){
            params = new HashMap<>();
        }
        appendCommonParams(url, params);

        if(params != null && !params.isEmpty()){
            for(String key : params.keySet()){
                String value = params.get(key);
                Log.e("333", key);
                if(key != null && value != null) {
                    builder.addParams(key, AseUtils.encrypt(value));
                }
            }
        }

        if(fileId != null && paths != null && !paths.isEmpty()){
            for(String path : paths){
                File file = new File(path);
                if(file.exists()){
                    Timber.d("size: " + FileUtils.getSize(file) + " path:" + path);
                    // The part's file name comes from FileUtils2.getFileName(path), while every
                    // file shares the same field name fileId.
                    builder.addFile(fileId, FileUtils2.getFileName(path), file);
                }else{
                    Timber.e("file not exist." + file.getAbsolutePath());
                }

            }
        }
        logRequest(url, params, null);
        // Recorded as "uploading" when the call is enqueued, because the result only arrives later
        // through the callback.
        LogTracker.INSTANCE.httpRequest(System.currentTimeMillis(), url, params, null, "uploading");

        builder.build().execute(new StringCallback(){
                                    @Override
                                    public void onResponse(Object response, int id) {
                                        handleResponse((String) response, id);
                                    }

                                    public void handleResponse(String response, int id) {
                                        if (callback != null) {
                                            callback.onSuccess(id, response);
                                        }
                                        Timber.d(response);
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        if (callback != null) {
                                            // progress is a fraction from 0 to 1; it is multiplied
                                            // by 100 and truncated, so 0.456 is reported as 45.
                                            callback.onProgress(id, total, (int) (progress * 100));
                                        }
                                        if (AppConfig.isDebug()) {
                                            Timber.d("percent:" + progress * 100 + "  total=" + total / 1024 + "kb");
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        if (callback != null) {
                                            callback.onFailure(id, call, e);
                                        }
                                        Timber.e(e);
                                    }

                                }
                );
    }

    /**
     * Passes no headers and a size hint of 0, so progress relies only on the total the server
     * reports.
     */
    public static void downloadAsync(final String url, String dir, String fileName, final TransferCallback callback){
        downloadAsyncWithParams(url, null, dir, fileName, 0L, callback);
    }

    /**
     * totalSize is used for the percentage when the response reports no total.
     */
    public static void downloadAsyncWithSize(final String url, String dir, String fileName, final long totalSize, final TransferCallback callback){
        downloadAsyncWithParams(url, null, dir, fileName, totalSize, callback);
    }

    /**
     * Asynchronous POST whose response FileCallback writes to dir/fileName. Only common parameters
     * are sent. If url, dir or fileName is null, the method returns without calling callback.
     */
    public static void downloadAsyncWithParams(final String url, Map<String, String> headers, String dir, String fileName, final long totalSize, final TransferCallback callback){
        if(url != null && dir != null && fileName != null) {
            Log.e("111",url);
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(encryptUrl(url));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (key != null && value != null) {
                        builder.addHeader(key, value);
                    }
                }
            }

            // A fresh map, so the only form fields posted are the common parameters.
            Map<String, String> params = new HashMap<>();
            appendCommonParams(url, params);

            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (key != null && value != null) {
                        builder.addParams(key, AseUtils.encrypt(value));
                    }
                }
            }

            logRequest(url, params, headers);
            LogTracker.INSTANCE.httpRequest(System.currentTimeMillis(), url, params, headers, "downloading");

            // FileCallback is given dir and fileName and passes the written File to onResponse.
            builder.build().execute(new FileCallback(dir, fileName) {
                @Override
                public void onResponse(Object response, int id) {
                    handleFile((File) response, id);
                }

                public void handleFile(File response, int id) {
                    if (callback != null) {
                        callback.onSuccess(id, response.getAbsolutePath());
                    }
                }

                @Override
                protected void onProgress(int id, long current, long total) {
                    int percent = 0;
                    if (total > 0 || totalSize > 0) {
                        // Example: current 512, total 0 and totalSize 2048 give 100*512/2048 = 25.
                        // Multiplying before dividing keeps integer precision, and when both
                        // totals are 0 the percentage stays 0 instead of dividing by zero.
                        percent = (int) (100 * current / (total > 0 ? total : totalSize));
                    }
                    if (callback != null) {
                        // Passes the reported total even when totalSize was used for the
                        // percentage.
                        callback.onProgress(id, total, percent);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (callback != null) {
                        callback.onFailure(id, call, e);
                    }
                }
            });
        }
    }

    /**
     * Same as downloadAsyncWithParams, but the caller's params are sent too, merged with the
     * common ones, and dir is created through FileUtils.createOrExistsDir before the call.
     */
    public static void downloadAsyncWithHeaders(final String url, Map<String, String> params, Map<String, String> headers, String dir, String fileName, final long totalSize, final TransferCallback callback){
        if(url != null && dir != null && fileName != null){
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(encryptUrl(url));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (key != null && value != null) {
                        builder.addHeader(key, value);
                    }
                }
            }
            if (params == null) {
                params = new HashMap<>();
            }
            appendCommonParams(url, params);
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (key != null && value != null) {
                        builder.addParams(key, AseUtils.encrypt(value));
                    }
                }
            }
            logRequest(url, params, headers);

            LogTracker.INSTANCE.httpRequest(System.currentTimeMillis(), url, params, headers, "to:" + dir + File.separator + fileName);
            //先创建目录
            FileUtils.createOrExistsDir(dir);

            builder.build().execute(new FileCallback(dir, fileName) {
                @Override
                public void onResponse(Object response, int id) {
                    handleFile((File) response, id);
                }
                public void handleFile(File response, int id){
                        if(callback != null) {
                            callback.onSuccess(id, response.getAbsolutePath());
                        }
                }

                @Override
                protected void onProgress(int id, long current, long total) {
                    int percent = 0;
                    if(total > 0 || totalSize > 0){
                        // Same percentage rule as above: a positive total is used first, then
                        // totalSize, otherwise the percentage stays 0.
                        percent = (int)(100 * current / (total > 0 ? total : totalSize));
                    }
                    if(callback != null) {
                        callback.onProgress(id, total, percent);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if(callback != null) {
                        callback.onFailure(id, call, e);
                    }
                }
            });
        }
    }

    /**
     * Changes params in place. The empCode from UserSession is stored when non-empty; when it is
     * the text "null" and a username param is present, that username is stored instead. token is
     * added unless the URL ends with user/login, and authToken only for URLs containing
     * /hbzy_access/remote/.
     */
    private static void appendCommonParams(String url, Map<String, String> params){
        if(params != null) {
          String empCode = UserSession.getEmpCode();
            if (!TextUtils.isEmpty(empCode)) {
                params.put("empCode", empCode);
            }

            String loginName = params.get("username");
            if(empCode.equals("null") && !TextUtils.isEmpty(loginName)){
                params.put("empCode", loginName);
            }
        }
        if(params != null && url != null && !url.endsWith("user/login")){
            String token = UserSession.getToken();
            if(!TextUtils.isEmpty(token)){
                params.put("token", token);
            }
        }
        // authToken ends up both in these form params and, through appendAuthToken, in the URL
        // query.
        if(url != null && params != null && url.contains("/hbzy_access/remote/")){
            String authToken = AuthTokenManager.tokenStore.getAuthToken();
            if(!TextUtils.isEmpty(authToken)){
                params.put("authToken", authToken);
            }
        }
    }

    /**
     * Adds authToken to the query of remote URLs other than login, using & when a query already
     * exists: .../hbzy_access/remote/x?a=1 becomes .../hbzy_access/remote/x?a=1&authToken=....
     * Because the check is indexOf > 0, a marker at position 0 is not matched.
     */
    private static String appendAuthToken(String url){
        String authToken = AuthTokenManager.tokenStore.getAuthToken();
        if(!TextUtils.isEmpty(authToken) && url.indexOf("/hbzy_access/remote/") > 0 && !url.endsWith("user/login")) {
            if(url.contains("?")){
                return url +"&authToken=" + authToken;
            }
            return url + "?authToken=" + authToken;
        }
        return url;
    }

    public static String encryptUrl(String url){
        url = appendAuthToken(url);
        if(!AppConfig.isEnabled()){
            return url;
        }
        if(!TextUtils.isEmpty(url)){
            int index = url.indexOf("/hbzy_access/remote/");
            if(index > 0){
                // Adding REMOTE_PREFIX_LENGTH to the marker's index places the split right after
                // the marker's trailing slash.
                String prex = url.substring(0, index+REMOTE_PREFIX_LENGTH);
                String postfix = url.substring(index+REMOTE_PREFIX_LENGTH);
                postfix = AseUtils.encrypt(postfix);
                return prex+postfix;
            }
        }
        return url;
    }
    
    /**
     * Reverses only the encryption step of encryptUrl, so the authToken added by appendAuthToken
     * remains in the decrypted text.
     */
    public static String decryptUrl(String url){
        if(!AppConfig.isEnabled()){
            return url;
        }
        if(!TextUtils.isEmpty(url)){
            int index = url.indexOf("/hbzy_access/remote/");
            if(index > 0){
                String prex = url.substring(0, index+REMOTE_PREFIX_LENGTH);
                String postfix = url.substring(index+REMOTE_PREFIX_LENGTH);
                postfix = AseUtils.decrypt(postfix);
                return prex+postfix;
            }
        }
        return url;
    }

    /**
     * Encodes with UTF-8; if encoding throws, the input comes back unchanged.
     */
    public static String urlEncode(String str){
        try{
            return URLEncoder.encode(str, "utf-8");
        }catch (Throwable e){
        }
        return str;
    }

    /**
     * Receives the outcome of the asynchronous upload and download calls: onSuccess gets the
     * response text for uploads and the saved file's absolute path for downloads.
     */
    public static abstract interface TransferCallback{
        public void onSuccess(int reqId, String response);
        /**
         * percentage is an integer percent computed by the calling code above; total is the length
         * reported by the transfer.
         */
        public void onProgress(int reqId, long total, int percentage);
        public void onFailure(int reqId, Call request, Exception e);
    }

    /**
     * Length of the marker that encryptUrl and decryptUrl split URLs on.
     */
    public static final int REMOTE_PREFIX_LENGTH = "/hbzy_access/remote/".length();
    public static final int CONTACTS_PREFIX_LENGTH = "/contacts/".length();
    public static final int EMC_SERVICE_PREFIX_LENGTH = "/emc_service/".length();
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

}
