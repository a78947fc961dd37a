/*
 * Gson model of push notification type settings: a result flag plus a list of items, each with an
 * id, a name and an open flag. toJson writes the model back out with the same library.
 */
package com.zaltavio.hbzy.main;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

/**
 * 消息推送的类型设置
 */
public class NotificationSettings implements IGsonEntity {
    public List<ItemSetting> list;
    /**
     * Starts true, so a response without a result field still passes isSuccessful as long as the
     * list is non-empty.
     */
    public boolean result = true;

    public static NotificationSettings parseJson(String json){
        return GsonUtils.fromJson(json, NotificationSettings.class);
    }

    public String toJson(){
        return GsonUtils.toJson(this);
    }

    public List<ItemSetting> getSettings(){
        return list;
    }


    public static class ItemSetting implements IGsonEntity {
        public int id;
        /**
         * 1 means this type is accepted; any other value counts as refused.
         */
        public int isOpen;
        public String nameZh;

        public int getId() {
            return id;
        }

        public boolean acceptNotification(){
            return isOpen == 1;
        }

        public void setIfAcceptNotification(boolean accept){
            isOpen = accept ? 1 : 0;
        }

        public String getName(){
            return nameZh;
        }

        @Override
        public String toString() {
            return "ItemSettings{" +
                    "id=" + id +
                    ", isOpen=" + isOpen +
                    ", nameZh='" + nameZh + '\'' +
                    '}';
        }
    }

    /**
     * True only when result is true and the list is present and non-empty.
     */
    public boolean isSuccessful() {
        return result && list != null && !list.isEmpty();
    }
}
