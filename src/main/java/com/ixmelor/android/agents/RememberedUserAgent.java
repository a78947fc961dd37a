/*
 * Keeps remembered user accounts in the USER_REMS table of an SQLCipher database, opened with the
 * password from ZaltavioSecurity, and syncs them with the login state held by LogonManager. On
 * login success every LOGGED flag is cleared, then the user's row is saved with LOGGED=1 and a
 * fresh timestamp. Logout clears that row's flag and stored password. loadLoggedUser reads the
 * LOGGED=1 row back into memory, and getRememberedUsers lists the logged user first, then the
 * other rows. Background checks (session refresh, login-log upload) report back through
 * AsyncTasks.DoneCallback as a success flag, a numeric code and an extra value.
 */
package com.ixmelor.android.agents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.R;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.DeviceInfo;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;
import com.ixmelor.android.util.ViewUtil;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class RememberedUserAgent extends LogonManager {
	/**
	 * Both queries select these columns, and each getColumnIndex lookup below depends on its name
	 * being in this list.
	 */
	private static final String[] USER_COLUMNS = 
	{ "UID", "LOGGED", "WPWD", "RPWD", "UPT", "CNAME", "TNAME", "DNAME", "DPID", "MOBILE" };

	@SuppressWarnings("unused")
	private static final String[] SUMMARY_COLUMNS = 
		{ "UID", "CNAME", "TNAME", "DPID", "MOBILE" };
	
	@SuppressWarnings("unused")
	private static final String[] DISPLAY_COLUMNS = 
		{ "CNAME", "DPID" };
	
	/**
	 * One instance per process, created lazily under the class lock in getInstance.
	 */
	private static RememberedUserAgent instance = null;
	
	private Context appContext;
	
	private RememberedUserAgent(Context context) {
		super(context);
		this.appContext = context;
	}

	public static RememberedUserAgent getInstance(Context context) {
		synchronized (RememberedUserAgent.class) {
			if (instance == null) {
				// The application context is stored, so the singleton never holds an Activity.
				// Once the instance exists, any context passed on later calls is ignored.
				instance = new RememberedUserAgent(context.getApplicationContext());
			}
		}
		
		return instance;
	}

	public static String getLoggedUid() {
		return findLoggedUid(MobDits.appContext);
	}

	public static String findLoggedUid(Context context) {
		User user = getInstance(context).getUser();

		// Yields null both when there is no user and when the user exists but is not logged in.
		// getCurrentUid, by contrast, returns the uid in either case.
		return (user != null && user.isLogged()) ? user.getUid() : null;
	}
	
	public static String getCurrentUid() {
		User user = getInstance(MobDits.appContext).getUser();
		return (user != null) ? user.getUid() : null;
	}
	
	public List<User> getRememberedUsers() {
		List<User> users = new LinkedList<User>();
		// The logged user is put first. The remaining rows follow ordered by UPT DESC, where UPT
		// is the ISO time written by onLoginSuccess, so the most recent login comes first.
		boolean hasLoggedUser = isLoggedIn();
		User loggedUser = getUser(); 
		if (hasLoggedUser) {
			users.add(loggedUser);
		}
		
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(appContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase(ZaltavioSecurity.getDatabasePassword());
		
		Cursor cursor = db.query("USER_REMS", USER_COLUMNS, null, null, null, null, "UPT DESC");
		for (; cursor.moveToNext();) {
			String uid = cursor.getString(cursor.getColumnIndex("UID"));
			// The logged user's row is skipped here because that user was already added at the
			// head of the list.
			if (hasLoggedUser && ViewUtil.deepEquals(uid, loggedUser.getUid())) {
				continue;
			}
			
			User user = new User();
			user.setUid(uid);
			user.setName(cursor.getString(cursor.getColumnIndex("CNAME")));
			user.setAuthCode(cursor.getString(cursor.getColumnIndex("TNAME")));
			user.setDepartmentName(cursor.getString(cursor.getColumnIndex("DNAME")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("WPWD")));
			
			// Rows listed here are never marked logged. Their password is whatever WPWD holds,
			// which is empty when the user did not choose to remember it.
			user.setLogged(false);
			user.setEnabled(true);
			user.setMobile(cursor.getString(cursor.getColumnIndex("MOBILE")));
			user.setDepartmentId(cursor.getString(cursor.getColumnIndex("DPID")));
			users.add(user);
		}
		
		cursor.close();
		
		return users;
	}
	
	/**
	 * 内存中有已登录的用户
	 */
	public boolean hasLoggedUser() {
		User user = getUser();
		return user != null && user.isLogged();
	}

	public void loadLoggedUser() {
		// Fields are written into the object returned by getUserCopy. If no row has LOGGED=1,
		// nothing is set.
		User user = getUserCopy();
		AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(appContext);
		SQLiteDatabase db = databaseHelper.getReadableDatabase(ZaltavioSecurity.getDatabasePassword());
		
		Cursor cursor = db.query("USER_REMS", USER_COLUMNS, "LOGGED=1", null, null, null, null);
		// Only the first LOGGED=1 row is read. onLoginSuccess clears every flag before setting
		// one, which keeps that row unique.
		if (cursor.moveToNext()) {
			user.setUid(cursor.getString(cursor.getColumnIndex("UID")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("WPWD")));
			
			user.setRemembePwd(true);
			user.setLogged(true);
			user.setName(cursor.getString(cursor.getColumnIndex("CNAME")));
			user.setAuthCode(cursor.getString(cursor.getColumnIndex("TNAME")));
			user.setDepartmentName(cursor.getString(cursor.getColumnIndex("DNAME")));
			user.setDepartmentId(cursor.getString(cursor.getColumnIndex("DPID")));
			user.setMobile(cursor.getString(cursor.getColumnIndex("MOBILE")));
		}

		cursor.close();
	}
	
	@Override
	protected void onLoginSuccess(User user) {
		AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(appContext);
		SQLiteDatabase db = databaseHelper.getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		
		// Clearing LOGGED on all rows before the save leaves the new user as the only logged row,
		// even when a different account was logged in before.
		db.execSQL(new StringBuilder("UPDATE ").append("USER_REMS").append(" SET LOGGED = 0").toString());
		super.onLoginSuccess(user);
		
		ContentValues values = new ContentValues();
		values.put("UID", user.getUid());
		values.put("CNAME", user.getName());
		values.put("TNAME", user.getAuthCode());
		values.put("DNAME", user.getDepartmentName());
		values.put("DPID", user.getDepartmentId());
		// The password is stored only when remember-password was chosen. Otherwise it is stored as
		// an empty string, which later shows up as an empty password in getRememberedUsers.
		values.put("WPWD", user.isRemembePwd() ? user.getPassword() : "");
		values.put("RPWD", Boolean.valueOf(user.isRemembePwd()));
		values.put("LOGGED", 1);
		values.put("UPT", TimeUtils2.formatIso(TimeUtils2.now()));
		values.put("MOBILE", user.getMobile());
		
		// The row is saved keyed on the UID column, so logging in again with the same account
		// reuses its row and refreshes UPT.
		DatabaseUtil.saveByColumn(db, "USER_REMS", "UID", values);
		
		user.setLogged(true);
	}
	
	@Override
	protected void onLogout(User user) {
		AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(appContext);
		SQLiteDatabase db = databaseHelper.getWritableDatabase(ZaltavioSecurity.getDatabasePassword());
		
		// The row stays in the remembered list, but its logged flag, stored password and remember
		// flag are cleared. The UID is bound as a parameter, not concatenated into the SQL.
		String sql = new StringBuilder("UPDATE ").append("USER_REMS")
				.append(" SET LOGGED=0, WPWD = '', RPWD=0 WHERE UID = ?").toString();
		db.execSQL(sql, new String[] { user.getUid() });

		super.onLogout(user);
	}
	
	@Override
	public void clearUserData(User user) {
		super.clearUserData(user);
	}
	
    /**
     * 以记住的账号重新登录，刷新会话与令牌
     */
    public void refreshTokens() throws AgentSecurityException, IOException {
        // Logs in again with the uid and password currently held in memory for the user.
        User user = getUser();
        loginWithCredentials(user.getUid(), user.getPassword());
    }

    /**
     * 在后台验证登录的会话是否仍然有效（过期则以记住的账号重新登录）。
     * 回调：成功；失败时 errCode 为 0 表示需要重新登录，-1 表示网络错误，extra 为提示
     */
    public void checkConnection(final AsyncTasks.DoneCallback callback) {
        // The background result is a triple of success, code and extra: true/200/null on success,
        // false/0/message on AgentSecurityException, and false/-1/network prompt on IOException.
        // The lambda unpacks it on the UI thread.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, Object[]>() {
            @Override
            public Object[] runInBackground(Integer ignored) {
                try {
                    refreshSession();
                    return new Object[] {true, 200, null};
                } catch (AgentSecurityException e) {
                    return new Object[] {false, 0, e.getMessage()};
                } catch (IOException e) {
                    return new Object[] {false, -1, "网络连接不可用，请检查网络"};
                }
            }
        }, result -> callback.onDone((Boolean) result[0], (Integer) result[1], result[2]));
    }

    public void uploadLoginLog(final AsyncTasks.DoneCallback callback) {
        // When isLoggedIn2 is false the method returns at once, and the callback is never called.
        if (!this.isLoggedIn2()) {
            return;
        }

        final String uri = AppConfig.getServerUrl() + "remote/user/loginLog";
        AsyncTasks.runInBackgroundThenUi(uri, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object param) {
                return requestLoginLog((String) param);
            }

            public HttpResponse2 requestLoginLog(String url) {
                return HttpUtils
                        .postFormFast(url, buildRequestParams());
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object param) {
                handleLoginLogResponse((HttpResponse2) param);
            }

            public void handleLoginLogResponse(HttpResponse2 response) {
                if (callback != null) {
                    // The codes are -3 for an unsuccessful response and -1 for a null body. A body
                    // containing both "msg" and "status" is parsed as an error: for example,
                    // {"status":"x","code":"5","msg":"m"} gives onDone(false, 5, "m"). Failure to
                    // parse that JSON gives -2.
                    if (!response.isSuccessful()) {
                        callback.onDone(false, -3, appContext.getString(R.string.prompt_network_not_stable));
                    } else {
                        String payload = response.getBody();
                        if (payload == null) {
                            callback.onDone(false, -1, "IOException");
                        } else if (payload.contains("msg") && payload.contains("status")) {
                            try {
                                JSONObject json = new JSONObject(payload);
                                callback.onDone(false, Integer.parseInt(json.getString("code")),
                                        json.getString("msg"));
                            } catch (JSONException je) {
                                callback.onDone(false, -2, appContext.getString(R.string.prompt_parse_json_failed));
                            }
                        } else {
                            // Any other body counts as success: it is saved as the token and
                            // passed back as the extra value.
                            AuthTokenManager.TokenStore.saveToken(payload);
                            callback.onDone(true, 0, payload);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the form fields for the login-log post. The device id falls back to the MAC address
     * when it has no text, and that same value is sent as both imei and devicetoken. The user's
     * uid is sent as both username and empCode.
     */
    public HashMap<String, String> buildRequestParams() {
        User user = getUser();
        HashMap<String, String> params = new HashMap<String, String>();
        String imei = DeviceInfo.getInstance(appContext).getDeviceId();
        if(!StringUtils.hasText(imei)){
            imei = DeviceInfo.getMacAddress(appContext);
        }
        params.put("appname", "ydmh");
        params.put("imei", imei);
        params.put("username", user.getUid());
        params.put("token", user.getUsertoken());
        params.put("mobilesys", "android");
        params.put("devicetoken", imei);
        params.put("mobiletype", getMobileType());
        params.put("mobilesysVersion", MobDits.getSystemVersion(appContext));
        params.put("empCode", user.getUid());
        return params;
    }	
}
