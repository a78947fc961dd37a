package com.zaltavio.hbzy.home.config.beans;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

/**
 * Parsed from the home configuration response. funcs holds the function entries and userRole holds
 * the user's roles.
 */
public class HomeConfigBean implements IGsonEntity {

    public String result;
    public String errormsg;
    public List<ConfigItem> funcs;
    public List<RolesItem> userRole;

    public static HomeConfigBean parseJson(String jsonBody) {
        return GsonUtils.fromJson(jsonBody, HomeConfigBean.class);
    }
    /**
     * Parses a single role object, not a whole response.
     */
    public static RolesItem parseJsonr(String jsonBody) {
        return GsonUtils.fromJson(jsonBody, RolesItem.class);
    }
    /**
     * Success needs result to be exactly "1" and at least one entry in funcs. A "1" with an empty
     * or missing list still counts as failure.
     */
    public boolean isSuccessful() {
        return "1".equals(result) && funcs != null && funcs.size() > 0;
    }

    /**
     * Joins every role's pname with no separator, e.g. "A" and "B" give "AB". An empty role list
     * gives "".
     */
    public String isYxFacePname() {
        String sa="";
        if(userRole.size()>0)
        {
            for(int i=0;i<userRole.size();i++)
            {
                sa+=userRole.get(i).getPname();
            }
        }
        return sa;
    }


    public String getErrorMessage() {
        return errormsg;
    }

    public List<ConfigItem> getConfigItems() {
        return funcs;
    }
    public List<RolesItem> getUserRole()
    {
        return userRole;
    }

    public List<RolesItem> getRolesItems() {
        return userRole;
    }
    /**
     * One function entry. The initialised fields hold start values, so an item built without them
     * reads as zero unread, size "0KB", hasShow "0" and sort number 0.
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



        /**
         * A null parentID and an empty one both mark a top-level entry.
         */
        public boolean isTopItem() {
            return TextUtils.isEmpty(parentID);
        }

        /**
         * Only the exact string "1" makes an entry visible.
         */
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
         * Matches the whole value "h5" in any letter case, and nothing with a suffix.
         */
        public boolean isHtml5Item() {
            return "h5".equalsIgnoreCase(funcType) || "H5".equalsIgnoreCase(funcType) ;
        }
        /**
         * This is a case-sensitive substring test. "h5:..." does not match here, and a value such
         * as "H5:x" is not an isHtml5Item either.
         */
        public boolean isYxHtmlItem() {
            if(funcType != null){
                return funcType.contains("H5:");
            }else{
                return false;
            }
        }
        /**
         * Also a case-sensitive substring test, so the marker may appear anywhere in funcType.
         */
        public boolean isYxSaleHtmlItem() {
            if(funcType != null){
                return funcType.contains("saledsm");
            }else{
                return false;
            }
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

    public static class RolesItem implements IGsonEntity {
        private String pname;
        private String roleid;
        private Object search;
        private String userid;
        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public Object getSearch() {
            return search;
        }

        public void setSearch(Object search) {
            this.search = search;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getRoleid() {
            return roleid;
        }

        public void setRoleid(String roleid) {
            this.roleid = roleid;
        }

        @Override
        public String toString() {
            return "RolesItem{" +
                    "pname='" + pname + '\'' +
                    ", search='" + search + '\'' +
                    ", userid=" + userid  +'\'' +
                    ", roleid='" + roleid +
                    '}';
        }

    }
}
