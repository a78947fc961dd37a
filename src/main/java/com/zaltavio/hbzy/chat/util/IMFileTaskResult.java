/*
 * Serializable status record for one file download task, carried between the worker and whoever
 * shows its state. One resultCode field holds either a download stage code (start, progress,
 * complete, error or cancel) or the general COMPLETE_TASK or ERROR_TASK code, and the other fields
 * carry the file, name, error and byte counts that go with it. The stage setters fill the fields
 * for their stage and return this for chaining. They never clear fields from a previous stage, so
 * a reused instance can still carry an old error or byte counts after moving on.
 */
package com.zaltavio.hbzy.chat.util;

import java.io.File;
import java.io.Serializable;

public class IMFileTaskResult implements Serializable {
    private static final long serialVersionUID = 6939025914748957419L;
    /**
     * 任务类型
     */
    public final static int TASK_DOWNLOAD_FILE = 16;
    public final static int START_DOWNLOAD_FILE_TASK = 17;
    public final static int COMPLETE_DOWNLOAD_FILE_TASK = 18;
    public final static int ERROR_DOWNLOAD_FILE_TASK = 19;
    public final static int PROGRESS_DOWNLOAD_FILE_TASK = 20;
    public final static int CANCEL_DOWNLOAD_FILE_TASK = 21;
    /**
     * 任务处理为成功
     */
    public final static int COMPLETE_TASK = 0;
    /**
     * 任务处理为失败
     */
    public final static int ERROR_TASK = 1;
    private File file;
    private int resultCode;
    private Throwable e;
    private String fileName;
    /**
     * Total size and bytes done so far; only setProgressDownloadFileTask fills them as a pair, and
     * nothing checks that the finished count stays within the total.
     */
    private long countLength, finishedLength;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Throwable getE() {
        return e;
    }

    public void setE(Throwable e) {
        this.e = e;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public long getFinishedLength() {
        return finishedLength;
    }

    public void setFinishedLength(long finishedLength) {
        this.finishedLength = finishedLength;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Changes only the code; name, file and counts keep whatever was set before.
     */
    public IMFileTaskResult setStartDownloadFileTask() {
        resultCode = START_DOWNLOAD_FILE_TASK;
        return this;
    }

    public IMFileTaskResult setCompleteDownloadFileTask(String fileName) {
        resultCode = COMPLETE_DOWNLOAD_FILE_TASK;
        this.fileName = fileName;
        return this;
    }

    public IMFileTaskResult setCancelDownloadFileTask(String fileName) {
        resultCode = CANCEL_DOWNLOAD_FILE_TASK;
        this.fileName = fileName;
        return this;
    }

    /**
     * The only stage setter that stores a Throwable; getE returns it until it is overwritten with
     * setE.
     */
    public IMFileTaskResult setErrorDownloadFileTask(String fileName, Throwable e) {
        resultCode = ERROR_DOWNLOAD_FILE_TASK;
        this.fileName = fileName;
        this.e = e;
        return this;
    }

    /**
     * E.g. ("a.zip", 1000, 250) records a quarter of the file done; a reader computing a fraction
     * must guard against a total of 0.
     */
    public IMFileTaskResult setProgressDownloadFileTask(String fileName, long countLength, long finishedLength) {
        resultCode = PROGRESS_DOWNLOAD_FILE_TASK;
        this.fileName = fileName;
        this.countLength = countLength;
        this.finishedLength = finishedLength;
        return this;
    }
}
