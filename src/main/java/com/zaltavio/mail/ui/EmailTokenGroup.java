/*
 * Lays out address chips in wrapping rows, followed by an editor, and keeps a list of Address
 * objects in step with the chip views. The editor is the last child, and each chip's view id
 * equals its child index, so indexes into the list, the children and checkedId all line up. Text
 * is committed as chips when the user types a trailing space, presses Enter, pastes ", "-separated
 * text or leaves the field. Backspace in an empty field first checks a chip and deletes it on the
 * next press. onLayout records the row width that the next onMeasure uses for line wrapping.
 */
package com.zaltavio.mail.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmelor.android.util.ResourceUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/>功能简述:邮件地址以及输入框的管理面板
 * <br/>功能详细描述: 单个地址名称显示使用emailToken进行显示
 */

public class EmailTokenGroup extends ViewGroup {
    /**
     * Resource name read from the styleable attribute; onFinishInflate resolves it to the editor
     * view.
     */
    private String innerEditTextId;
    private EditText editText;
    private View anchorView;

    public EditText getEditText() {
        return editText;
    }

    /**
     * Parallel to the chip children: entry i belongs to the child with index and id i.
     */
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * Filled in by onLayout; onMeasure wraps lines only once layoutRight is non-zero.
     */
    private int layoutLeft = 0, layoutRight = 0;
    private int spacing = 0;
    /**
     * Id (equal to the index) of the checked chip, or -1 when none is checked.
     */
    private int checkedId = -1;

