/*
 * Serializable message that describes one step of a details or attachment task and is sent to
 * clients inside a Bundle. Each setter fills the code and the fields that step needs, then returns
 * this, so a result is built in one chain. Fields a setter does not touch keep their defaults.
 */
package com.zaltavio.hbzy.newCms.datasService;

import com.zaltavio.hbzy.newCms.document.Document2;

import java.io.Serializable;

public class TaskResult implements Serializable {


    private static final long serialVersionUID = -8364055335051591096L;
    /**
     * Details codes are 8 plus an offset: START 9, COMPLETE 10, ERROR 11. Each keeps bit 8 set and
     * bit 16 clear.
     */
    public static final int TASK_GET_DETAILS = 1 << 3;
    public static final int START_GET_DETAILS_TASK = TASK_GET_DETAILS + 1;
    public static final int COMPLETE_GET_DETAILS_TASK = TASK_GET_DETAILS + 2;
    public static final int ERROR_GET_DETAILS_TASK = TASK_GET_DETAILS + 3;

    /**
     * Attachment codes run from 17 to 21. Each keeps bit 16 set and bit 8 clear, so the two
     * families never overlap.
     */
    public static final int TASK_GET_ATTACHMENT = 1 << 4;
    public static final int START_GET_ATTACHMENT_TASK = TASK_GET_ATTACHMENT + 1;
    public static final int COMPLETE_GET_ATTACHMENT_TASK = TASK_GET_ATTACHMENT + 2;
    public static final int ERROR_GET_ATTACHMENT_TASK = TASK_GET_ATTACHMENT + 3;
    public static final int DOWNLOADED_GET_ATTACHMENT_TASK = TASK_GET_ATTACHMENT + 4;
    public static final int CANCEL_GET_ATTACHMENT_TASK = TASK_GET_ATTACHMENT + 5;

    /**
     * Neither 0 nor 1 has bit 8 or bit 16 set, so both type checks return false for them.
     */
    public static final int COMPLETE_TASK = 0;
    public static final int ERROR_TASK = 1;

    private int resultCode;
    private String paperId;
    private String contentId;
    /**
     * Total and finished lengths, set only by setDownloadGetAttachmentTask; for other codes both
     * stay 0.
     */
    private long countLength;
    private long finishedLength;
    private Document2 document;
    private Throwable e;


    public int getResultCode() {
        return resultCode;
    }


    public Document2 getDocument() {
        return document;
    }


    public Throwable getE() {
        return e;
    }


    public String getId() {
        return paperId;
    }


    public String getContentId() {
        return contentId;
    }

    public long getCountLength() {
        return countLength;
    }

    public long getFinishedLength() {
        return finishedLength;
    }


    /**
     * Takes any code and leaves paperId and contentId unset, unlike the specific setters below.
     */
    public TaskResult setCompleteTask(int resultCode, Document2 document) {
        this.resultCode = resultCode;
        this.document = document;
        return this;
    }

    public TaskResult setErrorTask(int resultCode, Throwable error) {
        this.resultCode = resultCode;
        this.e = error;
        return this;
    }

    /**
     * START results carry no ids; the service sends them straight to a Messenger, not through the
     * dispatcher.
     */
    public TaskResult setStartGetDeatilsTask() {
        this.resultCode = START_GET_DETAILS_TASK;
        return this;
    }

    public TaskResult setCompleteGetDeatilsTask(String paperId, Document2 document) {
        this.paperId = paperId;
        this.resultCode = COMPLETE_GET_DETAILS_TASK;
        this.document = document;
        return this;
    }

    public TaskResult setErrorGetDeatilsTask(String paperId, Throwable error) {
        this.paperId = paperId;
        this.e = error;
        this.resultCode = ERROR_GET_DETAILS_TASK;
        return this;
    }

    public TaskResult setStartGetAttachmentTask() {
        this.resultCode = START_GET_ATTACHMENT_TASK;
        return this;
    }

    public TaskResult setDownloadGetAttachmentTask(String paperId, String attachmentId, long countLength, long finishedLength) {
        this.resultCode = DOWNLOADED_GET_ATTACHMENT_TASK;
        this.paperId = paperId;
        this.contentId = attachmentId;
        this.countLength = countLength;
        this.finishedLength = finishedLength;
        return this;
    }

    public TaskResult setCompleteGetAttachmentTask(String paperId, String attachmentId) {
        this.resultCode = COMPLETE_GET_ATTACHMENT_TASK;
        this.paperId = paperId;
        this.contentId = attachmentId;
        return this;
    }

    public TaskResult setCancelGetAttachmentTask(String paperId, String attachmentId) {
        this.resultCode = CANCEL_GET_ATTACHMENT_TASK;
        this.paperId = paperId;
        this.contentId = attachmentId;
        return this;
    }

    public TaskResult setErrorGetAttachmentTask(String paperId, String attachmentId, Throwable error) {
        this.resultCode = ERROR_GET_ATTACHMENT_TASK;
        this.paperId = paperId;
        this.contentId = attachmentId;
        this.e = error;
        return this;
    }


    /**
     * A bit test: 18 & 16 is 16, so true; 10 & 16 is 0, so false.
     */
    public static boolean isGetAttachmentTask(int resultCode) {
        return (resultCode & TASK_GET_ATTACHMENT) != 0;
    }

    public static boolean isGetDetailsTask(int resultCode) {
        return (resultCode & TASK_GET_DETAILS) != 0;
    }
}
