/*
 * Keeps one MINA TCP client connection to the chat server at the host and port in ChatPaths.
 * connect() builds a fresh connector with the text codec, a thread pool and the message handler,
 * and puts a reconnection filter first in the chain. It then blocks until the connect attempt
 * ends. Results go out as broadcasts and through connectListener's onAction. When a session
 * closes, the filter broadcasts a disconnect and, unless disconnect() set manualClose, a reconnect
 * request. Reconnecting is left to whoever receives that broadcast. connectListener must be set
 * before a successful connect, because onAction is called on it without a null check.
 */
package com.zaltavio.hbzy.chat.connection;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltavio.hbzy.chat.packet.Packet;
import com.zaltavio.hbzy.chat.smack.ActionListener;
import com.zaltavio.hbzy.chat.smack.IMRecListener;
import com.zaltavio.hbzy.chat.util.ChatPaths;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import timber.log.Timber;

/**
 * 连接
 *
 */
public class IMConnection {

    private ActionListener connectListener;
    private Context context;

    /**
     * Created by the first getInstance call; the context and listener passed in later calls are
     * ignored.
     */
    private static IMConnection instance;//单例

    private SocketAddress address;//目标服务器地址

    private final int connectTimeout = 20 * 1000;// 连接超时的毫秒数

    private NioSocketConnector connector;//connection
    /**
     * Volatile because the close callback reads it on a MINA thread while disconnect() and
     * doConnect2() write it on the caller's thread.
     */
    private volatile boolean manualClose = false;// 手动断开连接标记
    private IMRecListener messageListener;//messageListener，接收到消息后触发

    private IoSession session;
    private int retryCount = 0;//重连次数
    private static int retryLimit = 5;   // 重连策略暂时无效

    /**
     * @return connector 单例
     */
    public static IMConnection getInstance(Context context, IMRecListener messageListener) {
        if (instance == null) {
            instance = new IMConnection(context, messageListener);
        }
        return instance;
    }

    /**
     * 构造器
     */
    public IMConnection(Context context, IMRecListener messageListener) {
        this.context = context;
        this.messageListener = messageListener;
    }

    /**
     * 初始化connector
     */
    private void initConnector() {
        Timber.d("IMConnection.java 初始化minaconector");
        // Shuts down the previous thread pool and disposes the old connector before building a new
        // one, so threads from an earlier attempt do not linger.
        if (connector != null) {
            IoFilter oldPool = connector.getFilterChain().get("threadPool");
            if (oldPool instanceof ExecutorFilter) {
                ((ExecutorService) ((ExecutorFilter) oldPool).getExecutor()).shutdown();
            }
            connector.dispose();
        }
        connector = new NioSocketConnector();
        DefaultIoFilterChainBuilder chain = connector.getFilterChain();
        connector.getSessionConfig().setReceiveBufferSize(8128);
        // The codec runs before the thread pool, so frames are decoded on the IO thread and
        // handler callbacks then run on pool threads.
        chain.addLast("myChin", new ProtocolCodecFilter(new TextCodecFactory()));
        chain.addLast("threadPool", new ExecutorFilter(Executors.newCachedThreadPool()));
        connector.setConnectTimeoutMillis(connectTimeout);
        connector.getSessionConfig().setReadBufferSize(20480);
        // With no listener, no handler is installed on the connector.
        if (messageListener != null) {
            connector.setHandler(new MinaClientHandler(messageListener));
        }
    }


    /**
     * 添加断线重连过滤器，连接关闭时发送断线和重连广播
     */
    private void addReconnectFilter() {
        final DefaultIoFilterChainBuilder chain = connector.getFilterChain();
        // Added first so it sees sessionClosed before the codec and pool filters.
        chain.addFirst("reconnection", new IoFilterAdapter() {
            @Override
            public void sessionClosed(final IoFilter.NextFilter nextFilter,
                                      final IoSession session) throws Exception {
                Log.e("fjf", "mina连接中断");
                sendDisconnectBroadcast();
                // manualClose separates a close requested through disconnect() from an unexpected
                // drop; only the latter asks for reconnection.
                if (!manualClose) {
                    sendReconnectBroadcast();
                }
                if (chain.contains("reconnection")) {
                    Log.e("fjf", "mina连接异常中断");
                }
                // Forwards the event so later filters and the handler's sessionClosed still run.
                nextFilter.sessionClosed(session);
            }
        });
    }


