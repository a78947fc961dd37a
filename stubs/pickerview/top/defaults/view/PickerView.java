// Stand-in for the PickerView library's top.defaults.view.PickerView (a wheel picker): the called members only, handed on to Android's NumberPicker.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class PickerView extends NumberPicker {

    public interface PickerItem {
        String getText();
    }

    public static abstract class Adapter<T extends PickerItem> {
        public abstract int getItemCount();

        public abstract T getItem(int index);

        public String getText(int index) {
            return getItem(index).getText();
        }
    }

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(PickerView pickerView, int previousPosition, int selectedItemPosition);
    }

    private Adapter adapter;
    private OnSelectedItemChangedListener listener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onSelectedItemChanged(PickerView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        String[] texts = new String[adapter.getItemCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter.getText(i);
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemPosition(int position) {
        int previous = getValue();
        setValue(position);
        if (listener != null && getValue() != previous) {
            listener.onSelectedItemChanged(this, previous, getValue());
        }
    }
}
