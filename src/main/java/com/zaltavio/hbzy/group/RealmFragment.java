package com.zaltavio.hbzy.group;

import android.support.v4.app.Fragment;

import com.zaltavio.hbzy.UserSession;
import com.zaltavio.realm.RealmProvider;

import io.realm.Realm;

/**
 * 使用当前用户数据库的 Fragment：第一次用到时打开，销毁时关闭自己打开的数据库
 */
public class RealmFragment extends Fragment {

    /** 本页使用的数据库；子类也可以放进自己打开（并自己关闭）的数据库 */
    protected Realm realm;

    /**
     * Only the database this fragment opened itself. onDestroy closes this one and leaves a
     * database put in by a subclass open.
     */
    private Realm openedRealm;

    /**
     * 本页使用的数据库，还没有时打开当前用户的数据库
     */
    public Realm getRealm() {
        if (realm == null) {
            realm = openedRealm = RealmProvider.getRealm();
        }
        return realm;
    }

    /**
     * 当前用户的ID
     */
    protected String getUserId() {
        return UserSession.CurrentUser.getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (openedRealm != null) {
            openedRealm.close();
            // Cleared only while it still points at the database opened here, so a database a
            // subclass put in later is kept.
            if (realm == openedRealm) {
                realm = null;
            }
            openedRealm = null;
        }
    }
}