    /**
     * 发送重连的广播
     */
    private void sendReconnectBroadcast() {
        // Sends a broadcast with no extras; this class never calls connect() again itself in
        // response.
        final Intent intent = new Intent("com.zaltavio.qilian.broadcastreceviermina");
        context.sendBroadcast(intent);
    }

    private synchronized void removeReconnectFilter() {
        DefaultIoFilterChainBuilder chain = connector.getFilterChain();
        if (chain.contains("reconnection")) {
            chain.remove("reconnection");
        }
    }

    public void setConnectListener(ActionListener listener) {
        connectListener = listener;
    }

    public synchronized void connect() {
        if (isConnected()) return; // onStartCommand and onBind both reconnect: the later call finds the connection made
        // Resets the retry counter for each new connect.
        retryCount = 0;// 重连次数归零
        // Each connect uses a brand-new connector, because disconnect() disposes the old one.
        initConnector();
        try {
            addReconnectFilter();
            doConnect2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the thread that called connect() for up to connectTimeout (20 s) while the attempt
     * completes.
     */
    public void doConnect2() throws Exception {
        Timber.d("IMConnection.java doConnect() 正在连接");
        try {
            address = new InetSocketAddress(ChatPaths.serverUrl, ChatPaths.serverPort);
            ConnectFuture future = connector.connect(address);
            Timber.d("IMConnection.java doConnect() address=" + address);
            future.awaitUninterruptibly();
            Timber.d("IMConnection.java doConnect() 连接创建完成，会阻塞线程");
            // On a failed or timed-out attempt, MINA's getSession rethrows the connect failure, so
            // control jumps to the catch and a reconnect broadcast is sent.
            session = future.getSession();
            // Cleared for each new session so that its unexpected close requests reconnection
            // again.
            manualClose = false;
            if (isConnected()) {
                Timber.d("IMConnection.java doConnect() 连接成功");
                sendConnectBroadcast();
                connectListener.onAction();
            }
        } catch (Exception e) {
            Timber.d("链接mina服务器异常" + e.getLocalizedMessage());
            sendReconnectBroadcast();
        }
    }

    public void disconnect() {
        // Set before closing so the close event that follows does not request a reconnect.
        manualClose = true;
        try {
            if (connector != null && session != null) {
                // Removes the filter so a manual close is not reported as an abnormal drop.
                removeReconnectFilter();
                session.getCloseFuture();
                session.close();
                session = null;
                // Disposes the connector; a later connect() must rebuild it through initConnector.
                connector.dispose();
                Log.v("IMConnection: ", "主动断开连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if connected otherwise false
     */
    public boolean isConnected() {
        // False before the first connect and after disconnect() nulls the session.
        return session != null && session.isConnected();
    }

    /**
     * 发送消息
     *
     * @param packet string message
     */
    public void sendMessage(Packet packet) {
        // Writes the packet's string through the codec; if no session exists, the resulting
        // exception is only printed and the message is dropped.
        String message = packet.buildPacket();
        try {
            session.write(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送断线事件广播
     */
    private void sendDisconnectBroadcast() {
        Intent intent = new Intent();
        intent.setAction("IM_disconnect");
        context.sendBroadcast(intent);
        Timber.d("发送断线事件广播");
    }

    /**
     * 发送连线事件广播
     */
    private void sendConnectBroadcast() {
        Intent intent = new Intent();
        intent.setAction("IM_onconnect");
        context.sendBroadcast(intent);
        Timber.d("发送连线事件广播");
    }

}
