package com.zaltavio.hbzy.app;

import com.ixmelor.android.AppCache;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.AppEvents.CurrentUserInformationHasChanged;
import com.zaltavio.hbzy.AppEvents.GetUserInfoEvent;
import com.zaltavio.hbzy.UserSession;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The logged user's personal information (remote/user/info), kept in the local cache of
 * {@link PersonalInfo} and reloaded from the server after each login.
 */
public class PersonalInfoManager {

    /**
     * Created eagerly, so every caller shares this one instance and its in-memory information.
     */
    private static final PersonalInfoManager instance = new PersonalInfoManager();

    private PersonalInfo personalInfo;

    public static PersonalInfoManager getInstance() {
        return instance;
    }

    /** The last loaded information, from memory or else from the cache; null before the first load. */
    public synchronized PersonalInfo getPersonalInfo() {
        // The cache is read only while nothing is in memory. If the cache is empty too, the result
        // stays null and the next call tries again.
        if (personalInfo == null) {
            String cached = PersonalInfo.getCachedPersonalInfo();
            if (cached != null) {
                personalInfo = PersonalInfo.parseJson(cached);
            }
        }
        return personalInfo;
    }

    /** Fetches the information from the server (blocking), caches it and posts GetUserInfoEvent "1". */
    public void reload() {
        // success stays false on any exception, a null response or result false. GetUserInfoEvent
        // is still posted, so anyone waiting on it always gets an answer.
        boolean success = false;
        try {
            // 登录成功的事件先于用户设置发出：用户名取登录时记下的
            String uid = AppCache.getInstance().getUserId();
            String url = AppConfig.getBaseUrl() + "remote/user/info/" + uid
                    + "?empCode=" + uid + "&token=" + UserSession.getToken();
            String json = HttpUtils.postForString(url);
            PersonalInfo info = json == null ? null : PersonalInfo.parseJson(json);
            // Only an accepted answer replaces the cache and memory, so a failed reload keeps the
            // previous information.
            if (info != null && info.result) {
                PersonalInfo.cachePersonalInfo(json);
                // 邮件接口以邮箱地址和邮箱令牌登录
                User user = RememberedUserAgent.getInstance(MobDits.appContext).getUser();
                user.setEmail(info.person == null ? null : info.person.email);
                user.setMailtoken(info.mailToken);
                // Guarded by the same lock as getPersonalInfo, so a reader never sees the lazy
                // cache load and this assignment interleave.
                synchronized (this) {
                    personalInfo = info;
                }
                success = true;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        EventBus.getDefault().post(new GetUserInfoEvent("1", success));
        // Posted only once the new information is in both cache and memory, so listeners reading
        // it get the new values.
        if (success) {
            EventBus.getDefault().post(new CurrentUserInformationHasChanged());
        }
    }

    /**
     * reload blocks on the network, so it is run off the calling thread here.
     */
    public void refreshInBackground() {
        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask<Integer, Object>() {
            @Override
            public Object runInBackground(Integer o) {
                reload();
                return null;
            }
        });
    }
}
