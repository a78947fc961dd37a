package com.zaltavio.hbzy.mqtt;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.AppEvents.PushMessageClickEvent;
import com.ixmelor.android.util.AppUtils2;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.mqtt.handler.ApplyHandler;
import com.zaltavio.hbzy.mqtt.handler.DayNewsHandler;
import com.zaltavio.hbzy.mqtt.handler.DebugHandler;
import com.zaltavio.hbzy.mqtt.handler.GeneralHandler;
import com.zaltavio.hbzy.mqtt.handler.ImportantNewsHandler;
import com.zaltavio.hbzy.mqtt.handler.ImportantNoticeHandler;
import com.zaltavio.hbzy.mqtt.handler.InteractiveHandler;
import com.zaltavio.hbzy.mqtt.handler.MailHandler;
import com.zaltavio.hbzy.mqtt.handler.NewsHandler;
import com.zaltavio.hbzy.mqtt.handler.PrepareCallback;
import com.zaltavio.hbzy.mqtt.handler.PushHandler;
import com.zaltavio.hbzy.mqtt.handler.SaleNewsHandler;
import com.zaltavio.hbzy.mqtt.handler.ToReadHandler;
import com.zaltavio.hbzy.mqtt.handler.TodoHandler;

import timber.log.a_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMessageProcessor implements PrepareCallback, PushReceiver {
    private final HandlerRegistry registry;

    public PushMessageProcessor(HandlerRegistry registry) {
        this.registry = registry;
    }

    public static PushHandler createHandler(long id, PushMessage pushMessage) {
        String type = pushMessage.getPushType();
        if (type.equalsIgnoreCase("news")) {
            return new NewsHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("mail") || type.equalsIgnoreCase("EMAIL")) {
            return new MailHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("todo")) {
            return new TodoHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("toread")) {
            return new ToReadHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("apply")) {
            return new ApplyHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("dayNews")) {
            return new DayNewsHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("saleNews")) {
            return new SaleNewsHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("debug")) {
            return new DebugHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("ZYXW")) {
            return new ImportantNewsHandler(id, pushMessage);
        } else if (type.equalsIgnoreCase("ZYGG")) {
            return new ImportantNoticeHandler(id, pushMessage);
        } else
            return new GeneralHandler(id, pushMessage);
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
        DebugLog.logDebug("PushMessageProcessor", "" + message);

        if (!message.valid())
            return;

        if (!message.promptUser()) {
            a_2.a("not prompt user for message: " + message);
            return;
        }

        final PushHandler hander = createHandler(message.messageId, message);
        if (hander instanceof InteractiveHandler) {
            InteractiveHandler interactiveHandler = (InteractiveHandler) hander;
            interactiveHandler.showInteractive();
        } else
            hander.prepare(this);
    }

    // Handlers are only executed while the app is in the background; otherwise they are discarded.
    private void dispatch(PushHandler handler) {
        if (isAppInBackground()) {
            registry.putHandler(handler.getHandlerId(), handler);
            handler.execute();
        } else {
            handler.discard();
        }
    }

    @Override
    public void onPrepared(boolean success, final PushHandler handler) {
        if (success) {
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
            a_2.a("onMessagePrepared failed. " + handler.getDescription());
    }


    private boolean isAppInBackground() {
        return !AppUtils2.isAppForeground();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickPushMessageNotification(PushMessageClickEvent event) {
        if (event != null) {
            final PushHandler pushHandler = registry.getHandler(event.messageId);
            if (pushHandler != null)
                pushHandler.onClick();
            registry.removeHandler(event.messageId);
        }
    }
}
