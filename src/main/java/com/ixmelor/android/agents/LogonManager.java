/*
 * Keeps one shared User for the app and logs it in against the server, reporting outcomes to
 * listeners through EventBus. The main path runs from login, loginWithCredentials or
 * refreshSession into doPostLogon. For form auth, doPostLogon posts the form built by
 * buildLoginParams through requestLogin, decrypts the reply into loginResponse, and stores the
 * token, user model and auth token on the user. Basic and digest auth only hand the credentials to
 * HttpAgent. A separate background login to the analysis server sets instantLoggedIn. Logout
 * clears the user and the cookies, and syncCookies copies HttpAgent cookies into the WebView
 * cookie store; logout, login, refreshSession and syncCookies lock on this instance.
 */
package com.ixmelor.android.agents;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixmelor.android.AppCache;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AppConfig2;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.R;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.DeviceInfo;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;
import com.tencent.bugly.crashreport.CrashReport;
import com.zaltavio.base.security.AseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LogonManager implements UserSession {
    //当前的登录用户
    private User user = new User();
    private UserModel userModel = new UserModel();
    /**
     * Holds the last decrypted form-login reply and keeps it between calls; the error handling in
     * doPostLogon reads its "message" for events and exceptions.
     */
    private JSONObject loginResponse;
    //登录时间
    private Date lastLoginTime;
    //是否已经登录到即时分析系统
    private boolean instantLoggedIn = false;
    
    /**
     * Used to read config, string resources, device info and the cookie stores.
     */
    private final Context context;

    /**
     * Restores the user's fields from the local database before any login, so the logged-in checks
     * can answer from stored state.
     */
    protected LogonManager(Context context){
        this.context = context;
        //从本地数据库读取获得上一次User内容
        user.loadValue(DatabaseProvider.getDatabase(context.getApplicationContext()));
        Assert.notNull(this.context);
    }
    /**
     * Returns the shared user instance itself, so any change a caller makes also changes this
     * manager's state.
     */
    protected User getUserCopy() {
        return user;
    }
    /**
     * 异步登录
     * @param refresh 为 true 时即使已经登录也重新登录
     */
    public void loginInstantInBackground(final boolean refresh) {
    	loginInstantInBackground(refresh, null);
    }
    
    /**
     * Returns at once when there is no logged-in user. It runs the analysis login when refresh is
     * true or instantLoggedIn is false; for example, refresh=false with instantLoggedIn=true only
     * logs "already logged". The uid is the task input. Without a callback the result is thrown
     * away and only the flag is set; with a callback the InstantAnalysisLoginResult goes to
     * AsyncTasks.runInBackgroundThenUi for delivery.
     */
    public void loginInstantInBackground(final boolean refresh, AsyncTasks.UiCallback<InstantAnalysisLoginResult> callback) {
    	final User user = this.getUser();
    	//用户是否登录
		if (user == null 
				|| !user.isLogged()) {
			Log.d("HttpClientLogonManager", "loginInstantInBackground: user not login");
			return;
		}
		if(refresh || !this.instantLoggedIn) {
			//run the instant analysis login
			if(callback == null) {
				//不需要返回值
				AsyncTasks.runInBackground2(user.getUid(), new AsyncTasks.BackgroundTask<String, Object>() {
                    @Override
                    public Object runInBackground(String data) {
                        return runLogin(data);
                    }

                    public Object runLogin(String data) {
                        //具体的登录
                        Log.e("datalogin===", data);
                        // The flag is set only after the request returns, so a second call made
                        // before then starts another login.
                        LogonManager.this.instantLoggedIn = instantAnalysisLogin(data).isSuccessful();
                        Log.d("HttpClientLogonManager", "Instant Analysis Login success? " + LogonManager.this.instantLoggedIn);
                        return null;
                    }
                });
			} else {
				//需要返回值
				AsyncTasks.runInBackgroundThenUi(user.getUid(), new AsyncTasks.BackgroundTask<String, InstantAnalysisLoginResult>() {
                    @Override
                    public InstantAnalysisLoginResult runInBackground(String data) {
                        return runLogin(data);
                    }
                    public InstantAnalysisLoginResult runLogin(String data) {
                        Log.e("datalogin1111===", data);
                        InstantAnalysisLoginResult result = instantAnalysisLogin(data);
                        LogonManager.this.instantLoggedIn = result.isSuccessful();
                        Log.d("HttpClientLogonManager", "Instant Analysis Login success? " + LogonManager.this.instantLoggedIn);
                        return result;
                    }
			
                }, callback);
			}
		} else {
			Log.d("HttpClientLogonManager", "loginInstantInBackground: already logged");
		}
    }
    
    /**
     * http登录
     */
    protected int doPostLogon(String uidRawValue, String passwordRawValue)
            throws AgentSecurityException, IOException {
        // Returns an HTTP status. Form auth returns the reply's status or throws. Basic and digest
        // auth make no request here and return 200 after storing the credentials. Any other auth
        // type returns 404.
        int status = HttpStatus.SC_OK;
        AppConfig2 appConfig = AppConfig2.getInstance(context);
        if (appConfig.authType == AgentAuthType.FORM_AUTH) {
            // Starts the analysis login in parallel with the main login. It only runs if the user
            // was already marked as logged in before this call.
            loginInstantInBackground(true);
            status = HttpStatus.SC_NOT_FOUND;
            try{
                //开始登录
                HttpResponse2 response = requestLogin(uidRawValue, passwordRawValue);

                // A transport failure becomes an IOException, which the catch below turns into
                // event code 2 and rethrows.
                if (!response.getStatusFlag()) {
                    throw new IOException(context.getString(R.string.prompt_network_not_stable));
                } else {
                    status = response.getStatusCode();
                    String token = response.getResponseText();
                    // The body is decoded and then decrypted with AseUtils before JSON parsing; a
                    // parse failure lands in the generic catch branch.
                    String decryToken = AseUtils.decrypt(AseUtils.decode(token));

                    this.loginResponse = new JSONObject(decryToken);

                    // Success is carried by the "boolean" key; a missing key reads as false and is
                    // treated as a rejection, with the server's "message" as the error.
                    boolean success = this.loginResponse.optBoolean("boolean");
                    if (!success) {
                        throw new AgentSecurityException(loginResponse.optString("message"));
                    } else {
                        String token1 = loginResponse.optString("token");
                        user.setUsertoken(token1);
                        if (loginResponse.has("user")) {
                            // Maps the nested "user" object to a UserModel with Gson and takes the
                            // display name from its username.
                            user.setUsermodel(com.ixmelor.android.GsonUtils.gson.fromJson(loginResponse.getJSONObject("user").toString(), UserModel.class));
                            user.setName(user.getUsermodel().getUsername());
                        }
                        String authToken = loginResponse.optString("authToken");
                        if (!TextUtils.isEmpty(authToken)) {
                            AuthTokenManager.TokenStore.saveAuthToken(authToken);
                        }
                    }
                    // Runs only after a successful reply: it tags crash reports and AppCache with
                    // the uid, then posts event code 0.
                    CrashReport.setUserId(uidRawValue);
                    AppCache.getInstance().setUserId(uidRawValue);
                    Log.e("333login", "333login");
                    EventBus.getDefault().post(new AppEvents.LoginResultEvent(0, "Success"));
                }
            }catch (Throwable e){
                if(e instanceof IOException){
                    EventBus.getDefault().post(new AppEvents.LoginResultEvent(2, context.getString(R.string.prompt_network_not_stable)));
                    throw (IOException)e;
                }else if(e instanceof AgentSecurityException){
                    EventBus.getDefault().post(new AppEvents.LoginResultEvent(1, loginResponse.optString("message")));
                    throw (AgentSecurityException)e;
                }else {
                    // When a reply has been parsed, its "message" becomes both the event text and
                    // the IOException text; otherwise the generic network prompt is used and the
                    // cause is wrapped.
                    if(loginResponse != null){
                        EventBus.getDefault().post(new AppEvents.LoginResultEvent(2, loginResponse.optString("message")));
                        throw new IOException(loginResponse.optString("message"));
                    }
                    else
                    {
                        Log.d("HttpClientLogonManager","doPostLogon: else " + e );
                        EventBus.getDefault().post(new AppEvents.LoginResultEvent(2, context.getString(R.string.prompt_network_not_stable)));
                        throw new IOException(e);
                    }
                }
            }
        } else if (appConfig.authType == AgentAuthType.BASIC_AUTH) {
            // Basic auth only stores the credentials in HttpAgent; no request is sent.
            HttpAgent.setCredentials2(context, new UsernamePasswordCredentials(uidRawValue,
                    passwordRawValue));
        } else if (appConfig.authType == AgentAuthType.DIGEST_AUTH) {
            // Digest auth stores session credentials the same way, again with no network call.
            HttpAgent.setSessionCredentials(context, new UsernamePasswordCredentials(uidRawValue,
                    passwordRawValue));
        } else {
            status = HttpStatus.SC_NOT_FOUND;
        }
        return status;
    }
    /**
     * 自动登录
     * @return true -- success
     */
    public boolean autoLogin() {
        // Logs in again with the stored uid and password. It returns true only when both are
        // non-empty, the transport succeeds and the decrypted reply has "boolean" true. Unlike
        // doPostLogon it posts no events and does not update the user model or crash-report id.
        String username = user.getUid();
        String password = user.getPassword();
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
        {
            Timber.d("username: " + username);
            HttpResponse2 response = requestLogin(username, password);
            if(response.getStatusFlag()) {
                return handleLoginResponse(response);
            } else {
                Timber.d("login failed. " + response);
                return false;
            }
        } else {
            Timber.d("username:" + username + " password empty:" + TextUtils.isEmpty(password));
        }
        return false;
    }
    /**
     * Stores the token and, if present, the auth token on success. Any exception from decoding,
     * decrypting or parsing yields false.
     */
    private boolean handleLoginResponse(HttpResponse2 response) {
        try {
            JSONObject result = new JSONObject(AseUtils.decrypt(AseUtils.decode(response.getResponseText())));
            boolean logged = result.optBoolean("boolean");
            if (logged) {
                String token = result.optString("token");
                String authToken = result.optString("authToken");
                Timber.d("token received:" + !TextUtils.isEmpty(token) + " authToken received:" + !TextUtils.isEmpty(authToken));
                user.setUsertoken(token);
                if (!TextUtils.isEmpty(authToken)) {
                    AuthTokenManager.TokenStore.saveAuthToken(authToken);
                }
                return true;
            }
            Timber.d("login failed. with message: " + response.getResponseText());
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }
    /**
     * 根据用户名和密码, http登录
     */
    private HttpResponse2 requestLogin(String username, String password) {
        // Posts the form map to the server URL plus "remote/user/login"; the returned status flag
        // tells whether the transport succeeded.
        return HttpUtils.postFormFast(AppConfig.getServerUrl() + "remote/user/login", buildLoginParams(username, password));
    }
    /**
     * 生成向服务器提交的数据(哈希表)
     */
    private HashMap<String, String> buildLoginParams(String username, String password) {
        // The credential field names come from AppConfig2. "token" is the Base64 of
        // "username:password" with no line wrap; for example, "a:b" gives "YTpi". The device id
        // falls back to the MAC address when it has no text, and that value is sent as both imei
        // and devicetoken. Extra params are added last, and the HashMap keeps the last value for a
        // repeated name, so an extra param overrides a built-in field with the same name.
        AppConfig2 appConfig = AppConfig2.getInstance(context);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair(appConfig.userNameParam, username));
        parameters.add(new BasicNameValuePair(appConfig.passwordParam, password));
        String token = username + ":" + password;
        token = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
        parameters.add(new BasicNameValuePair("token", token));
        String imei = DeviceInfo.getInstance(context).getDeviceId();
        if (!StringUtils.hasText(imei)) {
            imei = DeviceInfo.getMacAddress(context);
        }
        parameters.add(new BasicNameValuePair("appname", "ydmh"));

        parameters.add(new BasicNameValuePair("imei", imei));
        parameters.add(new BasicNameValuePair("mobiletype", getMobileType()));
        parameters.add(new BasicNameValuePair("mobilesys", "android"));
        parameters.add(new BasicNameValuePair("mobilesysVersion", DeviceInfo.getVersionName()));
        parameters.add(new BasicNameValuePair("devicetoken", imei));

        if (appConfig.extraLoginParams != null) {
            for (Map.Entry<String, String> entry : appConfig.extraLoginParams.entrySet()) {
                parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        HashMap<String, String> result = new HashMap<String, String>();
        for (NameValuePair param : parameters) {
            result.put(param.getName(), param.getValue());
        }
        return result;
    }
    public String getMobileType()
    {
        // Joins the model and the OS version, e.g. model "X" with version "10" gives "X|v10".
        return DeviceInfo.getModel() + "|v" + DeviceInfo.getOsVersion();
    }
    /**
     * 和即时分析系统登录
     */
    private InstantAnalysisLoginResult instantAnalysisLogin(String uid) {
        // Starts from 404 and "{}", so any exception or non-200 reply returns an unsuccessful
        // result with "{}" as content. The URL is passed through HttpUtils.encryptUrl before the
        // form post.
        int status = HttpStatus.SC_NOT_FOUND;
        String content = "{}";
        try {
            String url = AppConfig.getAnalysisServerUrl() + "hbdcweb/dc/hblb";
            url = HttpUtils.encryptUrl(url);
            HttpPost request = new HttpPost(url);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("uuuu", uid));
            pairs.add(new BasicNameValuePair("xxxx","INSTANT_ANALYSIS_PASSWORD"));//设置密码
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            request.setHeader("Content-Type","application/x-www-form-urlencoded");
            HttpResponse response = HttpUtil.execute2(request);
            status = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == status) {
                content = EntityUtils.toString(response.getEntity());
            }
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
        return new InstantAnalysisLoginResult(HttpStatus.SC_OK == status, content);
    }

    public boolean isLoggedIn2() {
        // Unlike isLoggedIn, also requires a non-empty user token and ignores isLogonabled.
        return this.user.isLogged() && !TextUtils.isEmpty(user.getUsertoken());
    }

    protected int prepareSession() {
        // Only makes sure the config instance exists; it always reports 200.
        AppConfig2.getInstance(this.context);
        return HttpStatus.SC_OK;
    }

    /**
     * The onLogout hook sees the user before the fields are cleared; listeners get LogoutEvent
     * afterwards.
     */
    public void logout() {
        synchronized (this) {
            onLogout(this.user);
            clearUserData(this.user);
            EventBus.getDefault().post(new AppEvents.LogoutEvent());
        }
    }

    /**
     * Same clearing as logout, but with no hook call and no event.
     */
    public void logoutSilently() {
        synchronized (this) {
            clearUserData(this.user);
        }
    }

    /**
     * Resets the fields of the given user, but the cookie wipe and the lastLoginTime reset apply
     * to this manager whichever User is passed. The password becomes "" rather than null.
     */
    public void clearUserData(User data) {
        data.setName(null);
        data.setUid(null);
        data.setUsertoken(null);
        data.setYxqx(false);
        data.setLogged(false);
        data.setPassword("");
        data.setRemembePwd(false);
        data.setDepartmentId(null);
        data.setDepartmentName(null);
        data.setCantSeeDept(null);
        data.setEnabled(false);

        // The HTTP cookie store is emptied first, so the sync below leaves the WebView with no
        // cookies.
        HttpAgent.getInstance(context).getCookieStore().clear();
        syncCookies(true);
        lastLoginTime = null;
    }

    @Override
    public boolean isLoggedIn() {
        User user = getUser();
        // Both isLogonabled and isLogged must hold.
        return user.isLogonabled() && user.isLogged();
    }

    @Override
    public User getUser() {
        return user;
    }

    /**
     * Reads the uid and password at call time and logs in on a background thread. Errors are
     * swallowed and the result is discarded.
     */
    public void autoRelogin() {
        final User currentUser = this.getUser();
        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask<Integer, Object>(){
            @Override
            public Object runInBackground(Integer value) {
                return relogin(value);
            }

            public Object relogin(Integer value) {
                try{
                    //登录
                    LogonManager.this.loginWithCredentials(currentUser.getUid(), currentUser.getPassword());
                }catch(AgentSecurityException ignored){
                } catch (IOException ignored) {}
                return null;
            }
        });
    }
    
    /**
     * Calls login with loginBackground=true, which ends up as the remember-password flag.
     */
    public User loginWithCredentials(String uidRawValue, String passwordRawValue) 
    		throws AgentSecurityException, IOException {
    	//remember password
        return this.login(uidRawValue, passwordRawValue, true);
    }
    /**
     * First loads the remembered user if RememberedUserAgent is not logged in, and throws if the
     * user is still not logged in. It posts a new login only when lastLoginTime is null or the
     * elapsed milliseconds exceed sessionTimeout; e.g. with sessionTimeout 1800000, a login 31
     * minutes ago triggers one.
     */
    public void refreshSession() throws AgentSecurityException, IOException {
        synchronized (this) {
            if (!RememberedUserAgent.getInstance(this.context).isLoggedIn()) {
                RememberedUserAgent.getInstance(this.context).loadLoggedUser();
            }

            if (!isLoggedIn()) {
                throw new AgentSecurityException("用户尚未登录");
            }

            AppConfig2 appConfig = AppConfig2.getInstance(this.context);
            boolean needRelogin = lastLoginTime == null
                    || new Date().getTime() - lastLoginTime.getTime() > appConfig.sessionTimeout;
            if (needRelogin) {
                User currentUser = this.getUser();
                String uid = currentUser.getUid();
                String password = currentUser.getPassword();

                int httpCode = this.doPostLogon(uid, password);
                if (httpCode == -1) {
                    throw new AgentSecurityException(uid, password, "用户名或密码错误");
                } else {
                    if (httpCode == HttpStatus.SC_OK) {
                        // lastLoginTime moves only on 200 with a valid login; otherwise the next
                        // call tries again.
                        if (isLoginValid()) {
                            lastLoginTime = TimeUtils2.now();
                        }
                    } else {
                        // Any status other than 200 is passed to HttpUtil.checkStatusCode.
                        HttpUtil.checkStatusCode(this.context, httpCode);
                    }
                    // Copies cookies into the WebView without wiping existing ones.
                    syncCookies(false);
                }
            }
        }
    }

    /**
     * prepareSession runs only when isLoginValid holds, and its errors are ignored. The remember
     * flag is cleared before the request, so a throwing login leaves it false. The uid and
     * password are stored only after doPostLogon returns, then the onLoginSuccess hook runs. This
     * method does not set lastLoginTime, so the next refreshSession posts again.
     */
    public User login(String uidRawValue, String passwordRawValue,
            boolean loginBackground) throws AgentSecurityException,IOException {
        synchronized (this) {
            try {
                if (isLoginValid()) {
                    prepareSession();
                }
            } catch (Throwable e) {}
            //记住密码
            user.setRemembePwd(false);

            int httpCode = doPostLogon(uidRawValue, passwordRawValue);
            if (httpCode == -1) {
                throw new AgentSecurityException(uidRawValue, passwordRawValue, "用户名或密码错误");
            } else {
                if (httpCode == HttpStatus.SC_OK) {
                    if (!isLoginValid()) {
                        throw new AgentSecurityException(uidRawValue, passwordRawValue, "用户名或密码错误");
                    }
                } else {
                    HttpUtil.checkStatusCode(context, httpCode);
                }
                
                user.setUid(uidRawValue);
                user.setPassword(passwordRawValue);
                user.setRemembePwd(loginBackground);
                onLoginSuccess(user);
            }
        }
        return user;
    }

    /**
     * 同步Cookies
     * 将HttpAgent里面的Cookies同步到WebView里面
     */
    protected void syncCookies(boolean removeAllCookies){
        // Builds the domain URL from the config's scheme, host and port. Each cookie is written as
        // "name=value; domain=d; path=p", e.g. "sid=abc; domain=h; path=/". removeAllCookies wipes
        // the WebView store first, and CookieSyncManager.sync flushes the result.
        synchronized (this) {
            CookieStore cookieStore = HttpAgent.getInstance(this.context)
                    .getCookieStore();
            AppConfig2 appConfig = AppConfig2.getInstance(context);
            String domainURL = StringUtils.buildUrl(appConfig.scheme, appConfig.host,
                    appConfig.port, null);
            CookieManager cookieManager = CookieManager.getInstance();
            if (removeAllCookies) {
                cookieManager.removeAllCookie();
            }
            List<Cookie> cookies = cookieStore.getCookies();
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                StringBuilder sb = new StringBuilder(cookie.getName());
                sb.append("=");
                sb.append(cookie.getValue());
                sb.append("; domain=");
                sb.append(cookie.getDomain());
                sb.append("; path=");
                sb.append(cookie.getPath());
                cookieManager.setCookie(domainURL, sb.toString());
            }
            CookieSyncManager.createInstance(context).sync();
        }
    }

    /**
     * Hook for subclasses, called inside login after the credentials are stored.
     */
    protected void onLoginSuccess(User user) {
    }

    /**
     * Hook for subclasses, called by logout before the user is cleared.
     */
    protected void onLogout(User user) {
    }

    /**
     * Returns true by default, so a 200 status counts as a valid login.
     */
    protected boolean isLoginValid() throws IOException {
        return true;
    }
}
