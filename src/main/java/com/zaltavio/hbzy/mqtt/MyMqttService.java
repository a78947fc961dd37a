package com.zaltavio.hbzy.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.LogTracker;
import com.zaltavio.hbzy.UserSession;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * 推送消息服务：以 MQTT (Eclipse Paho) 连接 "mqtt.url" 的服务器，订阅登录用户的主题，
 * 收到的每条消息交给推送消息接收者 (PushReceiver)
 */
public class MyMqttService extends Service implements MqttCallback {

    private static final String ACTION_LOGOUT = "com.zaltavio.hbzy.mqtt.LOGOUT";

    /**
     * Read from other threads. It is true only after connect and subscribe succeed, and set false
     * at the start of disconnect.
     */
    public static volatile boolean isRunning = false;

    /**
     * Static, so it outlives service instances. It is read and written under the class lock.
     */
    private static PushReceiver pushReceiver;

    private MqttClient client;
    private String topic;

    public static void start(Context context) {
        context.startService(new Intent(context, MyMqttService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MyMqttService.class));
    }

    /**
     * 用户退出：取消其主题的订阅后停止服务
     */
    public static void logout(Context context) {
        // Sent as a start command so the unsubscribe runs on the worker thread. If the service was
        // not running, it starts only to unsubscribe and stop.
        context.startService(new Intent(context, MyMqttService.class).setAction(ACTION_LOGOUT));
    }

    public static synchronized void setPushReceiver(PushReceiver receiver) {
        pushReceiver = receiver;
    }

    private static synchronized PushReceiver getPushReceiver() {
        return pushReceiver;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final boolean logout = intent != null && ACTION_LOGOUT.equals(intent.getAction());
        // Network calls must stay off the main thread. Each command gets its own thread, and the
        // synchronized methods run them one at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (logout) {
                    unsubscribe();
                    stopSelf();
                } else {
                    connect();
                }
            }
        }, "MyMqttService").start();
        // After a restart the intent is null, which counts as a connect.
        return START_STICKY;
    }

    private synchronized void connect() {
        if (client != null && client.isConnected()) {
            return;
        }
        // Any old client is closed before a new one is made, so at most one client exists.
        disconnect();
        String url = AppConfig.getMqttUrl();
        String empCode = UserSession.INSTANCE.getEmpCode();
        // The topic template takes the employee code, so each user has their own topic.
        topic = String.format(AppConfig.getMqttTopic(), empCode);
        String connectInfo = url + " " + topic;
        try {
            // The client id is the same for each user on every connect. With a persistent session,
            // the broker can match it to the stored subscription and queued messages.
            client = new MqttClient(url, "hbzy-" + empCode, new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(false);
            // Paho reconnects after a lost connection. A failed first connect is retried only on
            // the next start command.
            options.setAutomaticReconnect(true);
            client.connect(options);
            // QoS 1 delivers at least once, so a message can arrive more than once.
            client.subscribe(topic, 1);
            isRunning = true;
            LogTracker.INSTANCE.mqttConnectMessage(connectInfo, "connected");
        } catch (MqttException e) {
            Timber.e(e, "mqtt connect failed");
            LogTracker.INSTANCE.mqttConnectMessage(connectInfo, "" + e.getMessage());
        }
    }

    private synchronized void unsubscribe() {
        try {
            if (client != null && client.isConnected() && topic != null) {
                client.unsubscribe(topic);
            }
        } catch (MqttException e) {
            Timber.e(e, "mqtt unsubscribe failed");
        }
    }

    private synchronized void disconnect() {
        isRunning = false;
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            Timber.e(e, "mqtt disconnect failed");
        }
        // Cleared even when disconnect or close failed, so the next connect always builds a new
        // client.
        client = null;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only logged. Reconnecting is left to automatic reconnect.
        LogTracker.INSTANCE.mqttConnectMessage("" + topic, "connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String content = new String(message.getPayload(), StandardCharsets.UTF_8);
        LogTracker.INSTANCE.mqttMessage(topic, content);
        // With no receiver set, the message is logged and then dropped.
        PushReceiver receiver = getPushReceiver();
        if (receiver != null) {
            receiver.onPushMessage(new PushMessage(topic, content));
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        // onDestroy runs on the main thread, so the disconnect runs later on its own thread, after
        // the service is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, "MyMqttService-stop").start();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
