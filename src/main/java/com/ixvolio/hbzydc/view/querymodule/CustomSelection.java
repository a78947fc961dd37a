/*
 * Two-field numeric range input whose type chooses the unit labels, the upper bound and the
 * sentinel used for an open end: 13 and 30 for TYPE_MG, 10000 for TYPE_PRICE. An empty field reads
 * as -1, and the validation, display and server methods each treat -1 as an open end. Every text
 * edit calls the ValidityListener so the owner can re-check the range.
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;

public class CustomSelection extends LinearLayout {
	private EditText fromEdit;
	private EditText toEdit;
	private ValidityListener listener;
	private TextView fromLabel;
	private TextView toLabel;
	/**
	 * Starts as TYPE_MG, so the labels keep their layout text until a different type is set.
	 */
	private int type = TYPE_MG;
	public static int TYPE_MG = 1;
	public static int TYPE_PRICE = 2;
	
	public interface ValidityListener {
		public void isValid();
	}

	public CustomSelection(Context context) {
		super(context);
	}

	public CustomSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSelection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTextChangeListener(ValidityListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns early when the type is unchanged, so setting TYPE_MG on a fresh view leaves the
	 * labels untouched.
	 */
	public void setCustomSelectionType(int type) {
		if (type == this.type) {
			return;
		}
		this.type = type;
		if (this.type == TYPE_MG) {
			fromLabel.setText("mg至");
			toLabel.setText("mg");
		} else {
			fromLabel.setText("元(含)");
			toLabel.setText("元(不含)");
		}
	}
	
	/**
	 * Empty text gives -1; Integer.parseInt throws NumberFormatException on text that is not an
	 * int.
	 */
	public int getFrom() {
		String fromStr = fromEdit.getText().toString();
		if (StringUtils.hasText(fromStr)) {
			return Integer.parseInt(fromStr);
		}
		return -1;
	}

	public int getTo() {
		String toStr = toEdit.getText().toString();
		if (StringUtils.hasText(toStr)) {
			return Integer.parseInt(toStr);
		}
		return -1;
	}
	
	public boolean isFromValid() {
		String fromStr = fromEdit.getText().toString();
		return StringUtils.hasText(fromStr);
	}
	
	public boolean isToValid() {
		String toStr = toEdit.getText().toString();
		return StringUtils.hasText(toStr);
	}
	
	/**
	 * A GONE view always passes. Zero or a value at or above the limit fails, e.g. MG from 13
	 * fails; an empty side (-1) passes; with both filled, from 5 to 3 fails and 3 to 5 passes.
	 */
	public boolean isRangeValid() {
        if (this.getVisibility() == View.GONE) {
            return true;
        }
		int from = getFrom();
		int to = getTo();
		int maxNumber = 10000;
		if (type == TYPE_MG) {
			maxNumber = 13;
		}
		if (from == 0 || to == 0 || from >=maxNumber || to >= maxNumber) {
			return false;
		}
		if (!isFromValid() || !isToValid()) {
			return true;
		}
		if (to >= from) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns either an error message or a range description; e.g. MG from empty and to 8 gives
	 * "8mg以下", and price 100 to 200 gives "100元(含)至200元(不含)".
	 */
	public String getValueToShow() {
		String result = "";
		int from = getFrom();
		int to = getTo();
		if (type == TYPE_MG) {
			if (from == 0 || to == 0 || from >= 13 || to >= 13) {
				return "焦油含量只能输入大于0小于13的数字";
			} else {
				StringBuilder sb = new StringBuilder();
				if (from < 0 && to < 0) {
					return "";
				} else if (from < 0) {
					sb.append(to).append("mg以下");
				} else if (to < 0) {
					sb.append(from).append("mg以上");
				} else {
					if (from == to) {
						sb.append(from).append("mg");
					} else if (from < to) {
						sb.append(from).append("mg至").append(to).append("mg");
					} else {
						return "焦油含量的结束值不能小于起始值";
					}
				}
				result = sb.toString();
			}
		} else { //price
			if (from == 0 || to == 0 || from >= 10000 || to >= 10000) {
				return "价格区间只能输入大于0小于10000的数字";
			} else {
				StringBuilder sb = new StringBuilder();
				if (from <= 0 && to <= 0) {
					return "";
				} else if (from < 0) {
					sb.append(to).append("元(不含)").append("以下");
				} else if (to < 0) {
					sb.append(from).append("元(含)").append("以上");
				} else {
					if (from == to) {
						sb.append(from).append("元(含)");
					} else if (from < to) {
						sb.append(from).append("元(含)至").append(to).append("元(不含)");
					} else {
						return "价格区间结束值不能小于起始值";
					}
				}
				result = sb.toString();
			}
		} 
		return result;
	}
	
	/**
	 * Non-positive values leave a field as it is, and a to value equal to the open-end sentinel
	 * clears the to field, undoing what getValueToServer fills in.
	 */
	public void setRange(int from, int to) {
		if (from > 0) {
			fromEdit.setText(from + "");
		}
		if (to > 0) {
			toEdit.setText(to + "");
		}
		
		if (type == TYPE_MG) {
			if (to == 30) {
				toEdit.setText("");
			}
		} else {
			if (to == 10000) {
				toEdit.setText("");
			}
		}
	}
	
	/**
	 * Fills an open lower end with 0 and an open upper end with 30 or 10000; e.g. MG from 5 with
	 * empty to gives "5,30". Both empty, or from above to, gives "".
	 */
	public String getValueToServer() {
		int from = getFrom();
		int to = getTo();
		if (from <= 0 && to <= 0) {
			return "";
		}
		if (type == TYPE_MG) {
			if (from < 0) {
				return "0," + to;
			}
			if (to < 0) {
				return from + "," + 30;
			}
			if (from <= to) {
				return from + "," + to;
			}
		} else {
			if (from < 0) {
				return "0," + to;
			}
			if (to < 0) {
				return from + "," + 10000;
			}
			if (from <= to) {
				return from + "," + to;
			}
		}
		return "";
	}
	
	/**
	 * The field and label lookups here must run before any getter or setter, which dereference
	 * them without checks.
	 */
	@Override
	protected void onFinishInflate() {
		fromEdit = (EditText) findViewById(R.id.from);
		toEdit = (EditText) findViewById(R.id.to);
		
		fromLabel = (TextView)findViewById(R.id.text01);
		toLabel = (TextView)findViewById(R.id.text02);
		
		fromEdit.addTextChangedListener(textWatcher);
		toEdit.addTextChangedListener(textWatcher);
		super.onFinishInflate();
	}
	
	/**
	 * Only afterTextChanged acts, so the listener sees the text after each edit.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (listener != null) {
				listener.isValid();
			}
		}
	};
}
