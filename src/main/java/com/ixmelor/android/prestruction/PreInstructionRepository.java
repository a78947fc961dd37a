package com.ixmelor.android.prestruction;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.util.StringUtils;

public class PreInstructionRepository {
    private static final PreInstructionRepository instance = new PreInstructionRepository();
    private static final String preInstructionUrl = AppConfig.getBaseUrl() + "remote/preInstruction/getPreInstruction?empCode=%s&token=%s";

    public static PreInstructionRepository getInstance() {
        return instance;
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

        return getPreInstruction() != null ? getPreInstruction().getData() : null;
    }

}
