/*
 * Groups the data classes exchanged with the feedback service: the outgoing Feedback, plus
 * response types for contact info, the paged document list, a document's detail and the commit
 * result. Each response type offers a static parseJson that hands the raw JSON string to
 * GsonUtils.fromJson. FeedbackRepository calls these on both freshly fetched and cached text.
 * Fields are public and are set by that parser rather than by constructors.
 */
package com.zaltavio.hbzy.feedback;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

/**
 * As members of an interface, the nested classes are implicitly public and static, so they are
 * referred to as FeedbackBeans.Feedback and so on.
 */
public interface FeedbackBeans {

    /**
     * Request payload holding the text and the list of compressed image paths that
     * FeedbackPresenter.submit passes to the upload.
     */
    class Feedback implements IGsonEntity {

        public String content;
        public List<String> attachments;

        /**
         * attachments may be null when no image was attached.
         */
        public Feedback(String content, List<String> attachments) {
            this.content = content;
            this.attachments = attachments;
        }

        /**
         * This constructor leaves attachments null.
         */
        public Feedback(String content) {
            this.content = content;
        }
    }

    /**
     * Response to the feedback-info request, which FeedbackRepository fetches and caches under its
     * own key.
     */
    class FeedbackInfoBean implements IGsonEntity {

        public boolean result;
        public String phone;
        public String wechat;

        /**
         * What callers receive for null or malformed input is decided by GsonUtils.
         */
        public static FeedbackInfoBean parseJson(String json) {
            return GsonUtils.fromJson(json, FeedbackInfoBean.class);
        }

        @Override
        public String toString() {
            return "FeedbackInfoBean{" +
                    "result=" + result +
                    ", phone='" + phone + '\'' +
                    ", wechat='" + wechat + '\'' +
                    '}';
        }
    }

    /**
     * One page of the document list, with the entries held in list.
     */
    class FeedbackDocListBean implements IGsonEntity {
        public String imgUrl;
        public int docNum;
        public boolean result;
        public int size;
        public List<DocumentBean> list;

        public static FeedbackDocListBean parseJson(String json) {
            return GsonUtils.fromJson(json, FeedbackDocListBean.class);
        }

        @Override
        public String toString() {
            return "FeedbackDocListBean{" +
                    "imgUrl='" + imgUrl + '\'' +
                    ", docNum=" + docNum +
                    ", result=" + result +
                    ", size=" + size +
                    ", list=" + list +
                    '}';
        }

        /**
         * One entry of the document list.
         */
        public static class DocumentBean implements IGsonEntity {
            public String docId;
            public String docName;
            public String docFormat;
            public String imgId;
            public String docDate;
            public int docPermit;
            public int docNum;
            public String imgUrl;
            public String creatorName;
            public String createorCode;
            public int readStatus;
            public int affix;

            @Override
            public String toString() {
                return "DocumentBean{" +
                        "docId='" + docId + '\'' +
                        ", docName='" + docName + '\'' +
                        ", docFormat='" + docFormat + '\'' +
                        ", imgId='" + imgId + '\'' +
                        ", docDate='" + docDate + '\'' +
                        ", docPermit=" + docPermit +
                        ", docNum=" + docNum +
                        ", imgUrl='" + imgUrl + '\'' +
                        ", creatorName='" + creatorName + '\'' +
                        ", createorCode='" + createorCode + '\'' +
                        ", readStatus=" + readStatus +
                        ", affix=" + affix +
                        '}';
            }
        }
    }

    /**
     * Detail response, with the document itself held in documentVO.
     */
    class FeedbackDetailBean implements IGsonEntity {

        public boolean result;
        public FeedbackDetailBean.DocumentDetailBean documentVO;

        public static FeedbackDetailBean parseJson(String json) {
            return GsonUtils.fromJson(json, FeedbackDetailBean.class);
        }

        @Override
        public String toString() {
            return "FeedbackDetailBean{" +
                    "result=" + result +
                    ", documentDetail=" + documentVO +
                    '}';
        }

        public static class DocumentDetailBean implements IGsonEntity {
            public String contentName;
            public String contentText;
            public String creator;
            public int clickTimes;
            public String createDate;
            public String typeName;
            public String affixUrl;
            /**
             * Parsed as a list of Affix entries, although toString wraps it in quotes as if it
             * were a string.
             */
            public List<Affix> affIx;

            @Override
            public String toString() {
                return "DocumentDetailBean{" +
                        "contentName='" + contentName + '\'' +
                        ", contentText='" + contentText + '\'' +
                        ", creator='" + creator + '\'' +
                        ", clickTimes=" + clickTimes +
                        ", createDate='" + createDate + '\'' +
                        ", typeName='" + typeName + '\'' +
                        ", affixUrl='" + affixUrl + '\'' +
                        ", affIx='" + affIx + '\'' +
                        '}';
            }
        }

        /**
         * Attachment entry belonging to a document detail.
         */
        public static final class Affix implements IGsonEntity {
            public String affixName;
            public String affixId;
            public String affixType;

        }
    }

    /**
     * Commit response that AddFeedbackFragment.onCommitResult checks through successful().
     */
    class FeedbackCommitResultBean implements IGsonEntity {

        public boolean result;
        public List<SavePicturesBean> SavePictures;

        public static FeedbackCommitResultBean parseJson(String json) {
            return GsonUtils.fromJson(json, FeedbackCommitResultBean.class);
        }

        /**
         * Only result decides success, and SavePictures is not consulted.
         */
        public boolean successful() {
            return result;
        }

        public static class SavePicturesBean implements IGsonEntity {
            public boolean resultSavePic0;
        }
    }
}
