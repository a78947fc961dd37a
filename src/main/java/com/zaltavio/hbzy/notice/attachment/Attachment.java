/*
 * Declares what the attachment list needs from each item: name, size, URL, local path, existence
 * checks and deletion.
 */
package com.zaltavio.hbzy.notice.attachment;

public interface Attachment {
	public String getName();

    public boolean exists();
    public boolean isLargeFile();

    public String getLocalPath();

    public String getDocRoot();
    public String getUrl();
    public void delete();
    public long getSize();
}
