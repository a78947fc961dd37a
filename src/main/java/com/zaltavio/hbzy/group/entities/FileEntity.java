/*
 * Describes one shared club file. The first seven fields carry its metadata, and path, url, state
 * and realId hold further strings about the same file. Every value is kept as a String, including
 * size and time.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.util.FileUtils2;

public class FileEntity implements IGsonEntity {
    public String fileId;
    public String clubId;
    public String fileName;
    public String fileSize;
    public String fileType;
    public String sender;
    public String createTime;

    public String path;
    public String url;
    public String state;
    public String realId;

    @Override
    public String toString() {
        return "FileEntity{" +
                "fileId='" + fileId + '\'' +
                ", clubId='" + clubId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", fileType='" + fileType + '\'' +
                ", sender='" + sender + '\'' +
                ", createTime='" + createTime + '\'' +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", state='" + state + '\'' +
                ", realId='" + realId + '\'' +
                '}';
    }

    /**
     *  fileId 加上原文件名的后缀。
     */
    public String getRealName() {
        // String.format writes a null fileId as the text "null", so the result is only meaningful
        // once fileId is set.
        return String.format(
                "%s%s",
                fileId,
                FileUtils2.getSuffix(fileName)
        );
    }
}
