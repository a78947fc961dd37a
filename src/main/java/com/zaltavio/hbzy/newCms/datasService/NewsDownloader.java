/*
 * Does the network and storage work for news detail and attachment jobs. fetchDetails refreshes
 * the login session, fetches an XML document, pull-parses it into a Document2, writes it into
 * T_DOCDETAIL and T_CONTENT in one transaction, and reports success or error. downloadAttachment
 * streams a file into a temporary sibling, reporting progress per chunk and checking a Cancellable
 * between reads. It then records the attachment row and replaces the final file. Every result
 * passes through notifyListener, which drops it when no listener is set.
 */
package com.zaltavio.hbzy.newCms.datasService;

import android.content.ContentValues;
import android.content.Context;

import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.daemon.Cancellable;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.newCms.document.Document2;
import com.zaltavio.hbzy.newCms.document.DocumentItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 内部使用的下载任务（非服务）
 */
public class NewsDownloader {

    private TaskListener listener;
    private Context context;
    // SQLcipher
    private SQLiteDatabase database;
    private DataStorage dataStore;
    /**
     * Optional; when set, downloadAttachment polls it between reads.
     */
    private Cancellable task;
    private LocalDataAccess readDao;

    // 解析用
    private String titleTag = "title";
    /**
     * Element names matched by parseDetails; the text of the time element is stored as the
     * document summary.
     */
    private String authorTag = "author";
    private String timeTag = "time";
    private String bodyTag = "body";
    private String contentTag = "content";
    private String attachmentTag = "attachment";
    private String inscribeTag = "inscribe";
    private String additionTag = "addition";
    private String elementTag = "element";

    /**
     * Attribute names read from content and element tags.
     */
    private String idTag = "id";
    private String nameTag = "name";
    private String typeTag = "type";
    private String descriptionTag = "description";

    /**
     * Defaults the storage meta to News.
     */
    public NewsDownloader(Context context, TaskListener listener) {
        this(context, listener, LocalDataMeta.News);
    }

