package com.zaltavio.hbzy.home.config.beans;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

/**
 * Parsed from a response that carries only a function list, with no result or roles.
 */
public class ScyxConfigBean implements IGsonEntity {

    /**
     * The elements are HomeConfigBean.ConfigItem, so parsed entries get its type checks, including
     * isYxHtmlItem and isYxSaleHtmlItem. Changes to the nested class below do not reach this list.
     */
    public List<HomeConfigBean.ConfigItem> funcs;

    public static ScyxConfigBean parseJson(String jsonBody) {
        return GsonUtils.fromJson(jsonBody, ScyxConfigBean.class);
    }

    public List<HomeConfigBean.ConfigItem> getConfigItems() {
        return funcs;
    }

    /**
     * Same fields and start values as HomeConfigBean.ConfigItem, with fewer type checks.
     */
    public static class ConfigItem implements IGsonEntity {

        public String funcCode;
        public String funcName;
        public int funcSort;
        public String funcLogo;
        public String funcType;
        public String hasAuth;
        public String funcUrl;
        public String parentID;
        public String funUnread = "0";
        public String funSize = "0KB";
        public String id;
        public int iconResId=0;
        public String hasShow ="0";
        public int showSortNum=0;



        public boolean isTopItem() {
            return TextUtils.isEmpty(parentID);
        }

        public boolean isVisible() {
            return "1".equals(hasAuth);
        }

        public String getId() {
            return funcCode;
        }

        public String getName() {
            return funcName;
        }

        public String getIconUrl() {
            return funcLogo;
        }

        public String getHttpUrl(){
            return funcUrl;
        }


        public String getParentId() {
            return parentID;
        }

        public boolean isNativeItem() {
            return "SDK".equalsIgnoreCase(funcType);
        }

        /**
         * Only the whole value "h5" in any case matches. There are no prefix or substring checks
         * here.
         */
        public boolean isHtml5Item() {
            return "h5".equalsIgnoreCase(funcType);
        }

        @Override
        public String toString() {
            return "ConfigItem{" +
                    "funcCode='" + funcCode + '\'' +
                    ", funcName='" + funcName + '\'' +
                    ", funcSort=" + funcSort +
                    ", funcLogo='" + funcLogo + '\'' +
                    ", funcType='" + funcType + '\'' +
                    ", hasAuth='" + hasAuth + '\'' +
                    ", funcUrl='" + funcUrl + '\'' +
                    ", parentID='" + parentID + '\'' +
                    ", funUnread='" + funUnread +
                    '}';
        }
    }

}
