/*
 * Models the pre-instruction response as read from JSON: a result flag plus a DataBean of
 * per-employee settings such as a TCP endpoint, an HTTP prefix, logging options and switches for
 * clearing data and caches. PreInstructionRepository builds it through GsonUtils.fromJson from the
 * cached response body, and callers read the settings through the getters. Both classes implement
 * IGsonEntity and only hold values.
 */
package com.ixmelor.android.prestruction;

import com.ixmelor.android.IGsonEntity;

public class PreInstructionBean implements IGsonEntity{

    /**
     * False when absent from the JSON, since a primitive boolean defaults to false.
     */
    private boolean result;
    /**
     * Null when the JSON has no data object; getPreInstructionData in the repository then returns
     * null too.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Static, so it can be created without an enclosing PreInstructionBean instance.
     */
    public static class DataBean implements IGsonEntity{

        /**
         * Zero when absent from the JSON.
         */
        private int id;
        private String empCode;
        /**
         * Address and port of a TCP endpoint, both held as text, so a caller needing a numeric
         * port must parse it.
         */
        private String tcpAddress;
        private String tcpPort;
        private String http_url_prefix;
        /**
         * These switches are strings rather than booleans, so callers decide which text values
         * mean enabled.
         */
        private String forceToUseServicePrefix;
        private String logEnable;
        private String deleteAddressBookData;
        private String deleteMailData;
        private String clearDocumentFileCache;
        private String clearTerminalFileCache;
        private String clearMailFileCache;
        private String showLogButton;
        private String uploadLogAddress;
        private String docImgPreAffix;
        /**
         * Typed as Object, so its runtime class depends on the JSON value: with Gson an object
         * usually arrives as a map, an array as a list and a number as a Double.
         */
        private Object search;

        public String getUploadLogAddress() {
            return uploadLogAddress;
        }

        public void setUploadLogAddress(String uploadLogAddress) {
            this.uploadLogAddress = uploadLogAddress;
        }

        public String getLogEnable() {
            return logEnable;
        }

        public void setLogEnable(String logEnable) {
            this.logEnable = logEnable;
        }

        public String getClearMailFileCache() {
            return clearMailFileCache;
        }

        public void setClearMailFileCache(String clearMailFileCache) {
            this.clearMailFileCache = clearMailFileCache;
        }

        public String getHttp_url_prefix() {
            return http_url_prefix;
        }

        public void setHttp_url_prefix(String http_url_prefix) {
            this.http_url_prefix = http_url_prefix;
        }

        public String getClearTerminalFileCache() {
            return clearTerminalFileCache;
        }

        public void setClearTerminalFileCache(String clearTerminalFileCache) {
            this.clearTerminalFileCache = clearTerminalFileCache;
        }

        public String getDeleteMailData() {
            return deleteMailData;
        }

        public void setDeleteMailData(String deleteMailData) {
            this.deleteMailData = deleteMailData;
        }

        public String getTcpPort() {
            return tcpPort;
        }

        public void setTcpPort(String tcpPort) {
            this.tcpPort = tcpPort;
        }

        public String getForceToUseServicePrefix() {
            return forceToUseServicePrefix;
        }

        public void setForceToUseServicePrefix(String forceToUseServicePrefix) {
            this.forceToUseServicePrefix = forceToUseServicePrefix;
        }

        public String getEmpCode() {
            return empCode;
        }

        public void setEmpCode(String empCode) {
            this.empCode = empCode;
        }

        public String getClearDocumentFileCache() {
            return clearDocumentFileCache;
        }

        public void setClearDocumentFileCache(String clearDocumentFileCache) {
            this.clearDocumentFileCache = clearDocumentFileCache;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDocImgPreAffix() {
            return docImgPreAffix;
        }

        public void setDocImgPreAffix(String docImgPreAffix) {
            this.docImgPreAffix = docImgPreAffix;
        }

        public Object getSearch() {
            return search;
        }

        public void setSearch(Object search) {
            this.search = search;
        }

        public String getShowLogButton() {
            return showLogButton;
        }

        public void setShowLogButton(String showLogButton) {
            this.showLogButton = showLogButton;
        }

        public String getTcpAddress() {
            return tcpAddress;
        }

        public void setTcpAddress(String tcpAddress) {
            this.tcpAddress = tcpAddress;
        }

        public String getDeleteAddressBookData() {
            return deleteAddressBookData;
        }

        public void setDeleteAddressBookData(String deleteAddressBookData) {
            this.deleteAddressBookData = deleteAddressBookData;
        }
    }
}