    public NewsDownloader(Context context, TaskListener listener,
                          LocalDataMeta meta) {
        this.context = context;
        this.listener = listener;
        // DataStorage supplies attachment paths and the data code for this meta; the writable
        // handle serves saveDetails, and the readable one backs readDao.
        dataStore = DataStorage.getInstance(context, meta);
        database = AppDatabaseHelper.getInstance(context).getWritableDatabase(
                ZaltavioSecurity.getDatabasePassword());
        readDao = new LocalDataAccess(AppDatabaseHelper.getInstance(context)
                .getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
    }

    public void setTask(Cancellable task) {
        this.task = task;
    }

    public TaskListener getListener() {
        return listener;
    }

    /**
     * 重置
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks on the caller's thread. Any failure, including a failed session refresh rethrown as
     * IOException, ends in an error result for paperId rather than a thrown exception.
     */
    public void fetchDetails(String paperId, String url) {
        try {
            HttpGet get = HttpUtil.buildHttpGet(url.trim());
            try {
                RememberedUserAgent.getInstance(context).refreshSession();
            } catch (AgentSecurityException e) {
                // 登录失败
                throw new IOException("登录失败");
            }
            HttpResponse response = HttpUtil.execute2(get);
            HttpUtil.checkStatusCode(context, response.getStatusLine()
                    .getStatusCode());
            // The body is parsed and stored before the listener sees the Document2. Storage errors
            // are caught inside saveDetails and do not reach the catch below.
            Document2 document = parseDetails(response.getEntity().getContent());
            saveDetails(paperId, document);
            // 回调
            notifyListener(new TaskResult().setCompleteGetDeatilsTask(paperId,
                    document));
        } catch (Exception e) {
            e.printStackTrace();
            notifyListener(new TaskResult().setErrorGetDeatilsTask(paperId, e));
        }
    }

    /**
     * Streams one attachment to disk under contentId + fileName. For example, contentId "12" and
     * fileName "a.pdf" give "12a.pdf", placed at the path DataStorage gives for that paper.
     */
    public void downloadAttachment(String url, String paperId,
                                   String contentId, String fileName) {
        InputStream input = null;
        OutputStream output = null;
        File temp = null;
        url = url.trim();
        try {
            try {
                RememberedUserAgent.getInstance(context).refreshSession();
            } catch (AgentSecurityException e) {
                // 登录失败
                throw new IOException("登录失败");
            }
            String localName = contentId + fileName;
            // The joined name must be a bare file name, with no separators and no dot-only form.
            if (!isPlainFileName(localName)) {
                throw new IOException("附件名称无效");
            }
            HttpGet get = new HttpGet(url);

            HttpResponse response = HttpUtil.execute2(get);
            HttpUtil.checkReturnCode(context, response);
            input = response.getEntity().getContent();
            // The length is negative when the server sends none, and it is passed on unchanged in
            // every progress result.
            long total = response.getEntity().getContentLength();

            // 先找到那个文件，看是否已经存在
            String fp = dataStore.getAttachmentPath(paperId, localName);
            File file = new File(fp);
            // 定义下载过程中的临时文件
            String tmpPath = fp + ".tmp";
            temp = new File(tmpPath);
            output = new FileOutputStream(temp);
            byte[] buffer = new byte[1024];
            int len = 0;
            long count = 0;
            // Cancellation is checked before each read, so a cancel stops the loop after at most
            // one more chunk. Each chunk sends a progress result with the running count; for
            // example, reads of 1024, 1024 and 952 bytes report 1024, 2048 and 3000.
            while ((!isCancelled()) && (len = input.read(buffer, 0, 1024)) > 0) {
                output.write(buffer, 0, len);
                count += len;
                notifyListener(new TaskResult().setDownloadGetAttachmentTask(
                        paperId, contentId, total, count));
            }

            // A cancelled download deletes the temp file and reports cancellation instead of
            // completion.
            if (isCancelled()) {
                FileUtils2.deleteFile(temp);
                notifyListener(new TaskResult().setCancelGetAttachmentTask(
                        paperId, contentId));
                return;
            }

            // 补录下载成功的附件名称
            String createTime = readDao.getDocCreateTime(paperId);
            String appCode = dataStore.getDataCode();
            readDao.insertAttachment(paperId, contentId, appCode, createTime,
                    localName);

            // 先把以前的文件删除
            if (file.exists()) {
                if (file.isDirectory()) {
                    FileUtils2.deleteDirectory(file);
                } else {
                    FileUtils2.deleteFile(file);
                }

            }

            FileUtils2.moveFile(temp, file);
            notifyListener(new TaskResult().setCompleteGetAttachmentTask(
                    paperId, contentId));
        } catch (Throwable e) {
            // Any Throwable, Errors included, removes the temp file and becomes an error result.
            if (temp != null) {
                FileUtils2.deleteFile(temp);
            }
            notifyListener(new TaskResult().setErrorGetAttachmentTask(paperId,
                    contentId, e));
        } finally {
            // closeQuietly ignores nulls and close failures, so this also works when the request
            // failed before the streams were opened.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Rejects null, empty, "." and "..", names containing a slash, a backslash or NUL, and any
     * name that File.getName would shorten. For example, "x.pdf" passes and "a/b.pdf" fails.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.length() == 0 || ".".equals(name)
                || "..".equals(name)) {
            return false;
        }
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf('\0') >= 0) {
            return false;
        }
        return name.equals(new File(name).getName());
    }

    /**
     * Delivery happens while this object's monitor is held; with no listener, the result is
     * dropped.
     */
    private void notifyListener(TaskResult notification) {
        synchronized (this) {
            if (listener != null) {
                listener.onResult(notification);
            }
        }
    }

