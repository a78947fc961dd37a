/*
 * Builds and caches the server URLs for each kind of local data. getInstance creates one shared
 * registry from the app's scheme, host, port and service path. resolve reads the flags of a
 * LocalDataMeta, picks a path pattern and wraps the endpoints in a UrlSet. User-scoped sets are
 * cached per logged-in uid and data code, common sets in one shared map, and document or channel
 * sets are rebuilt on every call. Callers then ask the UrlSet to append ids, pages or names to
 * those endpoints.
 */
package com.ixmelor.android.agents;

import android.content.Context;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AppConfig2;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MetaUrlRegistry {

    /**
     * Created lazily under the class lock in getInstance; once set, the context given to later
     * calls has no effect.
     */
    private static MetaUrlRegistry instance = null;

    /**
     * Scheme, host and port only, without the service path.
     */
    public String baseUrl;
    /**
     * The same address plus the service path; buildPath puts it in front of the paths resolve
     * builds.
     */
    public String rootPath;

    /**
     * Maps a data code to its URL set for data not tied to a user; getMetaCache creates it on
     * first use.
     */
    private Map<String, UrlSet> metaCache;

    /**
     * Maps a uid to that user's own data-code map, so after a different login the sets built for
     * the previous user are not returned.
     */
    private Map<String, Map<String, UrlSet>> userMetaCache;
    private UserSession session;

    /**
     * Guards only the lazy creation of metaCache, as userLock does for userMetaCache; lookups and
     * inserts inside each map lock the map itself.
     */
    private Object cacheLock = new Object();
    private Object userLock = new Object();

    private MetaUrlRegistry(Context context, String baseUrl, String rootPath) {
        this.baseUrl = baseUrl;
        this.rootPath = rootPath;
        // The session supplies the uid that resolve checks for login and puts into user-scoped
        // paths and cache keys.
        this.session = RememberedUserAgent.getInstance(context);
    }
    /**
     * Evaluated once when the class loads, from AppConfig's server URL; every UrlSet returns it
     * for version info and update requests.
     */
    public final static String updateVersionUrl = AppConfig.getServerUrl() + "contacts/updateVersionId.action";

    /**
     * Joins rootPath and subPath with one slash after StringUtils.trimPrefix removes a leading
     * slash from subPath; e.g. rootPath R and "/commons/x/" give "R/commons/x/". A trailing slash
     * in subPath is kept, and resolve relies on it when appending endpoint names.
     */
    final String buildPath(String subPath) {
        StringBuilder builder = new StringBuilder(rootPath).append("/");
        subPath = StringUtils.trimPrefix(subPath, "/");
        builder.append(subPath);
        return builder.toString();
    }

    /**
     * The map is created inside cacheLock but returned outside it, so callers synchronize on the
     * returned map for every read and write.
     */
    protected Map<String, UrlSet> getMetaCache() {
        synchronized (cacheLock) {
            if (metaCache == null) {
                metaCache = new HashMap<String, MetaUrlRegistry.UrlSet>(3);
            }
        }
        return metaCache;
    }

    /**
     * Returns the same map object for a uid on every call, creating the outer map and the per-user
     * map on demand; resolve locks on that object, so its identity must stay stable. A null uid
     * fails the assertion.
     */
    protected Map<String, UrlSet> getUserMetaCache(String uid) {
        Assert.notNull(uid);
        synchronized (userLock) {
            Map<String, UrlSet> _ufMetaCache = null;
            // First call for any user: create the outer map and register this uid's map in one
            // step.
            if (userMetaCache == null) {
                userMetaCache = new HashMap<String, Map<String, MetaUrlRegistry.UrlSet>>(1);
                _ufMetaCache = new HashMap<String, MetaUrlRegistry.UrlSet>(3);
                userMetaCache.put(uid, _ufMetaCache);
                return _ufMetaCache;
            }

            if (userMetaCache.containsKey(uid)) {
                return userMetaCache.get(uid);
            } else {
                _ufMetaCache = new HashMap<String, MetaUrlRegistry.UrlSet>(3);
                userMetaCache.put(uid, _ufMetaCache);
                return _ufMetaCache;
            }

        }
    }

    /**
     * Tests the branches in this order: user-owned or append-user-id, client app, app code or
     * ccode, document or channel info, third-party app, then everything else. Each caching branch
     * checks and fills its map under that map's lock, so two threads resolving the same code build
     * one set. The key is only the data code, so a stored set comes back unchanged on later calls,
     * including any version baked into its query strings.
     */
    public UrlSet resolve(LocalDataMeta meta) {
        Assert.notNull(meta);
        String root = rootPath;
        UrlSet urlSet = null;

        if (meta.isUserOwner() || meta.isAppendUserId()) {
            // Requires a logged-in session; the uid goes into both the cache key and the path.
            Assert.isTrue(session.isLoggedIn());
            String uid = session.getUser().getUid();
            Map<String, UrlSet> _ufMetaCache = getUserMetaCache(uid);
            synchronized (_ufMetaCache) {
                if (_ufMetaCache.containsKey(meta.getDataCode())) {
                    return _ufMetaCache.get(meta.getDataCode());
                } else {
                    // E.g. uid u1 and data code Notes give root "R/users/u1/notes/" and metadata
                    // URL "R/users/u1/notes/metadata".
                    root = buildPath("users/" + uid + "/" + meta.getDataCode().toLowerCase() + "/");
                    String metadataUrl = new StringBuilder(root).append("metadata").toString();
                    String versionUrl = new StringBuilder(root).append("version").toString();
                    String searchUrl = new StringBuilder(root).append("search").toString();
                    String postUrl = new StringBuilder(root).append("post").toString();
                    String existUrl = new StringBuilder(root).append("exist").toString();
                    String rangeUrl = new StringBuilder(root).append("range").toString();
                    String attmUrl = new StringBuilder(root).append("attms").toString();// 附件
                    String idUrl = new StringBuilder(root).append("id").toString();
                    String vmetaUrl = new StringBuilder(root).append("vmeta").toString();
                    String vrangeUrl = new StringBuilder(root).append("vrange").toString();

                    root = buildPath("commons//" + meta.getDataCode().toLowerCase() + "/");
                    // Arguments bind by position: metadata becomes baseUrl, version
                    // latestVersionUrl, vmeta itemUrl, vrange versionUrl, id recordUrl and exist
                    // idUrl, while search, post, range and attms go to the fields of the same
                    // name.
                    urlSet = new UrlSet(metadataUrl, versionUrl, vmetaUrl, vrangeUrl, idUrl, searchUrl, postUrl, rangeUrl, existUrl, attmUrl);
                    _ufMetaCache.put(meta.getDataCode(), urlSet);
                    return urlSet;
                }
            }
        } else if (meta.isAppendClientApp()) {
            Assert.isTrue(session.isLoggedIn());
            String uid = session.getUser().getUid();
            Map<String, UrlSet> _ufMetaCache = getUserMetaCache(uid);
            synchronized (_ufMetaCache) {
                if (_ufMetaCache.containsKey(meta.getDataCode())) {
                    return _ufMetaCache.get(meta.getDataCode());
                } else {
                    // Here the uid is only in the cache key, not in the path; e.g. code Apps and
                    // version 3 give "R/users/apps/vmeta?version=3".
                    root = buildPath("users/" + meta.getDataCode().toLowerCase() + "/");
                    String allUrl = new StringBuilder(root).append("all").toString();
                    String vmetaUrl = new StringBuilder(root).append("vmeta?version=").append(meta.getVersion()).toString();
                    String vupdateUrl = new StringBuilder(root).append("vupdate?version=").append(meta.getVersion()).toString();
                    urlSet = new UrlSet(root, allUrl, vmetaUrl, vupdateUrl);
                    _ufMetaCache.put(meta.getDataCode(), urlSet);
                    return urlSet;
                }
            }
        } else if (meta.isAppendAppCode() || meta.isAppendCcode()) {
            Assert.isTrue(session.isLoggedIn());
            String uid = session.getUser().getUid();
            Map<String, UrlSet> _ufMetaCache = getUserMetaCache(uid);
            synchronized (_ufMetaCache) {
                if (_ufMetaCache.containsKey(meta.getDataCode())) {
                    return _ufMetaCache.get(meta.getDataCode());
                } else {
                    // Each code is written followed by a comma and the buffer goes into the path
                    // as one segment; an empty array makes the substring call throw because its
                    // end index becomes negative.
                    String[] codes = meta.getChannelsAppCode();
                    StringBuffer buff = new StringBuffer();
                    for (String c : codes) {
                        buff.append(c).append(",");
                    }
                    buff.substring(0, buff.length() - 2);

                    root = buildPath("commons/" + buff + "/" + meta.getDataCode().toLowerCase() + "/");
                    String allUrl = new StringBuilder(root).append("all").toString();
                    String vmetaUrl = new StringBuilder(root).append("vmeta?version=").append(meta.getVersion()).toString();
                    String vupdateUrl = new StringBuilder(root).append("vupdate?version=").append(meta.getVersion()).toString();
                    urlSet = new UrlSet(root, allUrl, vmetaUrl, vupdateUrl);
                    _ufMetaCache.put(meta.getDataCode(), urlSet);
                    return urlSet;
                }
            }
        } else if (meta.isDocument() || meta.isChannelInfo()) {
            // This branch neither asserts login nor caches, so each call reflects the current date
            // time, query type and version; it still reads the session's user.
            String ccode = meta.getDocsCcode();
            // Channel info always queries from time 0; documents use the meta's date time.
            long dt = meta.isDocument() ? meta.getDateTime() : 0;
            String type = meta.getQueryType();

            String appCode = "ecm";
            String uId = session.getUser().getUid();
            root = buildPath("users/" + ccode + "/" + appCode + "/");

            String dataUrl = "";
            if (meta.isDocument()) {
                // E.g. ccode C1, time 42 and type T give
                // "R/users/C1/ecm/tupdate?queryDateTime=42&queryType=T".
                dataUrl = new StringBuilder(root).append("tupdate?queryDateTime=").append(dt).append("&queryType=").append(type).toString();
            } else if (meta.isChannelInfo()) {
                dataUrl = new StringBuilder(root).append("datainfo?queryDateTime=").append(dt).toString();
            }
            String vmetaUrl = new StringBuilder(root).append("vmeta?version=").append(meta.getVersion()).toString();
            String vupdateUrl = new StringBuilder(root).append("vupdate?version=").append(meta.getVersion()).toString();
            urlSet = new UrlSet(root, dataUrl, vmetaUrl, vupdateUrl);
            return urlSet;
        } else if (meta.isThirdApp()) {
            Assert.isTrue(session.isLoggedIn());
            String uid = session.getUser().getUid();
            Map<String, UrlSet> _ufMetaCache = getUserMetaCache(uid);
            synchronized (_ufMetaCache) {
                if (_ufMetaCache.containsKey(meta.getDataCode())) {
                    return _ufMetaCache.get(meta.getDataCode());
                } else {
                    root = buildPath("users/" + meta.getDataCode().toLowerCase() + "/");
                    String allUrl = new StringBuilder(root).append("thirdapps").toString();
                    // Third-party sets carry no version URLs, so vmeta and vupdate stay null.
                    urlSet = new UrlSet(root, allUrl, null, null);
                    _ufMetaCache.put(meta.getDataCode(), urlSet);
                    return urlSet;
                }
            }
        } else {
            // Data not tied to a user shares this one map across all users.
            Map<String, UrlSet> _ufMetaCache = getMetaCache();
            synchronized (_ufMetaCache) {
                if (_ufMetaCache.containsKey(meta.getDataCode())) {
                    return _ufMetaCache.get(meta.getDataCode());
                } else {
                    if (meta.isNewContact()) {
                        _ufMetaCache = getMetaCache();
                        String commonCode = "";
                        // The check is case-sensitive and runs on the original code, while the
                        // paths use the lower-cased code.
                        if (meta.getDataCode().contains("base")) {
                            commonCode = "commons/";
                            root = buildPath(commonCode + meta.getDataCode().toLowerCase() + "/");
                            // Contact endpoints start from AppConfig's server URL rather than
                            // rootPath.
                            String baseUrl = AppConfig.getServerUrl() + "contacts/" + meta.getDataCode().toLowerCase().toString() + ".action";
                            String searchUrl = AppConfig.getServerUrl() + "contacts/updateContacts.action?tableType=" + meta.getDataCode().toLowerCase();
                            String vmeta = new StringBuilder(root).append("vmeta").toString();
                            String versionUrl = new StringBuilder(root).append("metadata").toString();
                            // Bound by position: the .action URL goes to contactsUrl, the vmeta
                            // path to itemUrl, the update search URL to versionUrl and the
                            // metadata path to baseUrl.
                            urlSet = new UrlSet(baseUrl, vmeta, searchUrl, versionUrl, null);
                            _ufMetaCache.put(meta.getDataCode(), urlSet);
                            return urlSet;
                        }
                        // New-contact codes without "base" get null and nothing is cached, so each
                        // such call returns null again.
                        return null;
                    } else {
                        // The same ten endpoints as the user-owned branch, under "commons/"
                        // instead of a user directory.
                        root = buildPath("commons/" + meta.getDataCode().toLowerCase() + "/");
                        String metadataUrl = new StringBuilder(root).append("metadata").toString();
                        String versionUrl = new StringBuilder(root).append("version").toString();
                        String searchUrl = new StringBuilder(root).append("search").toString();
                        String postUrl = new StringBuilder(root).append("post").toString();
                        String existUrl = new StringBuilder(root).append("exist").toString();
                        String rangeUrl = new StringBuilder(root).append("range").toString();
                        String attachmentUrl = new StringBuilder(root).append("attms").toString();
                        String idUrl = new StringBuilder(root).append("id").toString();
                        String vmetaUrl = new StringBuilder(root).append("vmeta").toString();
                        String vrangeUrl = new StringBuilder(root).append("vrange").toString();
                        urlSet = new UrlSet(metadataUrl, versionUrl, vmetaUrl, vrangeUrl, idUrl, searchUrl, postUrl, rangeUrl, existUrl, attachmentUrl);
                        _ufMetaCache.put(meta.getDataCode(), urlSet);
                        return urlSet;
                    }
                }
            }
        }
    }

    /**
     * Only the first call's context and settings shape the instance; a null context fails the
     * assertion even when the instance already exists.
     */
    public static MetaUrlRegistry getInstance(Context context) {
        Assert.notNull(context);
        synchronized (MetaUrlRegistry.class) {
            if (instance == null) {
                AppConfig2 settings = AppConfig2.getInstance(context);
                // 不带应用路径的服务地址
                String baseUrl = StringUtils.buildUrl(settings.scheme, settings.host, settings.port, null);
                // Adds the service path to the same scheme, host and port.
                String rootPath = StringUtils.buildUrl(settings.scheme, settings.host, settings.port, settings.servicePath);
                instance = new MetaUrlRegistry(context, baseUrl, rootPath);
            }
        }
        return instance;
    }

    /**
     * 资源URL类
     */
    public static class UrlSet {

        /**
         * Each resolve branch fills a different subset of fields through one of three
         * constructors. Builders read fields that only some constructors set, and new
         * StringBuilder given a null String throws NullPointerException, so e.g. buildRangeUrl
         * works only on sets made by this constructor.
         */
        protected UrlSet(String baseUrl, String latestVersionUrl, String itemUrl, String versionUrl, String recordUrl, String searchUrl, String postUrl, String rangeUrl, String idUrl, String attachmentUrl) {
            this.baseUrl = baseUrl;
            this.latestVersionUrl = latestVersionUrl;
            this.itemUrl = itemUrl;
            this.versionUrl = versionUrl;
            this.recordUrl = recordUrl;
            this.searchUrl = searchUrl;
            this.postUrl = postUrl;
            this.rangeUrl = rangeUrl;
            this.idUrl = idUrl;
            this.attachmentUrl = attachmentUrl;
        }

        private String baseUrl; // 元数据
        private String vmetaUrl;// 版本号
        private String vupdateUrl;// 版本更新
        private String contactsUrl;// 通讯录

        private String latestVersionUrl; // 最新版本
        private String versionUrl;
        private String searchUrl; // 查询一个或多个记录
        private String recordUrl; // 查询单个记录
        private String itemUrl; // 查询单个详细信息
        private String postUrl; // 创建/编辑单个记录
        private String rangeUrl; // 查询范围内的记录
        private String attachmentUrl; // 附件
        private String idUrl;

        private String allUrl;
        private String appRoot;

        public String getBaseUrl() {
            return baseUrl;
        }

        /**
         * Contact sets: only contactsUrl, itemUrl, versionUrl and baseUrl are set here.
         */
        protected UrlSet(String contactsUrl, String itemUrl, String versionUrl, String baseUrl, String vupdateUrl) {
            this.contactsUrl = contactsUrl;
            this.itemUrl = itemUrl;
            this.versionUrl = versionUrl;
            this.baseUrl = baseUrl;
        }

        /**
         * Appends "/" and the id to recordUrl, which resolve fills with the "id" endpoint; e.g.
         * "abc" gives ".../id/abc".
         */
        public String buildRecordUrl(String recordDataId) {
            StringBuilder builder = new StringBuilder(recordUrl).append("/").append(recordDataId);
            return builder.toString();
        }

        /**
         * Adds the category with "&", which fits the contact set whose versionUrl already has a
         * query, e.g. ".../updateContacts.action?tableType=basex&versionId=7".
         */
        public String buildVersionUrl(int categoryId, int pageNo, int pageSize) {
            StringBuilder builder = new StringBuilder(versionUrl).append("&versionId=").append(categoryId);
            return builder.toString();
        }

        public String buildItemUrl(int contentId) {
            StringBuilder builder = new StringBuilder(itemUrl).append("/").append(contentId);
            return builder.toString();
        }

        /**
         * E.g. page 2 of size 20 gives "<rangeUrl>/2/20".
         */
        public String buildRangeUrl(int pageNo, int pageSize) {
            StringBuilder builder = new StringBuilder(rangeUrl).append("/").append(pageNo).append("/").append(pageSize);
            return builder.toString();
        }

        /**
         * In sets from resolve, idUrl holds the "exist" endpoint, so id 9 gives ".../exist/9".
         */
        public String buildIdUrl(String id) {
            StringBuilder builder = new StringBuilder(idUrl).append("/").append(id);
            return builder.toString();
        }

        /**
         * The version comes before the name: version v2 and name a.png give ".../attms/v2/a.png".
         */
        public String buildNamedUrl(String name, String versionId) {
            StringBuilder builder = new StringBuilder(attachmentUrl).append("/").append(versionId).append("/").append(name);
            return builder.toString();
        }

        /**
         * Public constructor for app-scoped sets; the record, range and attachment builders throw
         * on these because those fields stay null.
         */
        public UrlSet(String appRoot, String allUrl, String vmetaUrl, String vupdateUrl) {
            super();
            this.allUrl = allUrl;
            this.appRoot = appRoot;
            this.vmetaUrl = vmetaUrl;
            this.vupdateUrl = vupdateUrl;
        }

        public String getAllUrl() {
            return allUrl;
        }

        /**
         * Both methods return the shared updateVersionUrl whatever contentId is given.
         */
        public String getVersionInfoUrl(int contentId) {
            return updateVersionUrl;
        }
        public String getUpdateUrl(int contentId){
        	return updateVersionUrl;
        }

        public String buildAppMenuUrl(String appCode) {
            // appRoot from resolve ends in "/", so code x gives "<appRoot>x/appmenu".
            return new StringBuilder(appRoot).append(appCode).append("/appmenu").toString();
        }

    }

}
