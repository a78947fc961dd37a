/*
 * Data types for the feature manual: Gson-mapped replies for the manual query and the read-status
 * update, plus the local image paths that are checked before anything is shown.
 */
package com.zaltavio.hbzy.manual;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.io.File;
import java.util.List;

public interface ManualData {

    class QueryResult implements IGsonEntity {

        public String zip;
        public String md5;
        public String msg;
        public boolean result;
        public long version;
        /**
         * Read flag from the server; only the value 1 means the user has already read this manual.
         */
        public int readable;
        /**
         * Image file names inside the unpacked zip; ManualDataStore prefixes them with its images
         * directory.
         */
        public List<String> sorts;
        public String types;

        public static QueryResult parseJson(String json) {
            return GsonUtils.fromJson(json, QueryResult.class);
        }

        public String getZipDownloadUrl() {
            return zip;
        }

        public String getErrorMessage() {
            return msg;
        }

        public boolean isSuccessful() {
            return result;
        }

        public boolean userHasRead() {
            return readable == 1;
        }

        public long getVersion() {
            return version;
        }

        public List<String> getImages() {
            return sorts;
        }

        public String getZipMd5() {
            return md5;
        }

        public String getType() {
            return types;
        }

        /**
         * Example: result true with readable 0 gives true; readable 1, or result false, gives
         * false.
         */
        public boolean hasNewFeatures() {
            return isSuccessful() && !userHasRead();
        }

        @Override
        public String toString() {
            return "QueryResult{" +
                    "zip url='" + zip + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", msg='" + msg + '\'' +
                    ", result=" + result +
                    ", version=" + version +
                    ", readable=" + readable +
                    ", sorts=" + sorts +
                    '}';
        }
    }

    class UpdateReadStatusResult implements IGsonEntity {

        public boolean result;

        public static UpdateReadStatusResult parseJson(String json) {
            return GsonUtils.fromJson(json, UpdateReadStatusResult.class);
        }

        public boolean isSuccessful() {
            return result;
        }
    }

    /**
     * Absolute paths of the manual images; the no-argument constructor leaves paths null, so that
     * instance is never ready.
     */
    class ManualImages {

        private List<String> paths;

        public ManualImages() {}

        public ManualImages(List<String> paths) {
            this.paths = paths;
        }

        public List<String> getPaths() {
            return paths;
        }

        /**
         * Ready needs at least one path, with every path naming an existing regular file, so a
         * single missing file blocks the whole set.
         */
        public boolean isReady() {
            return paths != null && paths.size() > 0 && allFilesExist(paths);
        }

        private boolean allFilesExist(List<String> paths) {
            for (String path : paths) {
                if (!new File(path).isFile())
                    return false;
            }
            return true;
        }
    }
}