    /**
     * Reads the whole stream into a string, closes it, and walks pull events until END_DOCUMENT
     * (1). Every exception leaves as IllegalStateException; a message of "-1" is kept, and all
     * others become the parse-error message.
     */
    private Document2 parseDetails(InputStream is) {
        Document2 d = null;
        try {
            XmlPullParserFactory pullParserFactory;
            XmlPullParser parser;
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            String xmlString2Pass = IOUtils.toString(is);
            // A body that trims to "-1" is rejected before parsing, with "-1" as the message that
            // the catch below preserves.
            if ("-1".equals(xmlString2Pass.trim())) {
                throw new IllegalStateException("-1");
            }

            parser.setInput(new StringReader(xmlString2Pass));

            // 以下为解释新闻xml部分
            ArrayList<DocumentItem> divs = null;
            DocumentItem di = null;
            int eventType = -1;
            String current = null;

            // 解析
            // 然后判断当前得到的字符串
            d = new Document2();

            IOUtils.closeQuietly(is);

            while (1 != (eventType = parser.getEventType())) {
                if (XmlPullParser.START_TAG == eventType) {
                    current = parser.getName();
                    // Each section tag starts a fresh list and stores it in its Document2 field;
                    // later content or element tags append to whichever list was started last.
                    if (bodyTag.equals(current)) {
                        divs = new ArrayList<DocumentItem>();
                        d.texts = divs;
                    } else if (attachmentTag.equals(current)) {
                        divs = new ArrayList<DocumentItem>();
                        d.attachments = divs;
                    } else if (inscribeTag.equals(current)) {
                        divs = new ArrayList<DocumentItem>();
                        d.tables = divs;
                    } else if (additionTag.equals(current)) {
                        divs = new ArrayList<DocumentItem>();
                        d.images = divs;
                    } else if (contentTag.equals(current)
                            || elementTag.equals(current)) {
                        // Attributes map as id to title, type to key, name to value and
                        // description to extra. A content tag that comes before any section tag
                        // finds divs null and ends as a parse error.
                        String nameSpace = parser.getNamespace();
                        String contentId = parser.getAttributeValue(nameSpace,
                                idTag);
                        String type = parser.getAttributeValue(nameSpace,
                                typeTag);
                        String name = parser.getAttributeValue(nameSpace,
                                nameTag);
                        String description = parser.getAttributeValue(nameSpace, descriptionTag);
                        di = new DocumentItem();
                        di.title = contentId;
                        di.key = type;
                        di.value = name;
                        di.extra = description;
                        divs.add(di);
                    }
                } else if (XmlPullParser.END_TAG == eventType) {
                    // Clearing the current tag keeps whitespace text between elements from
                    // overwriting fields.
                    current = null;
                } else if (XmlPullParser.TEXT == eventType) {
                    String text = parser.getText();
                    if (titleTag.equals(current)) {
                        d.title = text;
                    } else if (authorTag.equals(current)) {
                        d.author = text;
                    } else if (timeTag.equals(current)) {
                        d.summary = text;
                    } else if (contentTag.equals(current)
                            || elementTag.equals(current)) {
                        // The text becomes the label of the item created most recently.
                        di.label = text;
                    }
                }

                // Advances the parser; the loop condition reads the new event through
                // getEventType.
                parser.next();
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            if ("-1".equals(msg)) {
                throw new IllegalStateException(msg, e);
            } else {
                throw new IllegalStateException("解析出错", e);
            }
        }
        return d;
    }

    /**
     * Writes the header row and every item row in one transaction. An exception from any replace
     * skips setTransactionSuccessful, so endTransaction rolls back the whole document and the
     * error is only printed.
     */
    private void saveDetails(String paperId, Document2 doc) {
        database.beginTransaction();
        try {
            // 以下部分为插入文档主表（T_DOCDETAIL）
            // 主表中仅保存最上层的元素信息
            ContentValues values = new ContentValues();
            values.put("PAPERID", paperId);
            values.put("TITLE", doc.title);
            values.put("AUTHOR", doc.author);
            values.put("TIME", doc.summary);
            // replace overwrites a row that conflicts on the table's keys and returns -1 on
            // failure, which is turned into an exception to abort the transaction.
            long r = database.replace("T_DOCDETAIL", null, values);

            if (r == -1) {
                throw new IllegalStateException("插入数据发生异常");
            }

            // 以下部分为插入文档从表（T_CONTENT）
            // 从表中保存所有的元素信息
            ArrayList<DocumentItem> divs = null;
            // Sections are stored with CONTENTTYPE 0 for body, 2 for inscribe, 1 for attachment
            // and 3 for addition; absent or empty lists are skipped.
            if ((divs = doc.texts) != null && divs.size() > 0) {
                // 内容
                for (DocumentItem d : divs) {
                    saveContent(paperId, d, 0);
                }
            }

            if ((divs = doc.tables) != null && divs.size() > 0) {
                // 落款
                for (DocumentItem d : divs) {
                    saveContent(paperId, d, 2);
                }
            }

            if ((divs = doc.attachments) != null && divs.size() > 0) {
                // 附件
                for (DocumentItem d : divs) {
                    saveContent(paperId, d, 1);
                }
            }

            if ((divs = doc.images) != null && divs.size() > 0) {
                // 附加信息
                for (DocumentItem d : divs) {
                    saveContent(paperId, d, 3);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Maps DocumentItem fields back to columns, reversing parseDetails: title to CONTENTID, value
     * to NAME, key to TYPE, label to VALUE, extra to DESCRIPTION. A -1 result throws, which aborts
     * the enclosing transaction.
     */
    private void saveContent(String paperId, DocumentItem div,
                             int contentType) {
        ContentValues values = new ContentValues();
        values.put("PAPERID", paperId);
        values.put("CONTENTID", div.title);
        values.put("NAME", div.value);
        values.put("TYPE", div.key);
        values.put("VALUE", div.label);
        values.put("CONTENTTYPE", contentType);
        values.put("DESCRIPTION", div.extra);
        long r = database.replace("T_CONTENT", null, values);
        if (r == -1) {
            throw new IllegalStateException("插入数据发生异常");
        }
    }

    /**
     * Without a Cancellable, the download is never treated as cancelled.
     */
    private boolean isCancelled() {
        if (task != null) {
            return task.isCancelled();
        }
        return false;
    }

}
