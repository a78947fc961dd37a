/*
 * Dialog preference holding an integer picked with a SeekBar. The constructor reads its settings
 * from android-namespace XML attributes. The dialog shows an optional message above a value label
 * and the bar. Each move of the bar updates the label, stores the value and notifies listeners.
 */
package com.zaltavio.hbzy.hand;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 对话框中带SeekBar的Preference，能动态从XML取到属性。
 */
public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView valueView, messageView;
	private Context context;
	private String dialogMessage, unitSuffix;
	private int defaultValue, maxValue, currentValue = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The android:text attribute serves as the unit suffix; defaultValue falls back to 0 and
		// max to 100 when absent.
		dialogMessage = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "dialogMessage");
		unitSuffix = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");
		defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue", 0);
		maxValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max",
				100);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		messageView = new TextView(context);
		if (dialogMessage != null) {
			messageView.setText(dialogMessage);
			layout.addView(messageView);
		}
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layout2);
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_VERTICAL);
		valueView.setTextSize(24f);
		valueView.setWidth(70);
		layout2.addView(valueView);

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout2.addView(seekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Reloads the stored value each time the dialog is built, using the XML default when
		// nothing is stored yet.
		if (shouldPersist()) {
			currentValue = getPersistedInt(defaultValue);
		}

		seekBar.setMax(maxValue); // 这个属性，我直接可以从XML读到。
		seekBar.setProgress(currentValue);
		return layout;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// On restore, reads the stored value, or 0 when not persisting; otherwise uses the
		// supplied default, which must be an Integer.
		if (restore)
			currentValue = shouldPersist() ? getPersistedInt(this.defaultValue)
					: 0;
		else
			currentValue = (Integer) defaultValue;
	}

	/**
	 * Runs on every change, including ones made by setProgress. Example: value 30 with suffix "
	 * px" shows "30 px". The value is saved at once, before the dialog closes, and
	 * callChangeListener's result is ignored.
	 */
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		String t = String.valueOf(value);
		valueView.setText(unitSuffix == null ? t : t.concat(unitSuffix));
		if (shouldPersist())
			persistInt(value);
		callChangeListener(new Integer(value));
	}

	/**
	 * Required by the listener interface; nothing needs doing when tracking starts or stops.
	 */
	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

}
