/*
 * Base types for the mail calls: a Request supplies its URL and form parameters, and a Response
 * keeps the raw JSON it was parsed from. Each request shown here starts from getCommonParams,
 * which adds the logged-in user's address and mail token. It returns null when no user is logged
 * in, so no post is made.
 */
package com.zaltavio.mail.model.apis;

import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.SmartFront;

import java.util.HashMap;
import java.util.Map;

public interface MailApi extends IGsonEntity {
    abstract class Request implements IGsonEntity {
        /**
         * Built once when the class loads, so a server URL changed later in AppConfig is not
         * picked up.
         */
        protected static final String MAIL_URL_BASE = AppConfig.getServerUrl() + "remote/users/mail/imap/";

        abstract public Map<String, String> getParams();
        abstract public String getUrl();

        /**
         * Returns a new map on each call so each subclass can add its own keys.
         */
        public Map<String, String> getCommonParams() {
            User user = RememberedUserAgent.getInstance(SmartFront.context).getUser();
            if(user != null && user.isLogged()) {
                Map<String, String> params = new HashMap<>();
                params.put("userid", user.getEmail());
                params.put("password", user.getMailtoken());
                return params;
            }
            return null;
        }

        public String toString(){
            // Calls getParams, so printing a request reads the remembered user each time and
            // prints only the URL when no user is logged in.
            final StringBuilder sb = new StringBuilder(getUrl());
            Map<String, String> map = getParams();
            if(map != null && !map.isEmpty()){
                for(String key: map.keySet()){
                    // 不输出邮箱口令
                    sb.append("\n"+key+"="+("password".equals(key) ? "***" : map.get(key)));
                }
            }
            return sb.toString();
        }
    }

    abstract class Response  implements IGsonEntity {
        protected String json;

        public final String getJsonContent(){
            return json;
        }

        public final void setJsonContent(final String json){
            this.json = json;
        }

        /**
         * Default success test: true only after setJsonContent stored non-empty text. Subclasses
         * with their own result field override it.
         */
        public boolean isSuccessful() {
            return !TextUtils.isEmpty(json);
        }
    }
}
