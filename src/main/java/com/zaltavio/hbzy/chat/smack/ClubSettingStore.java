/*
 * Keeps per-club or per-app message notification settings in an id-to-value map, filled from JSON
 * by parseSettings and read by getSetting. The newest constructed instance is published in the
 * static instance field.
 */
package com.zaltavio.hbzy.chat.smack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubSettingStore {

    public static ClubSettingStore instance;

    private Map<String, String> settings = new HashMap();

    public ClubSettingStore() {
        instance = this;
    }

    /**
     * When key is "ClubSetting", each array entry maps CLUBID to ClubMsgSetting; for any other key
     * it maps APPID to ThirdAppMsgSetting. A repeated id overwrites the earlier value. A parse
     * error stops the loop, but entries stored before it stay.
     */
    public void parseSettings(String key, String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray items = json.getJSONArray(key);
            for(int i = 0; i < items.length(); i++) {
                JSONObject clubSetting = items.getJSONObject(i);
                if("ClubSetting".equals(key)){
                    settings.put(clubSetting.getString("CLUBID"), clubSetting.getString("ClubMsgSetting"));
                } else {
                    settings.put(clubSetting.getString("APPID"), clubSetting.getString("ThirdAppMsgSetting"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public String getSetting(String id) {
        //默认全部接收消息通知
        if(settings.containsKey(id)) {
            return (String) settings.get(id);
        } else {
            // Ids with no stored entry get the "default" setting.
            return "default";
        }
    }


    public Map<String, String> getSettings() {
        // Returns the live map itself, so changes made by a caller change the store.
        return this.settings;
    }
}
