package com.zaltavio.hbzy.knowledge;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.notice.attachment.Attachment;

import java.io.File;
import java.util.List;

/**
 * Detail response. The record itself sits two levels down, at json.json.
 */
public class KnowledgeDetail implements IGsonEntity {


    public boolean result;
    public OuterJson json;

    @Override
    public String toString() {
        return "KnowledgeDetail{" +
                "result=" + result +
                ", json=" + json +
                '}';
    }

    public static KnowledgeDetail parseJson(String content){
        return GsonUtils.fromJson(content, KnowledgeDetail.class);
    }

    /**
     * Each accessor returns null when either json level is missing, and getClickCount returns 0
     * instead. This lets the screen call them without checks.
     */
    public String getSubject() {
        return json != null && json.json != null ? json.json.CONTENT_NAME : null;
    }

    public String getContent() {
        return json != null  && json.json != null ? json.json.CONTENT_TEXT : null;
    }

    public String getAuthor() {
        return json != null  && json.json != null ? json.json.CREATOR : null;
    }

    public String getCreateDate() {
        return json != null  && json.json != null ? json.json.CREATE_DATE : null;
    }

    public String getTypeName() {
        return json != null  && json.json != null ? json.json.TYPE_NAME : null;
    }

    public int getClickCount() {
        return json != null  && json.json != null ? json.json.CLICK_TIMES : 0;
    }

    public List<Accessory> getAccessories() {
        return json != null  && json.json != null ? json.json.ACCESSORIES : null;
    }




    public static class OuterJson implements IGsonEntity {
        public Json json;

        @Override
        public String toString() {
            return "OuterJson{" +
                    "json=" + json +
                    '}';
        }
    }

    public static class Json implements IGsonEntity {
        public String CONTENT_NAME;
        public String CONTENT_TEXT;
        public String CREATOR;
        public String CREATE_DATE;
        public String TYPE_NAME;
        public int CLICK_TIMES;
        public List<Accessory> ACCESSORIES;

        @Override
        public String toString() {
            return "Json{" +
                    "CONTENT_NAME='" + CONTENT_NAME + '\'' +
                    ", CONTENT_TEXT='" + CONTENT_TEXT + '\'' +
                    ", CREATOR='" + CREATOR + '\'' +
                    ", CREATE_DATE='" + CREATE_DATE + '\'' +
                    ", TYPE_NAME='" + TYPE_NAME + '\'' +
                    ", CLICK_TIMES=" + CLICK_TIMES +
                    ", ACCESSORIES=" + ACCESSORIES +
                    '}';
        }
    }

    public static class Accessory implements IGsonEntity,Attachment {
        public String AFFIX_NAME;
        public String AFFIX_SIZE;
        public String AFFIX_URL;
        public String FILE_TYPE;

        @Override
        public String toString() {
            return "Accessory{" +
                    "AFFIX_NAME='" + AFFIX_NAME + '\'' +
                    ", AFFIX_SIZE='" + AFFIX_SIZE + '\'' +
                    ", AFFIX_URL='" + AFFIX_URL + '\'' +
                    '}';
        }

        /**
         * Built once when the class loads. getLocalPath, exists and getDocRoot each create the
         * folder on every call.
         */
        private final static String DOC_ROOT = FileUtils2.getRootDir().getPath() + File.separator + "hbzydc";

        @Override
        public String getName() {
            return AFFIX_NAME;
        }

        /**
         * AFFIX_SIZE is read as a decimal number and cut toward zero, e.g. "1536.9" gives 1536.
         */
        @Override
        public long getSize() {
            return (long)Double.parseDouble(""+AFFIX_SIZE);
        }

        @Override
        public String getUrl() {
            return AFFIX_URL;
        }

        public String getType() {
            return FILE_TYPE;
        }

        @Override
        public boolean isLargeFile() {
            // The threshold is 2 * 1024 * 1024 = 2097152. "2097152" is not large, while "2097153"
            // is.
            return (int)Double.parseDouble(""+AFFIX_SIZE) > 2 * 1024 * 1024;
        }

        @Override
        public String getLocalPath() {
            FileUtils2.createDir(DOC_ROOT);
            return DOC_ROOT + File.separator + localFileName();
        }

        /**
         * getName drops any directory part, e.g. "a/b/c.pdf" becomes "c.pdf", so the file sits
         * directly in DOC_ROOT. "." and ".." become "_" and "__" so the name never points at the
         * folder or its parent.
         */
        private String localFileName() {
            String name = new File(String.valueOf(AFFIX_NAME)).getName();
            if (".".equals(name) || "..".equals(name)) {
                return name.replace('.', '_');
            }
            return name;
        }

        @Override
        public void delete() {
            FileUtils2.deleteFile(getLocalPath());
        }

        /**
         * Creates DOC_ROOT as well. A directory with the same name does not count as the file.
         */
        @Override
        public boolean exists() {
            FileUtils2.createDir(DOC_ROOT);
            File localFile = new File(getLocalPath());
            return localFile.isFile() && localFile.exists();
        }

        @Override
        public String getDocRoot() {
            FileUtils2.createDir(DOC_ROOT);
            return DOC_ROOT;
        }
    }
}
