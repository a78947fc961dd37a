/*
 * Turns typed or pasted text into email address tokens, shown as radio buttons that wrap into rows
 * ahead of a trailing EditText child found after inflation under the name "editText2". Text is
 * committed on Enter, on a typed trailing space, on a multi-character insertion containing ", ",
 * or when focus is lost. Each candidate is checked against the platform email pattern, and a
 * failure flashes an error popup for one second. The addresses list and the token children share
 * positions, and each token's id equals its index, so adding, selecting and removing all depend on
 * that order. onLayout records the width that the next onMeasure uses to count rows.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltavio.mail.ui.Address;
import com.ixmelor.android.util.ResourceUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Children are the tokens followed by the EditText, which must come last in the XML because
 * addView always inserts before the last child.
 */
public class EmailTokenGroup2 extends ViewGroup {
    private EditText editText;
    /**
     * Kept parallel to the token children: entry i belongs to the child at index i, and
     * removeViewAt removes both by the same index.
     */
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * Set by onLayout and read by the next onMeasure; while layoutRight is still 0, before the
     * first layout, onMeasure skips wrapping and reports one row.
     */
    private int layoutLeft = 0;
    private int layoutRight = 0;
    /**
     * Pixel gap between tokens and between rows, converted from 2dp in init.
     */
    private int spacing = 0;
    private InputMethodManager inputMethodManager;
    /**
     * Index, and therefore id, of the checked token, or -1 when none is checked.
     */
    private int checkedId = -1;
    private PopupWindow errorPopup;
    private TokenFocusListener focusListener;
    private View anchorView;


    public EditText getEditText() {
        return editText;
    }

