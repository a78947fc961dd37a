package com.zaltavio.hbzy.newCms.datasService;

/** The key of a document's attachment task (document id and content id), with the attachment's url and type while it waits for the service. */
class TaskKey {
    String paperId;
    String contentId;
    String url;
    String type;

    TaskKey(String paperId, String contentId) {
        this.paperId = paperId;
        this.contentId = contentId;
    }

    @Override
    public boolean equals(Object o) {
        // Only paperId and contentId count. url and type can change while the key is in a map or
        // set.
        if (!(o instanceof TaskKey)) return false;
        TaskKey other = (TaskKey) o;
        // String.valueOf lets null ids be compared without a null check.
        return String.valueOf(paperId).equals(String.valueOf(other.paperId))
                && String.valueOf(contentId).equals(String.valueOf(other.contentId));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal keys hash alike.
        return String.valueOf(paperId).hashCode() * 31 + String.valueOf(contentId).hashCode();
    }
}
