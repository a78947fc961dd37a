/*
 * Base for the filter panels below, which are LinearLayouts that fill resultToShow and
 * resultToServer and keep a DefaultValue. Reading getResultToServer first calls saveDefaultValue,
 * so fetching the server string also stores the current state. Both init overloads are empty here,
 * so each subclass overrides the form it uses, and isValid reports true unless overridden.
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

public abstract class AbstractModule extends LinearLayout implements ModuleResultProvider {

	protected String resultToShow;
	protected String resultToServer;
	protected DefaultValue defaultValue;
	
	public AbstractModule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public AbstractModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public AbstractModule(Context context) {
		super(context);
		
	}

	@Override
	public String getResultToShow() {
		return resultToShow;
	}

	@Override
	public String getResultToServer() {
		// Saving before returning means every read of the server value also refreshes the stored
		// DefaultValue.
		saveDefaultValue();
		return resultToServer;
	}
	
	public void init(Calendar calendar, DefaultValue defaultValue) {
	}
	
	public void init(Calendar calendar, DefaultValue defaultValue, boolean useHalfMonth) {
	}
	
	@Override
	public DefaultValue getDefaultValue() {
		return defaultValue;
	}

	public abstract void saveDefaultValue();

	public abstract void reset();
	
	@Override
	public boolean isValid() {
		return true;
	}
}
