/*
 * Dialog that asks for a note, with confirm and cancel buttons reported to a NoteListener. Views
 * are inflated in onCreate. Confirm passes the entered text on only when it is not empty and then
 * clears the field; otherwise it shows a toast asking for a note. Neither button dismisses the
 * dialog.
 */
package com.zaltavio.hbzy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.util.StringUtils;

public class NoteInputDialog extends Dialog {
    private NoteListener listener;
    private EditText noteInput;
    private Context context;
    public NoteInputDialog(Context context) {
        super(context, R.style.deletedialog);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.newcheckdialog, null);
        setContentView(view);
        noteInput=view.findViewById(R.id.noteInput);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView cancel = view.findViewById(R.id.cancel);
        confirm.setOnClickListener(new ButtonClickListener());
        cancel.setOnClickListener(new ButtonClickListener());
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen width, truncated; for example, a 720-pixel screen gives 576.
        params.width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.8);
        window.setAttributes(params);
    }


    /**
     * Must be set before any click, since both branches call the listener without a null check.
     */
    public void setListener(NoteListener listener) {
        this.listener = listener;
    }

    public interface NoteListener {
        void onConfirm(String noteText);

        void onCancel();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    if (!StringUtils.isEmptyOrNull(noteInput.getText().toString()))
                    { listener.onConfirm(noteInput.getText().toString());
                        // Clearing after confirm means reopening the same dialog instance starts
                        // with an empty field.
                        noteInput.setText("");}
                    else
                        Toast.makeText(context, "请填写备注", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.cancel:
                    listener.onCancel();
                    break;
            }
        }
    }

}
