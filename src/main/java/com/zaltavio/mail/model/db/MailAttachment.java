/*
 * Represents one attachment that is either a file already on the device or part of a mail on the
 * server. The two constructors fill disjoint fields, and isLocalFile, true whenever localPath is
 * non-empty, picks the branch in every other method. Local files are checked, named and addressed
 * by their own path. Server attachments go through EmailHelper for their downloaded state and
 * cache path, and through MailRestApi for the download.
 */
package com.zaltavio.mail.model.db;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.mail.model.EmailHelper;
import com.zaltavio.mail.model.MailRestApi;
import com.zaltavio.mail.model.Mailbox;

import timber.log.Timber;

public class MailAttachment {
    private final String localPath;
    private final Mailbox mailbox;
    private final String mailId;
    private final String fileName;

    public MailAttachment(Mailbox mailbox, String mailId, String attachmentName) {
        localPath = null;
        this.mailbox = mailbox;
        this.mailId = mailId;
        this.fileName = attachmentName;
    }

    /**
     * An empty path makes isLocalFile false, so the object then acts as a server attachment whose
     * mailbox, id and name are all null.
     */
    public MailAttachment(String localPath) {
        this.localPath = localPath;
        mailbox = null;
        mailId = null;
        fileName = null;
    }

    public boolean exists() {
        if (isLocalFile()) {
            return FileUtils.isFileExists(localPath);
        } else {
            return EmailHelper.INSTANCE.attachmentHasDownloaded(mailId, fileName);
        }
    }

    public String getUrl() {
        if (isLocalFile()) {
            return localPath;
        } else {
            return EmailHelper.INSTANCE.getAttachmentLocalPath(mailId, fileName);
        }
    }

    public String getFileName() {
        if (isLocalFile()) {
            return FileUtils.getFileName(localPath);
        } else {
            return fileName;
        }
    }

    public void download(HttpUtils.TransferCallback callback) {
        if (!isLocalFile()) {
            MailRestApi.downloadAttachment(mailbox, mailId, fileName, callback);
        } else {
            // Downloading a local file only logs and never invokes the callback.
            Timber.d("it's a local file. " + localPath);
        }
    }

    public boolean isLocalFile() {
        return !TextUtils.isEmpty(localPath);
    }
}
