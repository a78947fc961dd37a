/*
 * Inflates a contact detail row into itself at construction and fills its department text from a
 * position and a department.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;

public class ContactDetailDeptContainer extends LinearLayout{

	public ContactDetailDeptContainer(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public ContactDetailDeptContainer(Context context){
		super(context);
		initView(context);
	}

	TextView positionView; 
	TextView moreDeptView;
	TextView moreWorkView;
	
	
	private void initView(Context context){
		// Inflated with a null root and then added with MATCH_PARENT width and WRAP_CONTENT
		// height, so the row stretches across this container.
		View view = inflate(context, R.layout.contact_detail_item, null);
		positionView = (TextView)view.findViewById(R.id.position_pic);
		moreDeptView = (TextView)view.findViewById(R.id.contact_moredp);
		moreWorkView = (TextView)view.findViewById(R.id.contact_morework);
		this.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	}


	/**
	 * Joins position and department with two spaces, e.g. "Manager" and "Sales" give "Manager
	 * Sales". A department alone gets two leading spaces, and when both are empty the view keeps
	 * its previous text.
	 */
	public void setDeptInfo(String position , String department){
		if(!StringUtils.hasText(position)){
			position = "";
		}
		if(StringUtils.hasText(department)){
			position = position +"  "+department;
		}
		if(StringUtils.hasText(position)){
			moreDeptView.setText(position);
		}
	}
}
