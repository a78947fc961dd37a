package standin.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The push-message server for MyMqttService: an in-process MQTT broker (Moquette) on 127.0.0.1,
 * without persistence; the server side publishes push messages to a user's topic.
 */
public final class PushBroker {
    private final Server server = new Server();

    private PushBroker() {
    }

    public static PushBroker start(int port) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        PushBroker broker = new PushBroker();
        broker.server.startServer(new MemoryConfig(p));
        return broker;
    }

    /** Publishes one push message (PushMessage.MessageContent's JSON) to the topic. */
    public void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8)))
                .build(), "stand-in-server");
    }

    /** How many clients are connected. */
    public int connectedClients() {
        return server.listConnectedClients().size();
    }

    public void stop() {
        server.stopServer();
    }
}
