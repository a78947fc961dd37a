/*
 * Receives decoded strings for a session. A message containing "loginOut" is read as JSON, and its
 * loginOutInfo text goes to the listener's onError. Every other message is logged, parsed from XML
 * into an IMRecEntity, and has single-object JSON content wrapped into an array. It is then
 * offered to IMSystemMessageReceiver first, and reaches the listener only if that receiver does
 * not handle it. The other callbacks only log.
 */
package com.zaltavio.hbzy.chat.connection;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.LogTracker;
import com.zaltavio.hbzy.chat.service.IMSystemMessageReceiver;
import com.zaltavio.hbzy.chat.smack.IMRecEntity;
import com.zaltavio.hbzy.chat.smack.IMRecListener;
import com.zaltavio.hbzy.chat.util.XmlMessageParser;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

import timber.log.Timber;

public class MinaClientHandler extends IoHandlerAdapter {
    private IMRecListener messageListener;

    public MinaClientHandler(IMRecListener listener) {
        this.messageListener = listener;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        Timber.d("IMMinaClientHandler.java sessionOpened incomming 客户端: " + session.getRemoteAddress());

    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
        Timber.d("IMMinaClientHandler.java exceptionCaught 回执信息异常...." + cause.getMessage());
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // A plain substring test on the whole text, so any message containing that word anywhere
        // takes this branch.
        if (message.toString().contains("loginOut")) {
            JSONObject messages = new JSONObject(message.toString());
            messages = messages.optJSONObject("loginOut");
            String msg = messages.optString("loginOutInfo");
            Timber.d("IMM messageReceived " + msg);
            messageListener.onError(msg);
        } else {
            final String messageText = message.toString();
            Logger.xml(messageText);
            LogTracker.INSTANCE.receiveMinaMessage(messageText);
            final IMRecEntity entity = XmlMessageParser.parseMessage(messageText);//解部分
            if (AppConfig.isDebug()) {
                Timber.d("IMM messageReceived " + entity);
            }
            String json = entity.getContent();
            // Wraps a lone object into an array, for example {"a":1} becomes [{"a":1}]; content
            // already starting with "[" or empty content is left as is.
            if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
                json = "[" + json + "]";
                entity.setContent(json);
            }

            // 系统消息未处理时交给消息监听器
            if (!IMSystemMessageReceiver.INSTANCE.onReceivePacket(entity)) {
                messageListener.onReceive(entity);
            }
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        Timber.d("IMMinaClientHandler.java sessionClosed 客户端与服务端断开连接.....");
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        Timber.d("IMMinaClientHandler.java sessionCreated one Client Connection" + session.getRemoteAddress());
    }

    //	发送成功后的回调方法
    @Override
    public void messageSent(IoSession session, Object message) {
        Timber.d("IMMinaClientHandler.java messageSent 发送成功: message = " + message);
    }

}
