/*
 * Fetches the current user's pre-instructions over HTTP, caches the raw JSON body in the
 * PRESTRUCTION shared preferences and parses that cache on every read. A fetch posts
 * PreinstructionFetchEvent after writing the cache, while getPreInstruction works from whatever
 * was last stored.
 */
package com.ixmelor.android.prestruction;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.AppEvents;
import com.zaltavio.hbzy.UserSession;

import org.greenrobot.eventbus.EventBus;

public class PreInstructionRepository {
    private static final PreInstructionRepository instance = new PreInstructionRepository();
    /**
     * Built once when the class loads; empCode and token fill the two %s slots in that order at
     * each fetch.
     */
    private static final String preInstructionUrl = AppConfig.getBaseUrl() + "remote/preInstruction/getPreInstruction?empCode=%s&token=%s";

    public static PreInstructionRepository getInstance() {
        return instance;
    }


    /**
     * 从服务器获取当前用户的指令，保存到sharedPreference后发出 PreinstructionFetchEvent
     */
    public PreInstructionBean fetchPreInstruction() {
        HttpResponse2 response = HttpUtils.get(String.format(preInstructionUrl, UserSession.getEmpCode(), UserSession.getToken()), null);
        // A failed request returns null and leaves the previously cached body in place.
        if (!response.isSuccessful()) {
            return null;
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the re-read below and event subscribers see the new body.
        MobDits.context.getSharedPreferences("PRESTRUCTION", Context.MODE_PRIVATE).edit()
                .putString("PRESTRUCTION_ALL", response.getBody()).apply();
        EventBus.getDefault().post(new AppEvents.PreinstructionFetchEvent());
        return getPreInstruction();
    }

    /**
     * 得到sharedPreference中的接口信息
     */
    public PreInstructionBean getPreInstruction() {
        SharedPreferences preferences = MobDits.context.getSharedPreferences("PRESTRUCTION", Context.MODE_PRIVATE);

        String preJson = preferences.getString("PRESTRUCTION_ALL", "");

        if (!StringUtils.isEmptyOrNull(preJson))
            return GsonUtils.fromJson(preJson, PreInstructionBean.class);
        else
            return null;

    }

    public PreInstructionBean.DataBean getPreInstructionData() {

        // Parses the cached JSON twice when present, and returns null when nothing is cached or
        // the response has no data object.
        return getPreInstruction() != null ? getPreInstruction().getData() : null;
    }

}
