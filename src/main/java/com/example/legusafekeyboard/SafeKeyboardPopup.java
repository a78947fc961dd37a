/*
 * Provides an on-screen password keyboard, shown as a bottom popup, that types into a SafeEditText
 * while keeping the real characters out of the field. Each key press is turned into a call on the
 * PasswordEncrypt object, keyed by the field's id and cursor position, and the field itself only
 * ever receives a string of asterisks held in maskedText. Tab checkboxes switch between number,
 * letter and sign pads. The number pad and the letter pad's digit row get a freshly shuffled digit
 * order when their tab is opened, and the number pad also reshuffles when show opens the popup.
 * Every view is found by resource name through getIdentifier, so the layout must define these
 * names.
 */
package com.example.legusafekeyboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SafeKeyboardPopup extends PopupWindow implements
        View.OnClickListener, View.OnLongClickListener {

	/**
	 * The tab checkbox that is currently selected; onClick compares the clicked view to it by
	 * reference so that tapping the active tab changes nothing.
	 */
	private View currentTab;
	private View mainLayout;
	private View letterLayout;
	private View numberLayout;
	private View signLayout;

	private CheckBox letterCheckBox;
	private CheckBox numberCheckBox;
	private CheckBox signCheckBox;
	/**
	 * Read by setupLetterPad to pick the letter range and flipped by the shift key.
	 */
	private boolean uppercase; // true for upper case and false for lower case
	private Button dismissButton;
	/**
	 * Digits 0 to 9 in random order, rebuilt by shuffleDigits; the button at index i of a digit
	 * row shows the element at index i.
	 */
	private List shuffledDigits;
	/**
	 * Characters for the first sign buttons; resetSignText sets it to empty, so the loop in
	 * setupSignPad labels none of them.
	 */
	private String extraText;
	/**
	 * Zero means no length limit. Being static, the value is shared by every instance and holds
	 * whatever the most recent constructor stored.
	 */
	private static int maxLength;
	private SafeEditText editText;
	/**
	 * Cached id of the edit text, passed to every encrypter call so the stored characters are kept
	 * per field.
	 */
	private int editTextId;
	private boolean keyboardEnabled;
	/**
	 * Asterisk mask mirrored into the edit text; its length is the count of characters typed, and
	 * every edit rebuilds it from scratch.
	 */
	public String maskedText;
	Context context;
	public PasswordEncrypt encrypter;
	private View rootView;
	public LayoutInflater inflater;

	/**
	 * Sets up the popup around one edit text and builds all three pads at once; nothing is shown
	 * until show is called.
	 */
	public SafeKeyboardPopup(Context context, SafeEditText editText,
			int maxLength, String key, PasswordEncrypt encrypter) {
		super(context);
		this.encrypter = encrypter;
		// The key is only applied when it has 1 to 8 characters; any other length leaves the
		// encrypter as it was passed in.
		if (key.length() != 0 && key.length() <= 8) {
			this.encrypter.applyKey(key);
		}
		this.editText = editText;
		this.context = context;
		this.maskedText = "";
		this.maxLength = maxLength;
		this.keyboardEnabled = true;
		this.uppercase = false;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(context.getResources().getIdentifier(
				"legu_keyboard_view", "layout", context.getPackageName()),
				null);
		this.editTextId = this.editText.getId();
		setContentView(rootView);
		// A non-focusable popup leaves focus in the underlying window, so the edit text keeps its
		// cursor and selection, which every edit reads.
		setFocusable(false);
		setOutsideTouchable(false);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		initViews();
		// Applies the size, focus and touch settings made above to the popup.
		update();
	}

	/**
	 * Reshuffles the number pad each time the popup opens, but does nothing if it is already
	 * showing, so repeated calls keep the current order.
	 */
	public void show(View view) {
		if (!isShowing()) {
			setupNumberPad();
			showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Looks up the three pads, the tab checkboxes and the dismiss button, then wires listeners;
	 * the number tab starts selected, which must match the currentTab set here.
	 */
	private void initViews() {
		mainLayout = (View) rootView.findViewById(context.getResources()
				.getIdentifier("legu_keyboard_main_layout", "id",
						context.getPackageName()));
		letterLayout = (View) mainLayout.findViewById(context.getResources()
				.getIdentifier("legu_keyboard_letter", "id",
						context.getPackageName()));
		numberLayout = (View) mainLayout.findViewById(context.getResources()
				.getIdentifier("legu_keyboard_num", "id",
						context.getPackageName()));
		signLayout = (View) mainLayout.findViewById(context.getResources()
				.getIdentifier("legu_keyboard_sign", "id",
						context.getPackageName()));
		signCheckBox = (CheckBox) rootView.findViewById(context.getResources()
				.getIdentifier("legu_keyboard_choose_sign", "id",
						context.getPackageName()));
		letterCheckBox = (CheckBox) rootView.findViewById(context
				.getResources().getIdentifier("legu_keyboard_choose_letter",
						"id", context.getPackageName()));
		numberCheckBox = (CheckBox) rootView.findViewById(context
				.getResources().getIdentifier("legu_keyboard_choose_num", "id",
						context.getPackageName()));
		dismissButton = (Button) rootView.findViewById(context.getResources()
				.getIdentifier("legu_keyboard_button_dismiss_id", "id",
						context.getPackageName()));
		letterCheckBox.setOnClickListener(this);
		numberCheckBox.setOnClickListener(this);
		signCheckBox.setOnClickListener(this);
		dismissButton.setOnClickListener(this);
		currentTab = numberCheckBox;
		numberCheckBox.setChecked(true);
		// All three pads are prepared now so that tab switching only has to change visibility and,
		// for two tabs, reshuffle digits.
		setupNumberPad();
		setupLetterPad();
		setupSignPad();
	}

	/**
	 * Labels the ten number-pad buttons with a new shuffle, so the same physical button carries a
	 * different digit each time.
	 */
	private void setupNumberPad() {
		shuffleDigits();
		int[] id = new int[10];
		id[0] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_0", "id", context.getPackageName());
		id[1] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_1", "id", context.getPackageName());
		id[2] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_2", "id", context.getPackageName());
		id[3] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_3", "id", context.getPackageName());
		id[4] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_4", "id", context.getPackageName());
		id[5] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_5", "id", context.getPackageName());
		id[6] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_6", "id", context.getPackageName());
		id[7] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_7", "id", context.getPackageName());
		id[8] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_8", "id", context.getPackageName());
		id[9] = numberLayout.getResources().getIdentifier(
				"legu_keyboard_button_9", "id", context.getPackageName());
		// Button i gets shuffledDigits[i] as its label; e.g. if the shuffle begins 7, 2, the
		// button named legu_keyboard_button_0 shows 7 and legu_keyboard_button_1 shows 2. The
		// typed value is later read back from the label, not from the id.
		for (int i = 0; i < id.length; i++) {
			Button button = (Button) numberLayout.findViewById(id[i]);
			button.setOnClickListener(this);
			button.setText(shuffledDigits.get(i).toString());
		}
		Button numDeleteButton = (Button) numberLayout.findViewById(numberLayout
				.getResources().getIdentifier("legu_keyboard_num_button_delete", "id",
						context.getPackageName()));
		numDeleteButton.setOnClickListener(this);
		// Delete also gets a long-press handler, which clears everything before the cursor.
		numDeleteButton.setOnLongClickListener(this);
		Button okButton = (Button) numberLayout
				.findViewById(numberLayout
						.getResources()
						.getIdentifier("legu_keyboard_num_button_ok", "id",
								context.getPackageName()));
		okButton.setOnClickListener(this);
	}

	/**
	 * Rebuilds the letter pad; it runs at setup and again on every shift press, which also
	 * reshuffles the digit row.
	 */
	private void setupLetterPad() {
		int[] id = new int[26];
		id[0] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_a", "id", context.getPackageName());
		id[1] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_b", "id", context.getPackageName());
		id[2] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_c", "id", context.getPackageName());
		id[3] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_d", "id", context.getPackageName());
		id[4] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_e", "id", context.getPackageName());
		id[5] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_f", "id", context.getPackageName());
		id[6] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_g", "id", context.getPackageName());
		id[7] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_h", "id", context.getPackageName());
		id[8] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_i", "id", context.getPackageName());
		id[9] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_j", "id", context.getPackageName());
		id[10] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_k", "id", context.getPackageName());
		id[11] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_l", "id", context.getPackageName());
		id[12] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_m", "id", context.getPackageName());
		id[13] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_n", "id", context.getPackageName());
		id[14] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_o", "id", context.getPackageName());
		id[15] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_p", "id", context.getPackageName());
		id[16] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_q", "id", context.getPackageName());
		id[17] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_r", "id", context.getPackageName());
		id[18] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_s", "id", context.getPackageName());
		id[19] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_t", "id", context.getPackageName());
		id[20] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_u", "id", context.getPackageName());
		id[21] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_v", "id", context.getPackageName());
		id[22] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_w", "id", context.getPackageName());
		id[23] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_x", "id", context.getPackageName());
		id[24] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_y", "id", context.getPackageName());
		id[25] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_button_z", "id", context.getPackageName());
		setupLetterDigits();
		// Letters are computed from the start character, e.g. with uppercase on and i = 2 the
		// label is 'A' + 2 = 'C'; this depends on id[] listing a to z in order.
		int beginningChar = uppercase ? 'A' : 'a';
		for (int i = 0; i < id.length; i++) {

			((TextView) letterLayout.findViewById(id[i]))
					.setTransformationMethod(null);
			((Button) letterLayout.findViewById(id[i])).setOnClickListener(this);
			((Button) letterLayout.findViewById(id[i])).setText(String
					.valueOf((char) (beginningChar + i)));
		}
		Button letterKeyDeleteButton = (Button) letterLayout
				.findViewById(letterLayout
						.getResources()
						.getIdentifier("legu_keyboard_letter_button_delete", "id",
								context.getPackageName()));
		letterKeyDeleteButton.setOnClickListener(this);
		letterKeyDeleteButton.setOnLongClickListener(this);
		Button letterKeyOkButton = (Button) letterLayout
				.findViewById(letterLayout.getResources().getIdentifier(
						"legu_keyboard_letter_button_ok", "id",
						context.getPackageName()));
		letterKeyOkButton.setOnClickListener(this);
		CheckBox shiftKey = (CheckBox) letterLayout.findViewById(letterLayout
				.getResources().getIdentifier("legu_keyboard_button_shift_id",
						"id", context.getPackageName()));
		shiftKey.setOnClickListener(this);
		// Keeps the shift checkbox in step with uppercase after each rebuild.
		shiftKey.setChecked(uppercase);
	}

	/**
	 * Shuffles and labels the digit row on the letter pad; the ids run 1 to 9 and then 0, but the
	 * labels come only from the shuffle.
	 */
	private void setupLetterDigits() {
		shuffleDigits();
		int[] id = new int[10];
		id[0] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_1", "id", context.getPackageName());
		id[1] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_2", "id", context.getPackageName());
		id[2] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_3", "id", context.getPackageName());
		id[3] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_4", "id", context.getPackageName());
		id[4] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_5", "id", context.getPackageName());
		id[5] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_6", "id", context.getPackageName());
		id[6] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_7", "id", context.getPackageName());
		id[7] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_8", "id", context.getPackageName());
		id[8] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_9", "id", context.getPackageName());
		id[9] = letterLayout.getResources().getIdentifier(
				"legu_keyboard_letter_button_0", "id", context.getPackageName());
		for (int i = 0; i < id.length; i++) {
			Button button = (Button) letterLayout.findViewById(id[i]);
			button.setOnClickListener(this);
			button.setText(shuffledDigits.get(i).toString());
		}
	}

	/**
	 * Builds the list 0 to 9 and randomizes it with Collections.shuffle; a new list is created
	 * each call, so earlier orders are not reused.
	 */
	private void shuffleDigits() {
		shuffledDigits = new ArrayList();
		for (int i = 0; i <= 9; i++) {
			Integer in = new Integer(i);
			shuffledDigits.add(in);
		}
		Collections.shuffle(shuffledDigits);
	}

	private void resetSignText() {
		extraText = "";
	}

	/**
	 * Sets up the sign pad: the generic loop labels buttons from extraText, then five fixed
	 * buttons get multi-character labels handled by dedicated branches in onClick.
	 */
	private void setupSignPad() {
		resetSignText();
		int[] id = {
				
		};
		// With extraText empty, length is 0, so the i < length test labels no button in the loop.
		int length = extraText.length();
		for (int i = 0; i < id.length; i++) {
			Button button = (Button) signLayout.findViewById(id[i]);
			if (i < length) {
				button.setText(extraText.substring(i, i + 1));
				button.setOnClickListener(this);
				button.setVisibility(View.VISIBLE);
			}
		}
		// Buttons sign_33 to sign_37 show two- or three-character labels; onClick matches them by
		// id before the generic branch, which would otherwise type only the first character.
		Button c = (Button) signLayout.findViewById(signLayout.getResources()
				.getIdentifier("legu_keyboard_button_sign_33", "id",
						context.getPackageName()));
		c.setText("--");
		c.setOnClickListener(this);
		c.setVisibility(View.VISIBLE);
		c = (Button) signLayout.findViewById(signLayout.getResources()
				.getIdentifier("legu_keyboard_button_sign_34", "id",
						context.getPackageName()));
		c.setText("__");
		c.setOnClickListener(this);
		c.setVisibility(View.VISIBLE);
		c = (Button) signLayout.findViewById(signLayout.getResources()
				.getIdentifier("legu_keyboard_button_sign_35", "id",
						context.getPackageName()));
		c.setText("==");
		c.setOnClickListener(this);
		c.setVisibility(View.VISIBLE);
		c = (Button) signLayout.findViewById(signLayout.getResources()
				.getIdentifier("legu_keyboard_button_sign_36", "id",
						context.getPackageName()));
		c.setText("...");
		c.setOnClickListener(this);
		c.setVisibility(View.VISIBLE);
		c = (Button) signLayout.findViewById(signLayout.getResources()
				.getIdentifier("legu_keyboard_button_sign_37", "id",
						context.getPackageName()));
		c.setText(":)");
		c.setOnClickListener(this);
		c.setVisibility(View.VISIBLE);
		Button signKeyOkButton = (Button) signLayout
				.findViewById(context.getResources().getIdentifier(
						"legu_keyboard_sign_button_ok", "id",
						context.getPackageName()));
		signKeyOkButton.setOnClickListener(this);
		Button signKeyDeleteButton = (Button) signLayout
				.findViewById(context.getResources().getIdentifier(
						"legu_keyboard_sign_button_delete", "id",
						context.getPackageName()));
		signKeyDeleteButton.setOnClickListener(this);
		signKeyDeleteButton.setOnLongClickListener(this);
	}

	/**
	 * Dispatches every key by resolving resource names to ids and comparing; the branch order
	 * matters because the final else treats any unmatched view as a character key and reads its
	 * label.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_choose_letter", "id", context.getPackageName())) {
			// Opening the letter tab reshuffles its digit row, then shows only that pad, makes the
			// active tab unclickable so it cannot be unchecked, and checks only that tab.
			if (view != currentTab) {
				setupLetterDigits();
				letterLayout.setVisibility(View.VISIBLE);
				numberLayout.setVisibility(View.INVISIBLE);
				signLayout.setVisibility(View.INVISIBLE);
				currentTab = view;
				signCheckBox.setClickable(true);
				numberCheckBox.setClickable(true);
				letterCheckBox.setClickable(false);
				letterCheckBox.setChecked(true);
				numberCheckBox.setChecked(false);
				signCheckBox.setChecked(false);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_choose_num", "id", context.getPackageName())) {
			// Opening the number tab reshuffles the number pad in the same way.
			if (view != currentTab) {
				setupNumberPad();
				letterLayout.setVisibility(View.INVISIBLE);
				numberLayout.setVisibility(View.VISIBLE);
				signLayout.setVisibility(View.INVISIBLE);
				currentTab = view;
				signCheckBox.setClickable(true);
				numberCheckBox.setClickable(false);
				letterCheckBox.setClickable(true);
				letterCheckBox.setChecked(false);
				numberCheckBox.setChecked(true);
				signCheckBox.setChecked(false);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_choose_sign", "id", context.getPackageName())) {
			// The sign tab only switches visibility and tab state; its labels never change.
			if (view != currentTab) {
				letterLayout.setVisibility(View.INVISIBLE);
				numberLayout.setVisibility(View.INVISIBLE);
				signLayout.setVisibility(View.VISIBLE);
				currentTab = view;
				signCheckBox.setClickable(false);
				numberCheckBox.setClickable(true);
				letterCheckBox.setClickable(true);
				letterCheckBox.setChecked(false);
				numberCheckBox.setChecked(false);
				signCheckBox.setChecked(true);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_num_button_ok", "id", context.getPackageName())
				|| viewId == context.getResources().getIdentifier(
						"legu_keyboard_letter_button_ok", "id",
						context.getPackageName())
				|| viewId == context.getResources().getIdentifier(
						"legu_keyboard_sign_button_ok", "id",
						context.getPackageName())) {

			// Any of the three OK keys simply closes the popup; the typed characters stay in the
			// encrypter and the mask stays in the field.
			dismiss();
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_shift_id", "id", context.getPackageName())) {
			uppercase = !uppercase;
			// Rebuilds the letter pad with the other case, which also reshuffles its digit row.
			setupLetterPad();
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_letter_button_delete", "id",
				context.getPackageName())
				|| viewId == context.getResources().getIdentifier(
						"legu_keyboard_sign_button_delete", "id",
						context.getPackageName())
				|| viewId == context.getResources().getIdentifier(
						"legu_keyboard_num_button_delete", "id",
						context.getPackageName())) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			// With no selection the character before the cursor is removed; with a selection the
			// whole range goes. A reversed selection (end < start) does nothing.
			if (end == start) {
				deleteAt(start, this.editTextId);
			} else if (end > start) {
				deleteRange(start, end, this.editTextId);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_dismiss_id", "id", context.getPackageName())) {
			this.dismiss();
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_sign_33", "id", context.getPackageName())) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			// The sign_33 key types two '-' characters: without a selection both are inserted at
			// start and start + 1; with one, the range is replaced by the first and the second
			// follows it.
			char ch = "-".charAt(0);
			if (end == start) {
				insertAt(ch, start, this.editTextId);
				// Each insertAt checks the length limit on its own, so near the limit only the
				// first characters may land, e.g. with a limit of 6 and 5 typed, only one '-' is
				// added.
				insertAt(ch, start + 1, this.editTextId);
			} else if (end > start) {
				replaceRange(ch, start, end, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_sign_34", "id", context.getPackageName())) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			char ch = "_".charAt(0);
			if (end == start) {
				insertAt(ch, start, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
			} else if (end > start) {
				replaceRange(ch, start, end, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_sign_35", "id", context.getPackageName())) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			char ch = "=".charAt(0);
			if (end == start) {
				insertAt(ch, start, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
			} else if (end > start) {
				replaceRange(ch, start, end, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_sign_36", "id", context.getPackageName())) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			// The three-character key inserts '.' three times at start, start + 1 and start + 2.
			char ch = ".".charAt(0);
			if (end == start) {
				insertAt(ch, start, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
				insertAt(ch, start + 2, this.editTextId);
			} else if (end > start) {
				replaceRange(ch, start, end, this.editTextId);
				insertAt(ch, start + 1, this.editTextId);
				insertAt(ch, start + 2, this.editTextId);
			}
		} else if (viewId == context.getResources().getIdentifier(
				"legu_keyboard_button_sign_37", "id", context.getPackageName())) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			char ch = ":".charAt(0);
			// The last fixed sign key types ':' followed by ')', so it needs a second character.
			char ch37 = ")".charAt(0);
			if (end == start) {
				insertAt(ch, start, this.editTextId);
				insertAt(ch37, start + 1, this.editTextId);
			} else if (end > start) {
				replaceRange(ch, start, end, this.editTextId);
				insertAt(ch37, start + 1, this.editTextId);
			}
		} else {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			// Digit, letter and other character keys type the first character of their label,
			// which is why the shuffled labels above decide the value.
			char ch = ((Button) view).getText().toString().charAt(0);
			if (end == start) {
				insertAt(ch, start, this.editTextId);
			} else if (end > start) {
				replaceRange(ch, start, end, this.editTextId);
			}
		}
	}

	// Long press on delete removes everything before the cursor
	@Override
	public boolean onLongClick(View view) {
		// Position is the selection start; when it is 0 there is nothing before the cursor and the
		// press is only consumed.
		int position = editText.getSelectionStart();
		int length = editText.getString().length();
		if (position == 0)
			return true;
		// Keeps the mask after the cursor, e.g. five asterisks with the cursor at 2 leave three;
		// the length comes from the edit text's own string, so it must match maskedText.
		String text = maskedText.substring(position, length);
		editText.setText(text);
		maskedText = text;
		// The encrypter is told to drop the entries before the position, keeping it in step with
		// the shortened mask.
		encrypter.removeAll(this.editTextId, position);
		editText.setSelection(0);
		// Returning true consumes the long press so a normal click does not also fire.
		return true;
	}

	/**
	 * Removes the character before the cursor: e.g. four asterisks with the cursor at 3 become
	 * three, and the cursor moves to 2. At position 0 or on an empty mask nothing happens.
	 */
	private void deleteAt(int position, int id) {
		if (position == 0 || maskedText.length() == 0) {
			return;
		}
		encrypter.removePass(id, position);
		int length = maskedText.length() - 1;
		String text = "";
		for (int i = 0; i < length; i++) {
			text = text + "*";
		}
		maskedText = text;
		editText.setText(maskedText);
		editText.setSelection(position - 1);
	}

	/**
	 * Records the value at the cursor in the encrypter, adds one asterisk and moves the cursor
	 * past it; with a limit of 6 and 5 typed it adds the sixth, then later presses are ignored.
	 * The mask is rebuilt as plain asterisks, so only its length carries meaning.
	 */
	private void insertAt(int value, int position, int id) {
		if (maxLength == 0 || maskedText.length() < maxLength) {
			encrypter.addPass(id, position, value);
			maskedText = maskedText + "*";
			editText.setText(maskedText);
			editText.setSelection(position + 1);
		} else if (maskedText.length() == maxLength) {

		}

	}

	/**
	 * Removes the selected range from the encrypter and shortens the mask by its width, e.g. five
	 * asterisks with start 1 and end 3 leave three, with the cursor at 1.
	 */
	private void deleteRange(int start, int end, int id) {
		encrypter.removePassString(id, start, end);
		int length = maskedText.length() - (end - start);
		String text = "";
		for (int i = 0; i < length; i++) {
			text = text + "*";
		}
		maskedText = text;
		editText.setText(maskedText);
		editText.setSelection(start);
	}

	/**
	 * Replacing a selection leaves the old length minus the range plus one, e.g. five asterisks
	 * with start 1 and end 3 give 4.
	 */
	private void replaceRange(int value, int start, int end, int id) {
		int length = maskedText.length() - (end - start) + 1;
		// The replacement only happens when that new length is strictly below the limit, so with a
		// limit of 4 the example above changes nothing, unlike insertAt, which allows reaching the
		// limit.
		if (maxLength == 0 || length < maxLength) {
			// The range is removed before the new value is added, so the new character takes index
			// start and the cursor lands just after it.
			encrypter.removePassString(id, start, end);
			encrypter.addPass(id, start, value);
			String text = "";
			for (int i = 0; i < length; i++) {
				text = text + "*";
			}
			maskedText = text;
			editText.setText(maskedText);
			editText.setSelection(start + 1);
		} else if (length == maxLength) {

		}
	}

}
