/*
 * Compound view that inflates an address input row and connects its AutoCompleteTextView to
 * AddressAutoCompleteAdapter for contact suggestions. The add-more button is visible only while
 * the input has focus.
 */
package com.zaltavio.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;

public class EmailAddressInputBox extends LinearLayout implements View.OnFocusChangeListener {
    private AutoCompleteTextView addressInput;
    private ImageView addMoreButton;

    public EmailAddressInputBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_input_email_address, this);
        addMoreButton = (ImageView) findViewById(R.id.add_more_address);
        addressInput = (AutoCompleteTextView) findViewById(R.id.address_input_box);
        addressInput.setOnFocusChangeListener(this);
        addressInput.setAdapter(new AddressAutoCompleteAdapter(context, addressInput));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            addMoreButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when
            // focus changes.
            addMoreButton.setVisibility(INVISIBLE);
        }
    }
}
