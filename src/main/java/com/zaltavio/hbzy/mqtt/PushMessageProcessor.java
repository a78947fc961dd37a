/*
 * Turns incoming push messages into handlers and runs them. start subscribes to the event bus and
 * makes this object the MQTT service's receiver, and stop undoes both in reverse order. Each valid
 * message that should prompt the user gets a handler chosen by its push type. Interactive handlers
 * show themselves; the others prepare and then report back through onResult. A successful result
 * is passed to the UI callback, which keeps the handler in the registry and executes it only while
 * the app is in the background. A later notification click arrives as a bus event, looks up that
 * handler by message id, runs its action and removes it.
 */
package com.zaltavio.hbzy.mqtt;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.AppEvents.PushMessageClickEvent;
import com.ixmelor.android.util.AppUtils2;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.mqtt.handler.ActionCloseHandler;
import com.zaltavio.hbzy.mqtt.handler.AgentApproveHandler;
import com.zaltavio.hbzy.mqtt.handler.AgentMyRequestHandler;
import com.zaltavio.hbzy.mqtt.handler.AgentReadHandler;
import com.zaltavio.hbzy.mqtt.handler.BaseMessageHandler;
import com.zaltavio.hbzy.mqtt.handler.DailySalesReportHandler;
import com.zaltavio.hbzy.mqtt.handler.DocumentDetailHandler;
import com.zaltavio.hbzy.mqtt.handler.DocumentNewsHandler;
import com.zaltavio.hbzy.mqtt.handler.DocumentNoticeHandler;
import com.zaltavio.hbzy.mqtt.handler.EmailHandler;
import com.zaltavio.hbzy.mqtt.handler.InteractiveHandler;
import com.zaltavio.hbzy.mqtt.handler.LogFilterHandler;
import com.zaltavio.hbzy.mqtt.handler.MarketDetailHandler;
import com.zaltavio.hbzy.mqtt.handler.ResultCallback;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMessageProcessor implements ResultCallback, PushReceiver {
    private final HandlerRegistry registry;

    public PushMessageProcessor(HandlerRegistry registry) {
        this.registry = registry;
    }

    public static BaseMessageHandler createHandler(long id, PushMessage pushMessage) {
        String type = pushMessage.getPushType();
        if (type.equalsIgnoreCase("news")) {
            return new DocumentDetailHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("mail") || type.equalsIgnoreCase("EMAIL")) {
            return new EmailHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("todo")) {
            return new AgentApproveHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("toread")) {
            return new AgentReadHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("apply")) {
            return new AgentMyRequestHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("dayNews")) {
            return new DailySalesReportHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("saleNews")) {
            return new MarketDetailHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("debug")) {
            return new LogFilterHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("ZYXW")) {
            return new DocumentNewsHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("ZYGG")) {
            return new DocumentNoticeHandler(id, pushMessage);
        } else
            return new ActionCloseHandler(id, pushMessage);
    }

    /**
     * 开始处理推送消息：接收 MQTT 服务交来的消息与通知的点击
     */
    public void start() {
        register();
        MyMqttService.setPushReceiver(this);
    }

    public void stop() {
        MyMqttService.setPushReceiver(null);
        unregister();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPushMessage(PushMessage message) {
        // The message is logged before validation, so rejected messages also appear in the debug
        // log.
        DebugLog.logDebug("PushMessageProcessor", "" + message);

        if (!message.valid())
            return;

        // A message with promptUser false is valid but produces no handler at all.
        if (!message.promptUser()) {
            Timber.d("not prompt user for message: " + message);
            return;
        }

        // The message id becomes the handler's id.
        final BaseMessageHandler hander = createHandler(message.messageId, message);
        // Interactive handlers are shown directly; the others are handed this processor as the
        // callback that receives onResult.
        if (hander instanceof InteractiveHandler) {
            InteractiveHandler interactiveHandler = (InteractiveHandler) hander;
            interactiveHandler.showInteractive();
        } else
            hander.handle(this);
    }

    // Handlers are only executed while the app is in the background; otherwise they are discarded.
    private void dispatch(BaseMessageHandler handler) {
        // A handler in the foreground is never put in the registry, so a later click for its id
        // finds nothing and only the remove step runs.
        if (isAppInBackground()) {
            registry.putHandler(handler.getMessageId(), handler);
            handler.execute();
        } else {
            handler.discard();
        }
    }

    @Override
    public void onResult(boolean success, final BaseMessageHandler handler) {
        if (success) {
            // The dispatch runs inside the UI callback, so registry writes happen there rather
            // than on the thread that reported the result.
            AsyncTasks.runOnUiThreadDefault(new AsyncTasks.UiCallback() {
                @Override
                public void runOnUiThread(Object data) {
                    dispatchOnUi((Integer) data);
                }

                public void dispatchOnUi(Integer data) {
                    dispatch(handler);
                }
            });
        } else
            Timber.d("onMessagePrepared failed. " + handler.getDescription());
    }


    private boolean isAppInBackground() {
        return !AppUtils2.isAppForeground();
    }

    /**
     * MAIN mode delivers clicks on the main thread, where the registry is read and cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPushMessageNotification(PushMessageClickEvent event) {
        if (event != null) {
            final BaseMessageHandler pushHandler = registry.getHandler(event.messageId);
            if (pushHandler != null)
                pushHandler.executeAction();
            // The entry is removed even when no handler was found, so each click uses up its entry
            // and a second click for the same id does nothing.
            registry.removeHandler(event.messageId);
        }
    }
}
