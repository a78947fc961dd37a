/*
 * Base layout for industry data panels, sharing one association listener that subclasses invoke on
 * item taps; the field is null until set, so callers check it.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvolio.hbzydc.view.querymodule.DefaultValue;

/**
 * 该类是各种行业数据view的基类，数据填充就由子类实现.
 * 1：行业数据view实现了关联点击事件，就应该调用setAssociateListener()传
 *    入监听器。
 * 2:bindData()方法由子类实现，数据填充，如果加载了错误的数据，还要实现处
 *   理。
 */
public abstract class AbstractIndustryView extends LinearLayout {

	protected IndustryListener listener;

	public AbstractIndustryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractIndustryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractIndustryView(Context context) {
		super(context);
	}

	/**
	 * Returns whether data was accepted; FinanceView returns false for null or another type.
	 */
	public abstract boolean bindData(Object data);
	public interface IndustryListener {
		/**
		 * FinanceView passes "financeinfo" as prefix together with its current DefaultValue, which
		 * may be null.
		 */
		void onAssociate(String prefix, String data, View view, DefaultValue value);
	}

	public void setAssociateListener(IndustryListener listener) {
		this.listener = listener;
	}

}
