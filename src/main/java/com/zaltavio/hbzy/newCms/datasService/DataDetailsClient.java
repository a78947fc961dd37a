/*
 * Lets a UI component send detail-fetch, attachment-download and joinAttachment requests to
 * DataDetailsService and hands results back to a TaskListener. Until the service is bound, each
 * request is parked in a map or set guarded by its own lock, and a bit is set in pendingFlags. The
 * connector's onConnected callback then stores the service and replays whichever kinds are
 * flagged. Once a service is present, calls go straight through, each passing the client's
 * Handler, which unpacks a TaskResult from every message and gives it to the listener. Cancelling
 * before connection only drops queued entries.
 */
package com.zaltavio.hbzy.newCms.datasService;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixmelor.android.agents.LocalDataMeta;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/*
 * 外部API，通过connector连接服务
 */
public class DataDetailsClient {
    /**
     * Requests made before the service is bound: downloads and join requests are kept as TaskKey
     * sets, and detail requests as a paperId-to-url map, so a second putValue for the same paperId
     * keeps only the newest url.
     */
    private HashSet<TaskKey> pendingDownloads;
    private HashSet<TaskKey> pendingCancels;
    private HashMap<String, String> pendingValues;
    /**
     * Bit set of queued kinds: 2 for values, 4 for downloads, 8 for cancels. For example, a
     * putValue and a queueCancel before binding leave it at 10, so onConnected replays values and
     * cancels but not downloads.
     */
    private int pendingFlags = 0;
    private DataDetailsServiceConnector connector;
    /**
     * Null until the connector supplies the bound service, either as connect's return value or
     * later through onConnected; every request and cancel method branches on it.
     */
    private DataDetailsService service;

    /**
     * One monitor per pending collection, so queuing one kind does not wait on another.
     */
    private Object valuesLock = new Object();
    private Object downloadsLock = new Object();
    private Object cancelsLock = new Object();

    private Handler handler;
    // 通知控件时用
    private TaskListener listener;
    private LocalDataMeta meta;

    public DataDetailsClient(LocalDataMeta meta, TaskListener listener,
                             Context context) {
        this.listener = listener;
        this.meta = meta;
        // 根据context连接对应的服务
        connector = DataDetailsServiceConnector.getInstance(context);
        // connect returns the service only if the connector already holds it; otherwise the
        // callback below receives it once the binding arrives.
        service = connector.connect(new DataDetailsServiceConnector.ServiceCallback() {
            @Override
            public void onConnected(DataDetailsService service) {
                // The flush helpers call through this field, so it is assigned before any of them
                // runs.
                DataDetailsClient.this.service = service;
                if ((pendingFlags & 2) != 0) {
                    flushValues();
                }
                if ((pendingFlags & 4) != 0) {
                    flushDownloads();
                }
                if ((pendingFlags & 8) != 0) {
                    flushCancels();
                }
            }

        });

        // 服务完成任务汇报通过handler通知control
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The service posts each result as a Message whose data bundle carries a
                // serialized TaskResult under this key. The no-argument Handler is tied to the
                // Looper of the thread that built the client, so onResult runs on that thread.
                TaskResult result = (TaskResult) msg.getData().getSerializable(
                        "DataDetailsService.listener_result");
                DataDetailsClient.this.listener.onResult(result);
            }
        };

    }

    /**
     * Asks for a document's details; without a service the url is queued under paperId instead.
     */
    public void putValue(String paperId, String url) {
        if (null == service) {
            // 服务未连接时先暂存
            if ((pendingFlags & 2) == 0) {
                pendingFlags |= 2;
            }
            synchronized (valuesLock) {
                if (pendingValues == null) {
                    pendingValues = new HashMap<String, String>();
                }
                pendingValues.put(paperId, url);
            }
        } else {
            service.requestDetails(paperId, url, handler);
        }

    }

    /**
     * Requests an attachment download for this client's meta; until the service is bound it is
     * queued as a TaskKey that also carries url and type.
     */
    public void queueDownload(String paperId, String contentId, String url,
                              String type) {
        if (null == service) {
            if ((pendingFlags & 4) == 0) {
                pendingFlags |= 4;
            }
            synchronized (downloadsLock) {
                if (pendingDownloads == null) {
                    pendingDownloads = new HashSet<TaskKey>();
                }
                TaskKey task = new TaskKey(paperId, contentId);
                task.url = url;
                task.type = type;
                pendingDownloads.add(task);
            }
        } else {
            service.requestAttachment(meta, paperId, contentId, url, type,
                    handler);
        }
    }

    /**
     * Sends joinAttachment for a paper's content item, or records the pair so it is replayed on
     * connection.
     */
    public void queueCancel(String paperId, String contentId) {
        if (null == service) {
            if ((pendingFlags & 8) == 0) {
                pendingFlags |= 8;
            }
            synchronized (cancelsLock) {
                if (pendingCancels == null) {
                    pendingCancels = new HashSet<TaskKey>();
                }
                TaskKey task = new TaskKey(paperId, contentId);
                pendingCancels.add(task);
            }
        } else {
            service.joinAttachment(paperId, contentId, handler);
        }
    }

    /**
     * The replay helpers are run from onConnected after the service field is set; each resends its
     * queued entries with the client's handler.
     */
    private void flushValues() {
        for (String k : pendingValues.keySet()) {
            String v = pendingValues.get(k);
            service.requestDetails(k, v, handler);
        }
    }

    private void flushDownloads() {
        for (TaskKey key : pendingDownloads) {
            service.requestAttachment(meta, key.paperId, key.contentId, key.url, key.type, handler);
        }
    }

    private void flushCancels() {
        for (TaskKey key : pendingCancels) {
            service.joinAttachment(key.paperId, key.contentId, handler);
        }
    }

    /**
     * Before binding, cancelling only removes the queued detail request; afterwards the service is
     * asked to cancel, with replies coming through the handler.
     */
    public void cancelTask(String paperId) {
        if (null == service) {
            synchronized (valuesLock) {
                if (pendingValues != null) {
                    pendingValues.remove(paperId);
                }
            }
            return;
        }
        service.cancelDetails(paperId, handler);
    }

    public void cancelAttachment(String paperId, String contentId) {
        if (null == service) {
            removePendingDownload(paperId, contentId);
            return;
        }
        service.cancelAttachment(paperId, contentId, handler);
    }

    /**
     * Same as cancelAttachment, except that null is passed in place of the handler.
     */
    public void cancelAttachmentSilently(String paperId, String contentId) {
        if (null == service) {
            removePendingDownload(paperId, contentId);
            return;
        }
        service.cancelAttachment(paperId, contentId, null);
    }

    /**
     * Removes every queued download whose paperId and contentId both match. equals is called on
     * the arguments, so both must be non-null. The iterator's remove deletes entries while the set
     * is being walked.
     */
    private void removePendingDownload(String paperId, String contentId) {
        synchronized (downloadsLock) {
            if (pendingDownloads == null) {
                return;
            }
            Iterator<TaskKey> it = pendingDownloads.iterator();
            while (it.hasNext()) {
                TaskKey key = it.next();
                if (paperId.equals(key.paperId) && contentId.equals(key.contentId)) {
                    it.remove();
                }
            }
        }
    }
}