    public EmailTokenGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EmailTokenGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmailTokenGroup(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 2 dp in pixels, rounded; at density 3 this is (int)(6 + 0.5) = 6.
        spacing = scale(2, metrics.density);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        setClickable(true);
        // Tapping empty space in the group focuses the editor, opens the keyboard and puts the
        // caret at the end.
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
                editText.performLongClick();
                return false;
            }
        });
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.color.darkwithalpha);
        textView.setPadding(0, 10, 0, 10);
        textView.setText("邮件地址格式不正确");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Error popup shown by validateAddress, full width with white centered text.
        errorPopup = new PopupWindow(textView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private PopupWindow errorPopup;

    private InputMethodManager inputMethodManager;

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EmailTokenGroup);
        innerEditTextId = arr.getString(0);
        arr.recycle();
    }

    public static interface FocusChangeListener {
        public void onFocusChanged(boolean hasFocus);
    }

    public void addFromText(String text) {
        Address[] addrs = Address.parse(text);
        if (addrs == null)
            return;
        addTokens(addrs);
    }

    private FocusChangeListener focusChangeListener;

    public void setFocusChangeListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * Removes getChildCount() - 1 children, always at index 0, so the editor (last child)
     * survives; with 3 chips plus the editor that is 3 removals. super.removeViewAt skips the
     * two-step deletion below.
     */
    @Override
    public void removeAllViews() {
        addresses.clear();
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            super.removeViewAt(0);
        }
        setCheckedId(-1);
    }

    /**
     * Duplicates are checked by address only, since Address.equals ignores the name. The chip
     * shows the name when present, else the address. Its text size copies the editor's, so
     * editText must already be set by onFinishInflate.
     */
    public void addToken(final Address addr) {
        if (addresses.contains(addr)) {
            return;
        }
        this.addresses.add(addr);
        RadioButton token = (RadioButton) View.inflate(getContext(),
                R.layout.email_token, null);
        if (StringUtils.hasText(addr.getName())) {
            token.setText(addr.getName());
        } else {
            token.setText(addr.getAddress());
        }
        token.getPaint().setTextSize(editText.getTextSize());
        token.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chip's id equals its index, as set in addView and renumbered in
                // removeViewAt.
                int id = view.getId();
                selectToken(id);
            }
        });
        addView(token);
    }

    /**
     * Picking the chip that is already checked does nothing; -1 unchecks the current chip and
     * leaves none checked.
     */
    public void selectToken(int id) {
        if ((id == -1) || (id != checkedId)) {
            if (checkedId != -1) {
                setTokenChecked(checkedId, false);
            }
            if (id != -1) {
                setTokenChecked(id, true);
            }
            setCheckedId(id);
        }
    }


    private void setCheckedId(int id) {
        checkedId = id;
    }

    private void setTokenChecked(int id, boolean checked) {
        View radio = findViewById(id);
        if (radio == null) {
            return;
        }
        if (radio instanceof RadioButton) {
            ((RadioButton) radio).setChecked(checked);
        }
    }

    /**
     * Null or empty arrays add nothing.
     */
    public void addTokens(Address[] addrs) {
        if ((addrs != null) && (addrs.length > 0)) {
            for (Address addr : addrs) {
                addToken(addr);
            }
        }
    }

    /**
     * 为token设置touchlistener, 抬起时让输入框获取焦点并弹出软输入法
     */
    @Override
    public void addView(View view) {
        // Action 1 is MotionEvent.ACTION_UP. Returning false lets the chip's click listener still
        // run.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if ((1 == event.getAction())) {
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, 0);
                    editText.setSelection(editText.getText().length());
                }
                return false;
            }
        });
        // Inserts just before the editor, so the new chip's index is the old child count minus
        // one, and that index becomes its id.
        int count = getChildCount() - 1;
        super.addView(view, count);
        view.setId(count);
    }

    /**
     * With a chip checked, that chip is removed; otherwise the last chip (just before the editor)
     * is passed on, and removeViewAt checks it first. For example, with A(0), B(1) and the editor,
     * one backspace checks B and a second removes it.
     */
    public void removeSelectedToken() {
        if (checkedId != -1) {
            this.removeViewAt(checkedId);
        } else {
            int count = getChildCount();
            if (count > 1)
                removeViewAt(count - 2);
        }
    }

    @Override
    public void removeViewAt(int index) {
        // An unchecked chip is only checked and recorded on the first call; the removal happens on
        // a later call once it is checked.
        View view = getChildAt(index);
        if (view instanceof RadioButton) {
            RadioButton tokenView = (RadioButton) view;
            if (!tokenView.isChecked()) {
                tokenView.setChecked(true);
                checkedId = tokenView.getId();
                return;
            }
        }

        // Removes the matching list entry first so list and children stay parallel, then renumbers
        // chip ids 0 to count-2 so ids keep matching indexes.
        addresses.remove(index);
        super.removeViewAt(index);
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            child.setId(i);
        }
        setCheckedId(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // lineWidth starts at layoutLeft and lineHeight ends as the bottom of the last line, using
        // the current child's height.
        int lineWidth = layoutLeft;
        int lineHeight = 0;
        int n = getChildCount();
        int line = 0;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Desired width is the widest single child, not a full row.
            width = Math.max(width, childWidth);
            lineHeight = Math.max(lineHeight, childHeight + spacing);

            // line wrapping only once the layout bounds are known
            if (layoutRight != 0) {
                // will need another line?
                lineWidth += childWidth + spacing;
                lineHeight = line * (childHeight + spacing) + spacing + childHeight;
                // A child at least as wide as the row is counted as row width minus two spacings.
                if (childWidth >= layoutRight) {
                    childWidth = layoutRight - spacing * 2;
                }
                if (lineWidth > layoutRight) {
                    lineWidth = layoutLeft + childWidth + spacing;
                    line++;
                    lineHeight = line
                            * (childHeight + spacing)
                            + spacing
                            + childHeight;

                }
            }
        }

        // the desired dimensions
        int desiredWidth = Math.max(width, getSuggestedMinimumWidth());
        // line height * (n+1) padding+ emailtokenheight
        int desiredHeight = Math.max(lineHeight, getSuggestedMinimumHeight());

        // final dimensions
        int measuredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        // resolveSize honours EXACTLY and AT_MOST constraints from the parent.
        int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Switches to the group's own coordinates: r becomes the width and l and t become 0, and
        // these bounds are saved for the next onMeasure.
        r = r - l;
        l = 0;
        t = 0;
        layoutLeft = l;
        layoutRight = r;
        int paddingLeft = l;
        int pX = paddingLeft;
        int line = 0;
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Clamps an over-wide child to the row width minus two spacings, matching onMeasure.
            if (width >= r) {
                width = r - spacing * 2;
            }

            pX = pX + width + spacing;
            int pY = line * (height + spacing) + spacing + height + t;

            // Same numbers as in onMeasure: the children land at (2,2,122,42) and (124,2,244,42),
            // and the third wraps to (2,44,122,84).
            if (pX > r) {
                pX = l + width + spacing;
                line++;
                pY = line * (height + spacing) + spacing + height + t;
            }

            child.layout(pX - width, pY - height, pX, pY);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The group cannot work without an editor, so inflation fails early when the attribute is
        // missing or the view is not found.
        if (TextUtils.isEmpty(innerEditTextId)) {
            throw new IllegalArgumentException("This view must contain a EditText its id must be attached to attribute innerEditTextId");
        }
        // The stored name is passed with the type "id" to ResourceUtil to get the view id.
        editText = (EditText) findViewById(ResourceUtil.getResourceId(getContext(), innerEditTextId, "id"));
        if (editText == null) {
            throw new IllegalArgumentException("the must have a child named editText");
        }
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Backspace only deletes chips when the editor is empty, so normal text editing is
                // untouched.
                if (KeyEvent.KEYCODE_DEL == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editText.getText().toString().length() == 0) {
                        EmailTokenGroup.this.removeSelectedToken();
                    }
                } else if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    // Commits on key release only. Returning true for both press and release keeps
                    // Enter out of the editor.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String editContent = editText.getText().toString().trim();
                        if (editContent.length() > 0) {
                            if (validateAddress(editContent)) {
                                editText.setText(null);
                                addFromText(editContent);
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            int lastCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted: 1 for a typed character, more
                // for a paste or a setText.
                lastCount = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A single typed space acts as a delimiter. setText re-enters this watcher; with
                // null the count is 0, so nothing more happens.
                if (lastCount == 1) {

                    if (s.toString().endsWith(" ")) {
                        String editContent = s.toString().trim();
                        if (editContent.length() > 0 && validateAddress(editContent)) {
                            editText.setText(null);
                            addFromText(editContent);
                        } else {
                            //不能添加时去掉末尾的空格
                            editText.setText(s.toString().trim());
                            // Puts the caret after the trimmed text, since setText would otherwise
                            // leave it at the start.
                            editText.setSelection(s.toString().trim().length());
                        }
                    }
                } else if (lastCount > 1) {
                    // Multi-character insertions containing ", " are parsed as a whole list; no
                    // format check or error popup is applied here, and Address.parse drops parts
                    // without an address.
                    if (s.toString().contains(", ")) {
                        addFromText(s.toString());
                        editText.setText(null);
                    }
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus, valid text becomes a chip and any text is cleared, so
                    // invalid input is discarded after the error popup. Any checked chip is also
                    // unchecked.
                    String editContent = editText.getText().toString().trim();
                    if (StringUtils.hasText(editContent)) {
                        if (validateAddress(editContent)) {
                            addFromText(editContent);
                        }
                        editText.setText(null);
                    }
                    if (checkedId != -1) {
                        setTokenChecked(checkedId, false);
                        setCheckedId(-1);
                    }
                }
                // Called on both gaining and losing focus.
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChanged(hasFocus);
                }
            }
        });
    }


    private boolean validateAddress(String address) {
        boolean valid = MailPatterns.EMAIL_ADDRESS.matcher(address).matches();
        // The popup is shown only while the group is attached. It drops below anchorView if set,
        // otherwise it is lifted by the group's measured height over the editor.
        if (!valid && getParent() != null) {
            if (!errorPopup.isShowing()) {
                if (null != anchorView) {
                    errorPopup.showAsDropDown(anchorView);
                } else {
                    errorPopup.showAsDropDown(editText, 0, -getMeasuredHeight());
                }
            }
            // Each failed check posts another dismissal 1000 ms later, which runs only if the
            // group is still attached.
            editText.postDelayed(new Runnable() {
                public void run() {
                    if (getParent() != null) {
                        errorPopup.dismiss();
                    }
                }
            }, 1000);
        }
        return valid;
    }

    public void setAddressesFromArrays(String[] adds, String[] names) {
        // Needs two non-empty arrays of equal length paired by index; any other input just clears
        // all chips. Each address goes through the tokenizing constructor, so a name inside the
        // address text wins over names[i].
        if (null != adds && null != names && adds.length > 0 && adds.length == names.length) {
            removeAllViews();
            for (int i = 0, len = adds.length; i < len; i++) {
                addToken(new Address(adds[i], names[i]));
            }
        } else {
            removeAllViews();
        }
    }

    public void setAddresses(List<Address> addrs) {
        if (addrs != null && !addrs.isEmpty()) {
            removeAllViews();
            for (Address addr : addrs) {
                addToken(addr);
            }
        } else {
            removeAllViews();
        }
    }

    /**
     * Returns a new array; the Address objects are the same ones held in the list.
     */
    public Address[] getAddresses() {
        Address[] address = new Address[addresses.size()];
        return addresses.toArray(address);
    }

    public List<Address> getAddressList() {
        // Returns the internal list itself, so changes made through it do not add or remove chip
        // views.
        return addresses;
    }

    public String getAddressesStr() {
        // Comma-joined header form with MIME-encoded names; no chips gives an empty string.
        return Address.join(getAddresses());
    }

    public List<String> getEmailList() {
        List<String> emails = new ArrayList<>(addresses.size());
        for (Address addr : addresses) {
            emails.add(addr.getAddress());
        }
        return emails;
    }


    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer.
     */
    private int scale(float f, float density) {
        return (int) (f * density + 0.5f);
    }
}
