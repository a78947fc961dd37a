/*
 * Carries one status report from a background data task: an int result code plus the fields that
 * code gives meaning to. Each set method fills the fields for one status, sets resultCode, and
 * returns this so calls can be chained. A code is a kind bit (64 data sync, 256 attachment
 * download, 4096 existence check, 16384 and 65536 metadata, 262144 sync by id) plus a small step
 * number, so the is...TaskResult tests mask one bit. The same fields are reused by different
 * statuses, so a reader must check getResultCode before trusting a getter, as toJSONObject does
 * when it serializes.
 */
package com.ixmelor.android.daemon;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.util.LogUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDaemonTaskResult implements Serializable, Cloneable{

    /**
     * 数据请求同步数据任务的结果初始化获取数据
     */
    public static final int TASK_DATA_SYNC = 1 << 6;
    /**
     * 数据初始同步中状态。
     */
    public static final int DataInitiateSynchronizing = TASK_DATA_SYNC + 2;//66
    /**
     * 数据初始同步完成状态，并返回同步获取的数据结果。
     */
    public static final int DataInitiateSynchronized = TASK_DATA_SYNC + 3;//67
    /**
     * 准备数据初始同步。
     */
    public static final int DataInitiateStart = TASK_DATA_SYNC + 11;
    /**
     * 数据增量同步中状态。
     */
    public static final int DataIncrementalSynchronizing = TASK_DATA_SYNC + 5;//69
    /**
     * 数据增量同步完成状态。
     */
    public static final int DataIncrementalSynchronized = TASK_DATA_SYNC + 4;//68
    /**
     * 数据全部同步完成状态，并返回替换更新标志
     */
    public static final int CompleteSynchronization = TASK_DATA_SYNC + 7;//71
    /**
     * 数据同步取消状态
     */
    public static final int CancelSynchronization = TASK_DATA_SYNC + 8;//72
    /**
     * 数据同步错误
     */
    public static final int ErrorSynchronization = TASK_DATA_SYNC + 6;//70
    /**
     * 数据同步已完成，无新数据
     */
    public static final int DataSyncNoTask = TASK_DATA_SYNC +9;

    /**
     * 同步指定ID数据
     */
    public static final int TASK_DATA_SYNCWITHID = (1 << 18);
    /**
     * 完成同步指定ID数据
     */
    public static final int CompleteSynchronizationWithId = (1 << 18) + 3;
    /**
     * 数据同步错误
     */
    public static final int ErrorSynchronizationWithId = (1 << 18) + 2;
    /**
     * 数据同步中
     */
    public static final int DataSyncTasking = (1 << 6) + 1;//65
    /**
     * 同步指定ID数据
     */
    public static final int DataSyncWithIdTasking = (1 << 18) + 1;

    /**
     * 数据请求下载资源任务的结果
     */
    public static final int TASK_ATTS_DOWN = 1 << 8;
    /**
     * 附件下载中状态。
     */
    public static final int AttachmentTasking = TASK_ATTS_DOWN + 1;
    /**
     * 下载资料内容开始状态。
     */
    public static final int AttachmentDownloading = TASK_ATTS_DOWN + 2;
    /**
     * 当前下载资料内容进度状态。当前已下载内容的长度在length中提供。
     */
    public static final int AttachmentDownloaded = TASK_ATTS_DOWN + 3;
    /**
     * 完成下载资料内容的状态。完成下载的内容的长度在length中提供。
     */
    public static final int CompleteAttachmentDownload = TASK_ATTS_DOWN + 7;
    /**
     * 取消下载资料内容的状态。停止下载的内容的长度在length中提供。
     */
    public static final int CancelAttachmentDownload = TASK_ATTS_DOWN + 8;
    /**
     * 错误下载资料内容的状态。
     */
    public static final int ErrorAttachmentDownload = TASK_ATTS_DOWN + 6;
    /**
     * 附件下载已完成，无新任务
     */
    public static final int AttachmentNoTask = TASK_ATTS_DOWN + 9;

    /**
     * 请求最后的版本信息.
     */
    public static final int TASK_META_LAST = 1 << 14;
    /**
     * 请求元数据完成并返回数据.
     */
    public static final int LastMetaDataReturned = TASK_META_LAST + 3;
    /**
     * 请求元数据错误.
     */
    public static final int ErrorLastMetaData = TASK_META_LAST + 6;

    /**
     * 请求版本信息
     */
    public static final int TASK_META_VERSION = 1 << 16;
    /**
     * 请求元数据完成并返回数据.
     */
    public static final int VersionMetaDataReturned = TASK_META_VERSION + 3;
    /**
     * 请求元数据错误.
     */
    public static final int ErrorVersionMetaData = TASK_META_VERSION + 6;

    /**
     * 请求获取数据项
     */
    public static final int TASK_DATA_IDGET = 1 << 10;
    /**
     * 请求判断数据项是否存在
     */
    public static final int TASK_DATA_EXISTED = 1 << 12;
    /**
     * 指定的数据已存在.
     */
    public static final int DataItemExistedReturned = TASK_DATA_EXISTED + 3;
    /**
     * 请求指定数据错误.
     */
    public static final int ErrorDataItemExisted = TASK_DATA_EXISTED + 6;

    /**
     * A fixed stream id stops Serializable from deriving one from the class shape, so compatible
     * field changes do not break reading earlier streams.
     */
    private static final long serialVersionUID = 4061911959548219182L;
    /**
     * Starts at 0, which carries no kind bit, so every is...TaskResult test returns false until a
     * setter runs.
     */
    protected int resultCode; // 任务结果代码
    /**
     * Holds the construction time unless one of the initiate or incremental
     * Synchronized/Synchronizing setters replaces it; setDataInitiateStart leaves it untouched.
     */
    protected Date baseUpdateTime = new Date();
    /**
     * Local data version in sync and version-meta results, but a 1/0 existence flag after
     * setDataItemExisted.
     */
    protected int baseVersion;
    /**
     * Record count in sync results, completed count after a cancel, server count in meta results
     * and updated count after a sync by id.
     */
    protected int baseCount;
    protected int pageSize;
    /**
     * Start offset of the page; the synchronizing setters pass their after argument into it.
     */
    protected int from;
    /**
     * Target version in incremental results and the server's last version in metadata results.
     */
    protected int updateVersion;
    protected String attachmentName;
    /**
     * Set only by the error setters; toJSONObject reads its message for the two error codes it
     * serializes.
     */
    protected Throwable e;
    protected String dataIdentity;
    /**
     * Total attachment size, written only by setAttachmentDownloadProgress.
     */
    protected long countLength;
    /**
     * Bytes done so far, written by the progress, complete and cancel download setters.
     */
    protected long finishedLength;
    protected LocalDataMeta metaDataMeta;

    /**
     * Leaves metaDataMeta null until setDataSyncTasking supplies one; toJSONObject needs it set
     * because it calls getDataCode on it.
     */
    DataDaemonTaskResult() {
        super();
    }


    public DataDaemonTaskResult(LocalDataMeta meta) {

        this.metaDataMeta = meta;
    }

    /**
     * Marks ErrorSynchronization (70) whatever task failed, so isDataSyncTaskResult returns true,
     * since 70 & 64 is 64.
     */
    public DataDaemonTaskResult setE(Throwable e) {
        this.e = e;
        this.resultCode = ErrorSynchronization;
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Throwable getErrorThrowable() {
        return e;
    }

    /**
     * 初始化同步请求的本地数据版本
     */
    public int getInitiatedVersion() {
        return baseVersion;
    }

    /**
     * 初始化同步请求的数量
     */
    public int getInitiatedCount() {
        return baseCount;
    }

    /**
     * Reads baseCount like several other getters; the getter names only tell which status the
     * caller expects.
     */
    public int getCompleteCount() {
        return baseCount;
    }

    /**
     * 初始化同步请求的分页大小
     */
    public int getInitiatedPageSize() {
        return pageSize;
    }

    /**
     * 初始化同步请求的数据起始
     */
    public int getInitiatedFrom() {
        return from;
    }

    /**
     * 初始化同步请求的时间
     */
    public Date getInitiatedUpdateTime() {
        return baseUpdateTime;
    }

    /**
     * 增量同步请求的本地数据版本
     */
    public int getIncrementalLocalVersion() {
        return baseVersion;
    }

    /**
     * 增量同步请求的更新数据版本
     */
    public int getIncrementalUpdateVersion() {
        return updateVersion;
    }

    /**
     * 增量同步请求的数据起始
     */
    public int getIncrementalUpdateFrom() {
        return from;
    }

    /**
     * 增量同步请求的数据数量
     */
    public int getIncrementalUpdateCount() {
        return baseCount;
    }

    /**
     * 增量同步请求的分页大小
     */
    public int getIncrementalPageSize() {
        return pageSize;
    }

    /**
     * 增量同步请求的时间
     */
    public Date IncrementalUpdateTime() {
        // Same baseUpdateTime as getInitiatedUpdateTime; only the name differs.
        return baseUpdateTime;
    }

    /**
     * 增量同步请求的分页大小
     */
    public int IncrementalUpdatePageSize() {
        // Same pageSize as getIncrementalPageSize.
        return pageSize;
    }

    /**
     * 完全同步请求的数据版本
     */
    public int getSynchronizationVersion() {
        return baseVersion;
    }

    /**
     * 完全同步请求的数据数量
     */
    public int getSynchronizationCount() {
        return baseCount;
    }

    /**
     * 获取元数据
     */
    public LocalDataMeta getMetaData() {
        return metaDataMeta;
    }

    /**
     * 判断是否是下载附件任务的结果
     */
    public boolean isAttachDownloadTaskResult() {
        // AttachmentDownloaded is 256 + 3 = 259, and 259 & 256 = 256 gives true; DataSyncTasking
        // 65 & 256 = 0 gives false.
        return (resultCode & TASK_ATTS_DOWN) != 0;
    }

    /**
     * 判断是否是数据同步任务的结果
     */
    public boolean isDataSyncTaskResult() {
        // Every sync code from 65 to 75 is below 128, so bit 64 is its only kind bit: 67 & 64 = 64
        // is true, while 262147 & 64 = 0 is false.
        return (resultCode & TASK_DATA_SYNC) != 0;
    }

    /**
     * 判断是否是数据同步指定id的任务的结果
     */
    public boolean isDataSyncWithIdTaskResult() {
        // DataSyncWithIdTasking is 262145, and 262145 & 262144 is non-zero, so it counts as a
        // sync-by-id result.
        return (resultCode & TASK_DATA_SYNCWITHID) != 0;
    }

    /**
     * 获取下载附件文件名称
     */
    public String getAttachmentName() {
        return attachmentName;
    }

    /**
     * 获取同步指定id的数据id
     */
    public String getDataIdentity() {
        return dataIdentity;
    }

    /**
     * 获取下载附件文件进行到目前已经完成的大小。
     */
    public long getFinishedLength() {
        return finishedLength;
    }

    /**
     * 获取下载附件文件总共的大小。
     */
    public long getCountLength() {
        return countLength;
    }

    public DataDaemonTaskResult setCancelCompleteCount(int count) {
        // The count done before the cancel, read back by getCompleteCount and emitted as "count".
        this.baseCount = count;
        this.resultCode = CancelSynchronization;
        return this;
    }

    /**
     * 设置数据同步初始化请求
     */
    public DataDaemonTaskResult setDataInitiateSynchronized(int version,
                                                            int count, int pageSize, int from, Date updateTime) {
        // All five values are emitted by toJSONObject, with version and count under "version" and
        // "count".
        this.baseVersion = version;
        this.baseCount = count;
        this.pageSize = pageSize;
        this.from = from;
        this.baseUpdateTime = updateTime;
        this.resultCode = DataInitiateSynchronized;
        return this;
    }

    /**
     * Same fields as setDataInitiateSynchronized, with after stored as from; only the code differs
     * (66 instead of 67).
     */
    public DataDaemonTaskResult setDataInitiateSynchronizing(int version,
                                                             int count, int pageSize, int after, Date updateTime) {
        this.baseVersion = version;
        this.baseCount = count;
        this.pageSize = pageSize;
        this.from = after;
        this.baseUpdateTime = updateTime;
        this.resultCode = DataInitiateSynchronizing;
        return this;
    }

    public DataDaemonTaskResult setDataInitiateStart(int version, int count,
                                                     int pageSize, int after) {
        // Code 75 has no case in toJSONObject, so its JSON has only status and datacode, and these
        // fields are read back only through the getters.
        this.baseVersion = version;
        this.baseCount = count;
        this.pageSize = pageSize;
        this.from = after;
        this.resultCode = DataInitiateStart;
        return this;
    }

    /**
     * 设置数据同步增量请求
     */
    public DataDaemonTaskResult setDataIncrementalSynchronized(int version,
                                                               int updated, int count, int pageSize, int after, Date updateTime) {
        // version goes to baseVersion and is emitted as "oldversion", while updated goes to
        // updateVersion and is emitted as "version".
        this.baseVersion = version;
        this.updateVersion = updated;
        this.baseCount = count;
        this.pageSize = pageSize;
        this.from = after;
        this.baseUpdateTime = updateTime;
        this.resultCode = DataIncrementalSynchronized;
        return this;
    }

    public DataDaemonTaskResult setDataIncrementalSynchronizing(int version,
                                                                int updated, int count, int pageSize, int after, Date updateTime) {
        // Same field layout as setDataIncrementalSynchronized; only the code differs (69 instead
        // of 68).
        this.baseVersion = version;
        this.updateVersion = updated;
        this.baseCount = count;
        this.pageSize = pageSize;
        this.from = after;
        this.baseUpdateTime = updateTime;

        this.resultCode = DataIncrementalSynchronizing;
        return this;
    }

    public DataDaemonTaskResult setCompleteSynchronization(int version,
                                                           int count) {
        // toJSONObject emits only "count" for this code, so version is readable only through the
        // getters.
        this.baseVersion = version;
        this.baseCount = count;
        this.resultCode = CompleteSynchronization;
        return this;

    }

    public DataDaemonTaskResult setDataSyncTasking(LocalDataMeta meta) {
        // Replaces metaDataMeta, whose data code the JSON then reports; code 65 adds no other JSON
        // keys.
        this.metaDataMeta = meta;

        this.resultCode = DataSyncTasking;
        return this;
    }

    /**
     * 设置同步数据结果
     */
    public DataDaemonTaskResult setCompleteSynchronizationWithId(int updated,
                                                                 String itemId) {

        // The updated count shares baseCount, so getUpdateCount and getCompleteCount both return
        // it.
        this.baseCount = updated;
        this.resultCode = CompleteSynchronizationWithId;
        this.dataIdentity = itemId;
        return this;
    }

    public DataDaemonTaskResult setErrorSyncDataWithId(String itemId, Throwable e) {
        // Code 262146 has no case in toJSONObject, so the item id and error reach readers only
        // through the getters.
        this.e = e;
        this.dataIdentity = itemId;
        this.resultCode = ErrorSynchronizationWithId;
        return this;

    }

    public DataDaemonTaskResult setDataSyncWithIdTasking(String itemId) {
        // Code 262145 adds no JSON keys beyond status and datacode.
        this.dataIdentity = itemId;

        this.resultCode = DataSyncWithIdTasking;
        return this;
    }

    /**
     * 指定的附件开始下载
     */
    public DataDaemonTaskResult setAttachDownloadTasking(String itemId,
                                                         String attachName) {

        // AttachmentTasking (257) is emitted with dataid and attachment.
        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.resultCode = AttachmentTasking; // 任务中
        return this;
    }

    public DataDaemonTaskResult setStartDownloadAttachment(String itemId,
                                                           String attachName, long len) {

        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.resultCode = AttachmentDownloading; // 任务中数据
        return this;
    }

    public DataDaemonTaskResult setAttachmentDownloadProgress(String itemId,
                                                              String attachName, long contentLen, long downloadedLen) {

        // Progress example: contentLen 1000 and downloadedLen 250 give JSON count 1000 and length
        // 250.
        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.countLength = contentLen;
        this.finishedLength = downloadedLen;
        this.resultCode = AttachmentDownloaded; // 任务中数据
        return this;
    }

    public DataDaemonTaskResult setCompleteAttachmentDownload(String itemId,
                                                              String attachName, long len) {

        // For this code toJSONObject emits "count" from countLength, the total the last progress
        // call stored.
        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.finishedLength = len;
        this.resultCode = CompleteAttachmentDownload;
        return this;
    }

    public DataDaemonTaskResult setCancelAttachmentDownload(String itemId,
                                                            String attachName, long len) {

        // len goes into finishedLength, but the JSON for this code carries only dataid and
        // attachment.
        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.finishedLength = len;
        this.resultCode = CancelAttachmentDownload;
        return this;
    }

    public DataDaemonTaskResult setNoDataSyncTask() {
        // Code 73 keeps bit 64, so isDataSyncTaskResult returns true for it.
        this.resultCode = DataSyncNoTask;
        return this;
    }

    public DataDaemonTaskResult setNoAttachDownTask(String itemId, String attachName) {
        // Code 265 keeps bit 256, so isAttachDownloadTaskResult returns true for it.
        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.resultCode = AttachmentNoTask;
        return this;
    }

    public DataDaemonTaskResult setErrorAttachmentDownload(String itemId,
                                                           String attachName, Throwable e) {

        // Both the message and the stack trace of e are emitted, so e must be non-null.
        this.dataIdentity = itemId;
        this.attachmentName = attachName;
        this.e = e;
        this.resultCode = ErrorAttachmentDownload;
        return this;
    }

    /**
     * 数据项存在标志
     */
    public DataDaemonTaskResult setDataItemExisted(String itemId, boolean exists) {
        this.dataIdentity = itemId;
        // No boolean field exists, so the flag is stored in baseVersion as 1 or 0.
        this.baseVersion = exists ? 1 : 0;
        this.resultCode = DataItemExistedReturned;
        return this;
    }

    /**
     * 判断该数据是否已存在
     */
    public boolean isDataItemExisted() {
        // Meaningful only after setDataItemExisted, since other setters also write baseVersion; a
        // sync version of 1 would also read as existing.
        return this.baseVersion == 1;
    }

    public DataDaemonTaskResult setErrorDataItemExisted(String itemId, Throwable e) {
        // Emitted with only dataid besides status and datacode; the error itself is not
        // serialized.
        this.e = e;
        this.dataIdentity = itemId;
        this.resultCode = ErrorDataItemExisted;
        return this;
    }

    /**
     * 最后的版本、数量
     */
    public DataDaemonTaskResult setLastMetaDataReturned(int lastVersion,
                                                        int lastCount) {
        // The server's last version and count reuse updateVersion and baseCount, which
        // getServerLastVersion and getServerLastCount read back.
        this.updateVersion = lastVersion;
        this.baseCount = lastCount;
        this.resultCode = LastMetaDataReturned;
        return this;
    }

    public int getServerLastVersion() {
        return updateVersion;

    }

    public int getServerLastCount() {
        return baseCount;

    }

    public DataDaemonTaskResult setErrorLastMetaData(Throwable e) {

        // Code 16390 adds no JSON keys, so e is reached only through getErrorThrowable.
        this.e = e;
        this.resultCode = ErrorLastMetaData;
        return this;
    }

    public DataDaemonTaskResult setVersionMetaDataReturned(int local,
                                                           int lastVersion, int lastCount) {
        // The local version goes in baseVersion, the server's in updateVersion and its count in
        // baseCount, the same slots as in incremental results.
        this.baseVersion = local;
        this.updateVersion = lastVersion;
        this.baseCount = lastCount;
        this.resultCode = VersionMetaDataReturned;
        return this;
    }

    public DataDaemonTaskResult setErrorVersionMetaData(int local, Throwable e) {
        // The local version is kept alongside the error so a reader can still compare against it.
        this.baseVersion = local;
        this.e = e;
        this.resultCode = ErrorVersionMetaData;
        return this;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public int getUpdateCount() {
        return baseCount;
    }

    public Date getUpdateTime() {
        return baseUpdateTime;
    }

    @Override
    public DataDaemonTaskResult clone() {
        DataDaemonTaskResult clone = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares the same Date, Throwable
            // and LocalDataMeta objects as the original.
            clone = (DataDaemonTaskResult) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reachable while the class implements Cloneable; if it were, the caller would get
            // null.
            return null;
        }
        return clone;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        // status is always written, and datacode comes from the meta object, so metaDataMeta must
        // be non-null.
        result.put("status", this.getResultCode());
        result.put("datacode", this.getMetaData().getDataCode());
        // Codes without a case below, such as 65, 73, 75, the sync-by-id codes and the metadata
        // codes, yield only status and datacode.
        switch (this.getResultCode()) {
            case DataItemExistedReturned:
            case ErrorDataItemExisted:

                result.put("dataid", this.getDataIdentity());

                break;
            case CompleteSynchronization:
            case CancelSynchronization:
                result.put("count", this.getCompleteCount());
                break;
            case DataInitiateSynchronized:
            case DataInitiateSynchronizing:
                // Initial sync writes the constant 0 as "oldversion" and puts baseVersion in
                // "version"; the incremental branch below puts baseVersion in "oldversion"
                // instead.
                result.put("oldversion", 0);
                result.put("version", this.getInitiatedVersion());
                result.put("count", this.getInitiatedCount());
                result.put("from", this.getInitiatedFrom());
                result.put("pagesize", this.getInitiatedPageSize());
                break;
            case DataIncrementalSynchronized:
            case DataIncrementalSynchronizing:
                result.put("oldversion", this.getIncrementalLocalVersion());
                result.put("version", this.getIncrementalUpdateVersion());
                result.put("count", this.getIncrementalUpdateCount());
                result.put("from", this.getIncrementalUpdateFrom());
                result.put("pagesize", this.getIncrementalPageSize());
                break;
            case ErrorSynchronization:
                // Needs a non-null e, which setE always supplies.
                result.put("error", this.getErrorThrowable().getMessage());
                result.put("stack", LogUtil.getStackTraceString(this.getErrorThrowable()));
                // count is whatever baseCount held before setE, since setE leaves it unchanged.
                result.put("count", this.getCompleteCount());
                break;
            case AttachmentTasking:
            case AttachmentDownloading:
                result.put("dataid", this.getDataIdentity());
                result.put("attachment", this.getAttachmentName());
                break;
            case AttachmentDownloaded:
                result.put("dataid", this.getDataIdentity());
                result.put("attachment", this.getAttachmentName());
                // Total from countLength and progress from finishedLength, e.g. 1000 and 250.
                result.put("count", this.getCountLength());
                result.put("length", this.getFinishedLength());
                break;
            case CompleteAttachmentDownload:
                result.put("dataid", this.getDataIdentity());
                result.put("attachment", this.getAttachmentName());
                result.put("count", this.getCountLength());
                break;
            case CancelAttachmentDownload:

                result.put("dataid", this.getDataIdentity());
                result.put("attachment", this.getAttachmentName());
                break;
            case ErrorAttachmentDownload:

                result.put("dataid", this.getDataIdentity());
                result.put("attachment", this.getAttachmentName());
                // Same error keys as ErrorSynchronization, plus the item and attachment names.
                result.put("error", this.getErrorThrowable().getMessage());
                result.put("stack", LogUtil.getStackTraceString(this.getErrorThrowable()));
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints e through its toString, so the stack trace is left out of this text.
        return "DataDeamonTaskResult [resultCode=" + resultCode
                + ", metaDataMeta=" + metaDataMeta + ", attachmentName="
                + attachmentName + ", dataIdentity=" + dataIdentity
                + ", baseVersion=" + baseVersion + ", baseCount=" + baseCount
                + ", pageSize=" + pageSize + ", from=" + from + ", countLength="
                + countLength + ", finishedLength=" + finishedLength
                + ", baseUpdateTime=" + baseUpdateTime + ", e=" + e + "]";
    }

}
