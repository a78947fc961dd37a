/*
 * Provides a password field that blocks the system keyboard and paste, shows its own keyboard
 * popup on touch, and keeps the typed password in a PasswordEncrypt object keyed by a per-instance
 * id. Ids come from a static counter shared by all instances. A static map from id to popup lets a
 * touch on one field dismiss the others' popups. Detaching any field dismisses every popup, resets
 * the counter and releases that field's native state; reattaching recreates the state under the
 * same id.
 */
package com.example.legusafekeyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SafeEditText extends EditText {
    private SafeKeyboardPopup popup;
    private Context context;
    private int popupMode = 0;
    private String popupHint = "";

    private PasswordEncrypt encrypter;

    public int passId = 0;       //密码框的ID，指定当前类的实例的密码时使用
    /**
     * Next id to hand out. Each constructor increments it, and it is reset to 0 when any instance
     * detaches.
     */
    static int instanceCount = 0;

    /**
     * Shared by all instances, keyed by passId and filled lazily on first touch.
     */
    static HashMap<Integer, SafeKeyboardPopup> popups = new HashMap<Integer, SafeKeyboardPopup>();

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        disableSoftInput(this);
        // For example, the first two fields created get passId 0 and 1, and the counter then holds
        // 2.
        passId = instanceCount;
        instanceCount += 1;
        encrypter = new PasswordEncrypt(passId);
        setLongClickable(false);
    }

    public SafeEditText(Context context, AttributeSet attrs, int popupMode, String popupHint){
        super(context, attrs);
        this.context = context;
        this.popupMode = popupMode;
        this.popupHint = popupHint;
        disableSoftInput(this);
        passId = instanceCount;
        instanceCount += 1;
        encrypter = new PasswordEncrypt(passId);
    }

    @Override
    public int getId() {          //获取密码框的ID
        // Returns the password id in place of any view id assigned to this view.
        return passId;
    }

    public void disableSoftInput(EditText editText){
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //隐藏系统软键盘
        String methodName = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 16 and up use setShowSoftInputOnFocus, 14 and 15 use the older name, and below 14
        // the input type is cleared instead. Only a missing method falls back to TYPE_NULL; other
        // reflection failures just print the stack trace.
        if (sdkVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (sdkVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);    //屏蔽系统的输入法
        } else {
            Class<EditText> editTextClass = EditText.class;
            Method setSoftInputShownOnFocus;
            try {
                setSoftInputShownOnFocus = editTextClass.getMethod(methodName, boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(!popups.isEmpty()) {
                for(Map.Entry<Integer,SafeKeyboardPopup> entry : popups.entrySet()) {
                    Integer key = entry.getKey();
                    if(key != passId) {
                        popups.get(key).dismiss();
                    }
                }
            }

            // The popup is created once per instance and registered so that other fields can
            // dismiss it.
            if(popup == null) {
                popup = new SafeKeyboardPopup(this.context, this,this.popupMode, this.popupHint, encrypter);
                popups.put(passId,popup);
            }
            if(popup.isShowing() ) {
                return true;
            }
            else {
                popup.show(this);
            }
            return true;
        }
        // Every touch event is reported as consumed, whatever its action.
        return true;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Paste is swallowed and reported as handled, so clipboard text never reaches the field.
        if (id == android.R.id.paste) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }


    public String getString() {
        return encrypter.fetchPass(passId);
    }

    public String getHash() { return encrypter.fetchHash(passId); }

    @Override
    protected void onDetachedFromWindow() {
        setText("");
        super.onDetachedFromWindow();
        // Dismisses the popups of every registered field, not only this one, before the map is
        // emptied.
        if(!popups.isEmpty()) {
            for(Map.Entry<Integer,SafeKeyboardPopup> entry : popups.entrySet()) {
                Integer key = entry.getKey();
                popups.get(key).dismiss();
            }
        }
        popups.clear();

        // After this reset, the next field created gets passId 0 again, even while other fields
        // with low ids still exist.
        instanceCount = 0;
        popup = null;
        encrypter.release();
        encrypter = null;
        Log.v("dz", "onDetachedFromWindow");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the native state released on detach, reusing the same passId.
        if (encrypter == null) {
            encrypter = new PasswordEncrypt(passId);
        }
        setText("");
    }


}
