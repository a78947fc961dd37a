/*
 * Maps a server reply into a boolean result flag plus a nested Content record with id, type, url,
 * versionNo, content and the integer fields hardUpdate and uninstall. parseJson builds it through
 * GsonUtils, and isSuccessful just returns the flag.
 */
package com.zaltavio.hbzy.update;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

public class SharedRequestResult implements IGsonEntity {
    public boolean result;
    public Content json;

    public static SharedRequestResult parseJson(String text) {
        return GsonUtils.fromJson(text, SharedRequestResult.class);
    }


    public boolean isSuccessful() {
        return result;
    }

    public static class Content implements IGsonEntity {
        public int id;
        public String type;
        public String url;

        /**
         * 新版本
         */
        public String versionNo;
        public String content;
        public int hardUpdate;
        public int uninstall;
    }


}