    public EmailTokenGroup2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmailTokenGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The listeners read editText only when they fire, because it is assigned in onFinishInflate,
     * after the constructor has run.
     */
    private void init(Context context) {
        float scale = getResources().getDisplayMetrics().density;
        // For example, at density 1.5 this gives 2 × 1.5 + 0.5 = 3.5, truncated to 3 px.
        spacing = dpToPx(2, scale);
        inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        setClickable(true);
        // A tap on empty space in the group moves focus to the field, opens the soft keyboard and
        // puts the cursor at the end, so typing appends.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, 0);
                editText.setSelection(editText.getText().length());
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forwards the long press to the field; returning false reports it as not
                // consumed.
                editText.performLongClick();
                return false;
            }
        });
        // The popup content shows a fixed error message in white on a translucent dark background;
        // the popup spans the full width and wraps its height.
        TextView config = new TextView(getContext());
        config.setBackgroundResource(R.color.darkwithalpha);
        config.setPadding(0, 10, 0, 10);
        config.setText("邮件地址格式不正确");
        config.setTextColor(Color.WHITE);
        config.setGravity(Gravity.CENTER);
        errorPopup = new PopupWindow(config, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Address.parse may return null, in which case nothing is added; otherwise each parsed address
     * goes through addAddress, which skips duplicates.
     */
    public void addFromString(String str) {
        Address[] mAddresses = Address.parse(str);
        if (mAddresses == null) {
            return;
        }
        addAddresses(mAddresses);
    }

    public void setFocusChangeListener(TokenFocusListener focusChangeListener) {
        focusListener = focusChangeListener;
    }

    /**
     * Removes every child except the last, which is the EditText, so the field survives. Repeated
     * removal at index 0 walks through the tokens without renumbering; with 3 tokens plus the
     * field, count 4 gives three removals.
     */
    @Override
    public void removeAllViews() {
        addresses.clear();
        int mChildCount = getChildCount();
        mChildCount--;
        for (int i = 0; i < mChildCount; i++) {
            super.removeViewAt(0);
        }
        setCheckedId(-1);
    }

    /**
     * Addresses already in the list, as judged by contains, are ignored. A token shows the name
     * when it has text, else the bare address, at the field's text size.
     */
    public void addAddress(Address address) {
        if (!addresses.contains(address)) {
            addresses.add(address);
            RadioButton child = (RadioButton) View.inflate(getContext(), R.layout.email_token, null);
            if (StringUtils.hasText(address.getName())) {
                child.setText(address.getName());
            } else {
                child.setText(address.getAddress());
            }
            child.getPaint().setTextSize(editText.getTextSize());
            // Reads the view's current id rather than a captured index, because ids are renumbered
            // after each removal.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cId = v.getId();
                    selectChild(cId);
                }
            });
            addView(child);
        }
    }

    /**
     * -1 clears the selection. Clicking the already checked token does nothing; otherwise the old
     * token is unchecked before the new one is checked.
     */
    public void selectChild(int cId) {
        if (cId != -1 && cId == checkedId) {
            return;
        }
        if (checkedId != -1) {
            setChildChecked(checkedId, false);
        }
        if (cId != -1) {
            setChildChecked(cId, true);
        }
        setCheckedId(cId);
    }

    private void setCheckedId(int cid) {
        this.checkedId = cid;
    }

    private void setChildChecked(int cId, boolean checked) {
        // Looks the token up by its id, which equals its index among the children.
        View view = findViewById(cId);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    /**
     * Null or empty arrays are ignored.
     */
    public void addAddresses(Address[] mAddresses) {
        if (mAddresses != null && mAddresses.length > 0) {
            for (Address address : mAddresses) {
                addAddress(address);
            }
        }
    }

    /**
     * Overrides only the single-argument form, which addAddress uses.
     */
    @Override
    public void addView(View child) {
        // On touch release (action 1, ACTION_UP), focus and the keyboard move to the field;
        // returning false lets the token's click listener still run and select it.
        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (1 == event.getAction()) {
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, 0);
                    editText.setSelection(editText.getText().length());
                }
                return false;
            }

        });
        // tokens are inserted before the trailing EditText; a token's id is its index
        int cid = getChildCount() - 1;
        // With only the field present, count 1 places a token at index 0 with id 0; the next token
        // gets index and id 1, and the field moves to index 2.
        super.addView(child, cid);
        child.setId(cid);
    }

    /**
     * A selected token is removed outright. Otherwise the last token sits at childCount - 2, just
     * before the field; with two tokens the count is 3, giving index 1. removeViewAt only checks
     * it on this first call, so a second Backspace removes it. Nothing happens when only the field
     * remains.
     */
    public void removeSelectedOrLast() {
        if (checkedId != -1) {
            removeViewAt(checkedId);
        } else {
            int position = getChildCount();
            if (position > 1) {
                position -= 2;
                removeViewAt(position);
            }
        }
    }

    /**
     * Removal takes two steps: an unchecked token is only checked and recorded as selected. A
     * checked token is dropped from addresses and from the children at the same index. Then all
     * children but the last get their new indexes as ids, and the selection is cleared; removing
     * index 0 of tokens a and b makes b index and id 0.
     */
    @Override
    public void removeViewAt(int index) {
        View child = getChildAt(index);
        if (child instanceof RadioButton) {
            RadioButton rChild = ((RadioButton) child);
            if (!rChild.isChecked()) {
                rChild.setChecked(true);
                checkedId = rChild.getId();
                return;
            }
        }
        addresses.remove(index);
        super.removeViewAt(index);
        int count = getChildCount();
        int mCount = count - 1;
        for (int i = 0; i < mCount; i++) {
            getChildAt(i).setId(i);
        }
        setCheckedId(-1);
    }

    /**
     * Finds the widest and tallest child and, once a width is known from a previous layout,
     * replays onLayout's wrapping to count rows. With width 300, spacing 4, widths 100, 150 and 80
     * and height 40, the running widths are 104, 258 and then 342 > 300. That opens a second row,
     * so the height is 44 + 44 = 88.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int maxWidth = 0, maxHeight = 0;
        int accumulatedWidth = layoutLeft;
        int h = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int visibility = childView.getVisibility();
            if (visibility != View.GONE) {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                int w = childView.getMeasuredWidth();
                int h1 = childView.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, w);
                maxHeight = Math.max(maxHeight, h1 + spacing);
                if (layoutRight != 0) {
                    accumulatedWidth += w + spacing;
                    maxHeight = (h1 + spacing) * h + h1 + spacing;
                    // A token wider than the whole row is clamped to the row width less two
                    // spacings, so it occupies a row alone.
                    if (w >= layoutRight) {
                        w = layoutRight - (spacing << 1);
                    }
                    if (accumulatedWidth > layoutRight) {
                        accumulatedWidth = (layoutLeft + w + spacing);
                        h++;
                        maxHeight = (h1 + spacing) * h + h1 + spacing;
                    }
                }
            }
        }
        // The results are raised to the suggested minimums and then fitted to the parent's measure
        // specs by resolveSize.
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    /**
     * Works in local coordinates: r becomes the group's width, and l and t are zeroed. Each child
     * advances a right edge, lengthX, and starts a new row at the left when it passes the width.
     * With width 300, spacing 4, widths 100, 150 and 80 and height 40, the children span 4–104 and
     * 108–258 on row 0 (bottom 44) and 4–84 on row 1 (bottom 88).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        r -= l;
        l = 0;
        t = 0;
        layoutLeft = l;
        // Saved for the next onMeasure, which cannot wrap without it.
        layoutRight = r;
        int count = getChildCount();
        int row = 0;
        int lengthX = l;
        int lengthY;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (width >= r) {
                width = r - (spacing << 1);
            }
            lengthX += width + spacing;
            lengthY = (height + spacing) * row + height + spacing + t;
            if (lengthX > r) {
                lengthX = width + spacing + l;
                row++;
                lengthY = height + spacing + t + (height + spacing) * row;
            }
            child.layout(lengthX - width, lengthY - height, lengthX, lengthY);
        }
    }


    /**
     * The field is looked up by the resource name "editText2" and must exist, otherwise inflation
     * fails with IllegalArgumentException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(ResourceUtil.getResourceId(getContext(), "editText2", "id"));
        if (null == editText) {
            throw new IllegalArgumentException("the must have a child named editText");
        }

        // Key codes 67 and 66 are KEYCODE_DEL and KEYCODE_ENTER. Backspace on an empty field
        // selects or removes a token. Enter is always consumed; on release, valid trimmed text is
        // cleared and committed, while invalid text stays and triggers the popup.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (67 == keyCode && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (editText.getText().toString().length() == 0) {
                        removeSelectedOrLast();
                    }
                } else if (66 == keyCode) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String str = editText.getText().toString().trim();
                        if (str.length() > 0 && validateAddress(str)) {
                            editText.setText(null);
                            addFromString(str);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // lastCount holds the number of characters inserted by the latest change.
        editText.addTextChangedListener(new TextWatcher() {
            int lastCount = 0;

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                lastCount = arg3;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // One typed character that leaves the text ending in a space commits the trimmed text
            // when it is valid; otherwise the space is stripped and the cursor moved to the end.
            // Multi-character insertions such as a paste are parsed whole once the text contains
            // ", ", and then the field is cleared. setText here fires the watcher again; for empty
            // text lastCount becomes 0 and neither branch runs.
            @Override
            public void afterTextChanged(Editable s) {
                if (lastCount == 1) {
                    if (s.toString().endsWith(" ")) {
                        String str = s.toString().trim();
                        if (str.length() > 0 && validateAddress(str)) {
                            editText.setText(null);
                            addFromString(str);
                        } else {
                            editText.setText(s.toString().trim());
                            editText.setSelection(s.toString().trim()
                                    .length());
                        }
                    }
                } else if (lastCount > 1) {
                    if (s.toString().contains(", ")) {
                        addFromString(s.toString());
                        editText.setText(null);
                    }
                }
            }
        });
        // On losing focus, pending text is committed if valid and cleared either way, and any
        // selected token is unchecked. The listener is told about both gaining and losing focus.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (!hasFocus) {
                    String addressStr = editText.getText().toString().trim();
                    if (StringUtils.hasText(addressStr)) {
                        if (validateAddress(addressStr)) {
                            addFromString(addressStr);
                        }
                        editText.setText(null);
                    }
                    if (checkedId != -1) {
                        setChildChecked(checkedId, false);
                        setCheckedId(-1);
                    }
                }
                if (null != focusListener) {
                    focusListener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    /**
     * Matches the whole string against Patterns.EMAIL_ADDRESS. On failure while attached, the
     * popup is shown below anchorView or, without one, over the field, raised by the group's
     * measured height. Each failure posts a dismissal one second later, which is skipped if the
     * group has been detached.
     */
    private boolean validateAddress(String str) {
        Pattern EMAIL_ADDRESS_PATTERN = android.util.Patterns.EMAIL_ADDRESS;
        Matcher match = EMAIL_ADDRESS_PATTERN.matcher(str);
        boolean b = match.matches();
        if (!b && getParent() != null) {
            if (!errorPopup.isShowing()) {
                if (anchorView != null) {
                    errorPopup.showAsDropDown(anchorView);
                } else {
                    int h = getMeasuredHeight();
                    errorPopup.showAsDropDown(editText, 0, -h);
                }
            }
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getParent() != null) {
                        errorPopup.dismiss();
                    }
                }
            }, 1000);
        }
        return b;
    }

    /**
     * Fills a new array sized to the list, in token order.
     */
    public Address[] getAddresses() {
        Address[] addressArray = new Address[addresses.size()];
        addressArray = addresses.toArray(addressArray);
        return addressArray;
    }

    /**
     * Joins that array with Address.join.
     */
    public String getAddressesStr() {
        return Address.join(getAddresses());
    }

    /**
     * Set through setFocusChangeListener; called from the field's focus handler on both gain and
     * loss.
     */
    public interface TokenFocusListener {
        public void onFocusChanged(boolean hasFocus);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Returns the field itself rather than a copy; it must stay index-aligned with the token
     * children.
     */
    public List<Address> getAddressList() {
         return addresses;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating.
     */
    private int dpToPx(float dp, float density) {
        int px = (int) ((dp * density) + 0.5f);
        return px;
    }
}
