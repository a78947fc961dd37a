/*
 * Sends the app's HTTP requests and checks their replies. Every request goes through execute2,
 * which records user activity, attaches the authcode, User-Agent and optional authToken headers,
 * and runs it on the shared client from HttpAgent. The fetch methods encrypt the URL with
 * HttpUtils.encryptUrl, call execute2, then checkReturnCode. That check inspects a custom
 * "returncode" header before the HTTP status and turns rejected replies into IOExceptions; some
 * codes also log the user out or clear local data. Several methods read MobDits.appContext, so it
 * must be set before any request.
 */
package com.ixmelor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.UserActivityMonitor;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.R;
import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.AuthTokenManager;
import com.ixmelor.android.agents.HttpAgent;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.ServerResponse;
import com.ixmelor.android.agents.User;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class HttpUtil {

    public static boolean isNetworkAvailable(Context context) {
        Assert.notNull(context);
        // True only when an active network exists and is CONNECTED; a missing ConnectivityManager
        // gives false.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo ni = conn.getActiveNetworkInfo();
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (conn != null) {
            NetworkInfo ni = conn.getActiveNetworkInfo();
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                // Same test as isNetworkAvailable, but the active network must also be Wi-Fi, so a
                // connected mobile network returns false.
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void openWirelessSettings(Context context) {
        Assert.notNull(context);
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static HttpGet buildHttpGet(String uri) {
        // Only builds the request; headers are added later by execute2.
        Timber.d("buildHttpGet: " + uri);
        return new HttpGet(uri);
    }

    public static HttpPost buildHttpPost(String uri, HttpEntity entity) {
        Timber.d("buildHttpPost: " + uri);
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setEntity(entity);
        return httpPost;
    }

    /**
     * 获取HTTP请求结果JSON对象
     * @param uriStr URL字符串
     * @throws ClientProtocolException
     * @throws IOException
     * @throws IllegalStateException
     * @throws JSONException
     */
    public static ServerResponse fetchJsonResponse(String uriStr) throws ClientProtocolException, IOException,
            IllegalStateException, JSONException {
        // Any URI containing "metadata" anywhere returns null without a request, so callers must
        // handle a null result.
        if (uriStr.contains("metadata")) {
            return null;
        }
        // The return code and status are validated before the body is read, so an error reply
        // never reaches the ServerResponse parser.
        HttpResponse response = execute2(buildHttpGet(HttpUtils.encryptUrl(uriStr)));
        checkReturnCode(MobDits.appContext, response);
        InputStream inStream = response.getEntity().getContent();
        try {
            return new ServerResponse(IOUtils.toByteArray(inStream));
        } finally {
            IOUtils.closeQuietly(inStream);
        }
    }

    public static String fetchString(String uriStr) {
        HttpResponse response;
        String text = "";
        // Unlike fetchJsonResponse, any IOException, including those thrown by the return-code
        // checks, is printed and swallowed, leaving "" for the caller.
        try {
            response = execute2(buildHttpGet(HttpUtils.encryptUrl(uriStr)));
            checkReturnCode(MobDits.appContext, response);
            text = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 获取HTTP请求结果整型数
     * @param uriStr URL字符串
     * @throws ClientProtocolException
     * @throws IOException
     * @throws IllegalStateException
     */
    public static int fetchInt(String uriStr) throws ClientProtocolException, IOException, IllegalStateException {
        HttpResponse response = execute2(buildHttpGet(HttpUtils.encryptUrl(uriStr)));
        checkReturnCode(MobDits.appContext, response);
        InputStream inStream = response.getEntity().getContent();
        try {
            // The whole body must be a decimal integer; anything else raises an unchecked
            // NumberFormatException, e.g. "42" parses but "42\n" does not.
            return Integer.parseInt(IOUtils.toString(inStream, "UTF-8"));
        } finally {
            IOUtils.closeQuietly(inStream);
        }
    }

    /**
     * 上行数据时要检测下行数据returncode
     * @param cxt
     * @param response
     * @throws IOException
     * @throws IllegalStateException
     */
    public static void checkReturnCode(Context cxt, HttpResponse response) throws IOException {
        // With no "returncode" header only the HTTP status is checked. "#3005" is logged and let
        // through, and "#3006" clears all local data through FileUtils2 before throwing. "#3007"
        // logs the user out and throws the MESSAGE field from the body, while "#3004", "#3009",
        // "#3010" and "#3011" throw fixed messages. Any unlisted code falls through to
        // checkStatusCode.
        Header rc = response.getFirstHeader("returncode");
        if (rc != null) {
            String code = rc.getValue();
            if (code != null) {
                Log.i("HTTPCode", code);
            }
            if ("#3005".equals(code)) {
                // 无权限
            } else if ("#3010".equals(code)) {
                throw new IOException("验证用户id失败,建议您重启应用");
            } else if ("#3004".equals(code)) {
                throw new IOException("验证用户权限失败,建议您重启应用");
            } else if ("#3006".equals(code)) {
                // 手机挂失时
                FileUtils2.clearAllData(cxt);
                throw new IOException("该手机已挂失，数据将被清除");
            } else if ("#3011".equals(code)) {
                // 取新消息数据消息
                throw new IOException("没有获取到新的数据");
            } else if ("#3007".equals(code)) {
                RememberedUserAgent.getInstance(cxt).logout();
                InputStream inStream = response.getEntity().getContent();
                try {
                    // The body is parsed as a ServerResponse and its first record's MESSAGE
                    // becomes the exception text; a JSON failure gives a fixed message instead,
                    // and the stream is closed either way.
                    ServerResponse res = new ServerResponse(IOUtils.toByteArray(inStream), true);
                    Assert.isTrue(res.hasData());
                    JSONObject o = res.getValueAt(0);
                    String msg = o.getString("MESSAGE");
                    throw new IOException(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IOException("用户在其他地方登陆,异常信息无法解析");
                } finally {
                    IOUtils.closeQuietly(inStream);
                }
            } else if ("#3009".equals(code)) {
                // 第三方提供的接口访问异常
                throw new IOException("第三方提供的接口访问异常");
            }
        }
        checkStatusCode(cxt, response.getStatusLine().getStatusCode());
    }

    /**
     * Differs from checkReturnCode in that "#3005" throws instead of passing, "#3006" throws
     * without clearing local data, and the code is not logged.
     */
    public static void checkReturnCodeStrict(Context cxt, HttpResponse response) throws IOException {
        Header rc = response.getFirstHeader("returncode");
        if (rc != null) {
            String code = rc.getValue();
            if ("#3005".equals(code)) {
                // 无权限
                throw new IOException("该用户没有权限");
            } else if ("#3006".equals(code)) {
                // 手机挂失时
                throw new IOException("该手机已挂失，数据将被清除");
            } else if ("#3010".equals(code)) {
                throw new IOException("验证用户id失败,建议您重启应用");
            } else if ("#3004".equals(code)) {
                throw new IOException("验证用户权限失败,建议您重启应用");
            } else if ("#3011".equals(code)) {
                // 取新消息数据消息
                throw new IOException("没有获取到新的数据");
            } else if ("#3007".equals(code)) {
                RememberedUserAgent.getInstance(cxt).logout();
                InputStream inStream = response.getEntity().getContent();
                try {
                    ServerResponse res = new ServerResponse(IOUtils.toByteArray(inStream), true);
                    Assert.isTrue(res.hasData());
                    JSONObject o = res.getValueAt(0);
                    String msg = o.getString("MESSAGE");
                    throw new IOException(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IOException("用户在其他地方登陆,异常信息无法解析");
                } finally {
                    IOUtils.closeQuietly(inStream);
                }
            } else if ("#3009".equals(code)) {
                // 第三方提供的接口访问异常
                throw new IOException("第三方提供的接口访问异常");
            }
        }
        checkStatusCode(cxt, response.getStatusLine().getStatusCode());
    }

    public static void checkStatusCode(Context cxt, int code) throws IOException {
        // Only 200 passes; every other code throws. 4xx and 5xx pick a specific string for 400,
        // 403, 404, 500 and 503 and a family string otherwise, e.g. 418 gives network_error_4xx.
        // Anything else, such as 204 or 302, keeps the generic server_error message.
        String msg = cxt.getString(R.string.server_error);
        if (code == HttpStatus.SC_OK) {
            return;
        } else if (code < 500 && code >= 400) {
            switch (code) {
                case HttpStatus.SC_NOT_FOUND:
                    msg = cxt.getString(R.string.network_error_404);
                    break;
                case HttpStatus.SC_FORBIDDEN:
                    msg = cxt.getString(R.string.network_error_403);
                    break;
                case HttpStatus.SC_BAD_REQUEST:
                    msg = cxt.getString(R.string.network_error_400);
                    break;
                default:
                    msg = cxt.getString(R.string.network_error_4xx);
                    break;
            }
        } else if (code < 600 && code >= 500) {
            switch (code) {
                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    msg = cxt.getString(R.string.network_error_503);
                    break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    msg = cxt.getString(R.string.network_error_500);
                    break;
                default:
                    msg = cxt.getString(R.string.network_error_5xx);
                    break;
            }
        }
        throw new IOException(msg);
    }

    public static HttpResponse executeGet(String url) throws IOException {
        // A null url returns null; the url is sent as given, without encryptUrl and without any
        // return-code check.
        if (url != null) {
            return execute2(new HttpGet(url));
        }
        return null;
    }

    /**
     * 因为所有HTTPCLIENT请求都用这个方法,所以此处处理空闲时间
     * @param request
     * @throws IOException
     */
    public static HttpResponse execute2(HttpUriRequest request) throws IOException {
        // Activity is recorded before anything else, so even a request that later fails counts as
        // user activity.
        UserActivityMonitor.INSTANCE.userHasActivity();
        if (AppConfig.isDebug()) {
            logRequest(request);
        }
        // The authcode header is read from the user object fetched here; loadLoggedUser is called
        // only when that user is not logged in.
        User user = RememberedUserAgent.getInstance(MobDits.appContext).getUser();
        if (!user.isLogged()) {
            RememberedUserAgent.getInstance(MobDits.appContext).loadLoggedUser();
        }
        String authCode = user.getAuthCode();
        BasicHeader header = new BasicHeader("authcode", authCode);
        BasicHeader ua = new BasicHeader(HTTP.USER_AGENT, DeviceInfo.getChannel());
        request.addHeader(header);
        request.addHeader(ua);
        // 获取authToken
        String authToken = AuthTokenManager.TokenStore.getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {

            request.addHeader(new BasicHeader("authToken", authToken));
        }
        try {
            // A transport failure is printed, then rethrown as an IOException carrying only the
            // server_error string.
            return HttpAgent.getInstance(MobDits.appContext).getHttpClient().execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException(MobDits.appContext.getString(R.string.server_error));
        }

    }

    private static void logRequest(HttpUriRequest httpReq) {
        String enUrl = httpReq.getURI().toString();
        Timber.d("executeRequest enc:" + enUrl);
        // Called only in debug builds; shows the encrypted URL and its decrypted form side by
        // side.
        Timber.d("executeRequest dec:" + HttpUtils.decryptUrl(enUrl));
    }

    public static void checkAccountStatus(Context cxt, String body) throws AgentSecurityException {
        try {
            // A status of 400, as number or string, throws AgentSecurityException; a body that is
            // not a JSON object is printed and ignored.
            JSONObject origin = new JSONObject(body);
            if (origin.has("status") && "400".equals(origin.getString("status"))) {
                throw new AgentSecurityException("该账户在其他地方登录,请重新登录");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkPermission(Context cxt, HttpResponse response) throws IOException {
        // Checks only the "returncode" header and never the HTTP status: "#3005" logs the user out
        // and "#3006" clears local data, each then throwing; any other code returns normally.
        Header rc = response.getFirstHeader("returncode");
        if (rc != null) {
            String code = rc.getValue();
            if ("#3005".equals(code)) {
                RememberedUserAgent.getInstance(cxt).logout();
                throw new IOException("无权限访问,建议您退出系统重新登录");
            } else if ("#3006".equals(code)) {
                FileUtils2.clearAllData(cxt);
                throw new IOException("该手机已挂失，数据将被清除");
            }
        }
    }
}
