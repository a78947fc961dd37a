/*
 * Confirmation dialog with a title plus confirm and cancel buttons whose clicks are forwarded to a
 * DeleteListener. Views are built in onCreate, so they exist only once the dialog is shown. The
 * cancel button and its divider line can be hidden through the five-argument constructor, and
 * neither button dismisses the dialog itself.
 */
package com.zaltavio.hbzy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class DeleteConfirmDialog extends Dialog {
    private String title;
    private String confirmText;
    private String cancelText;
    /**
     * Defaults to true, so the four-argument constructor shows the cancel button.
     */
    private Boolean showCancel=true;
    private DeleteListener listener;
    private Context context;


    public DeleteConfirmDialog(Context context, String title, String confirmText,
                               String cancelText) {
        super(context, R.style.deletedialog);
        this.context = context;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public DeleteConfirmDialog(Context context, String title, String confirmText,
                               String cancelText,Boolean showCancel) {
        super(context, R.style.deletedialog);
        this.context = context;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.showCancel=showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.newdeletedialog, null);
        setContentView(view);
        TextView titleDoc = (TextView) view.findViewById(com.melletix.k9.R.id.title);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView cancel = view.findViewById(R.id.cancel);
        // The divider's visibility follows the cancel button, so both are shown or hidden
        // together.
        View lineView=view.findViewById(R.id.viewline);
        if(showCancel) {
            cancel.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        else {
            cancel.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        titleDoc.setText(title);
        confirm.setText(confirmText);
        // The cancel text is set even when the button is hidden.
        cancel.setText(cancelText);
        confirm.setOnClickListener(new ButtonClickListener());
        cancel.setOnClickListener(new ButtonClickListener());
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen width in pixels, truncated to an int; for example, a
        // 1080-pixel-wide screen gives 864.
        params.width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.8);
        window.setAttributes(params);
    }


    /**
     * Must be called before either button is clicked, since the click handler calls the listener
     * without checking for null.
     */
    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * One listener class serves both buttons and tells them apart by view id; clicks on any other
     * view are ignored.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    listener.onConfirm();
                    break;
                case R.id.cancel:
                    listener.onCancel();
                    break;
            }
        }
    }
}
