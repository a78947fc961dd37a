package com.zaltavio.hbzy.chat.view.swicher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关: the chat settings' on/off switch (IMSettingView, ChatIMSetActivity), the platform's
 * two-state switch under the app's own name.
 */
public class Switch extends android.widget.Switch {
    /**
     * Both constructors pass straight to android.widget.Switch. The second is the one used for XML
     * inflation.
     */
    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
