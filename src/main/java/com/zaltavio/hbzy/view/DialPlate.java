/*
 * Keeps the digits typed on a dial pad in a buffer, mirrors the buffer into a display view, and
 * reports each change and confirmation to a DialPlateListener. A clicked view other than the
 * delete button, confirm button or display is cast to DialButton, and its number is appended.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialPlate extends LinearLayout implements  View.OnClickListener,View.OnLongClickListener{
	private StringBuffer inputBuffer = new StringBuffer();
	private TextView displayView;
	private Button deleteButton;
	private Button confirmButton;
	private boolean inputEnabled = true;
	private DialPlateListener listener;
	
	public DialPlate(Context context, AttributeSet att) {
		super(context, att);
	}
	
	public DialPlate(Context context) {
		super(context);
	}
	
	public void setProcessQueryListener(DialPlateListener listner){
		this.listener = listner;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// A long press clears the whole buffer only when it holds two or more characters;
		// otherwise it returns false, so the press is not consumed.
		if(inputBuffer.length() < 2){
			return false;
		}
		inputBuffer.delete(0, inputBuffer.length());
		displayView.setText(inputBuffer.toString());
		if(listener != null){
			listener.onInputChanged(inputBuffer.toString());
		}
		return true;
	}
	
	
	public void setInputHint(String hint){
		displayView.setHint(hint);
	}
	
	@Override
	public void onClick(View view) {
		if(view == deleteButton){
			if(inputBuffer.length() < 1){
				return;
			}
			inputBuffer.deleteCharAt(inputBuffer.length() - 1);
			displayView.setText(inputBuffer.toString());
			if(listener != null){
				listener.onInputChanged(inputBuffer.toString());
			}
		}else if(view == confirmButton || view == displayView){
			if(listener != null){
				listener.onConfirm();
			}
		}else{
			// Input stops at 15 characters, and a listener whose getInputState returns 0 blocks
			// appending; with no listener, input is accepted up to the limit.
			if(inputBuffer.length() >= 15){
				return;
			}
			if(listener!= null && listener.getInputState() == 0){
				return;
			}
			DialButton button = (DialButton)view;
			inputBuffer.append(button.getNumber());
			displayView.setText(inputBuffer.toString());
			if(listener != null){
				listener.onInputChanged(inputBuffer.toString());
			}
		}
		return;
	}
	
	/**
	 * onInputChanged receives the full buffer after each edit, not just the changed character.
	 */
	public interface DialPlateListener{
		public void onConfirm();
		public int getInputState();
		public void onInputChanged(String input);
	}

}
