/*
 * Binds the call switch checkbox to the ContactPhoneAlert singleton, showing its stored state and
 * toasting the result of each toggle.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.ContactPhoneAlert;

public class ContactSettingView extends LinearLayout{
	public ContactSettingView(Context context, AttributeSet attr){
		super(context, attr);
	}
	public ContactSettingView(Context context){
		super(context);
	}
	/**
	 * Must run after the layout containing R.id.call_switch is inflated. The box is only ever
	 * checked here, so the off state comes from the layout.
	 */
	public void initCallSwitch(){
		final ContactPhoneAlert alert = ContactPhoneAlert.getInstance(getContext());
		CheckBox chkbox = (CheckBox)findViewById(R.id.call_switch);
		if(alert.isEnabled()){
			chkbox.setChecked(true);
		}
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		    public void onCheckedChanged(CompoundButton compoundButton, boolean enable) { 
		        String message = null;
		        // A false return from setEnabled shows the failure toast, and the checkbox keeps
		        // the state the user chose.
		        if(alert.setEnabled(enable)){
		        	if(!enable){
		        		message = "来电显示已关闭";
		        	}else{
		        		message = "来电显示已开启";
		        	}
		        }else{
		        	message = "设置失败";
		        }
		        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		    }  
		});  
	}

}
