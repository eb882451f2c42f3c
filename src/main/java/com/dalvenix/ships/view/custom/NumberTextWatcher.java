/*
 * Reformats an edit text's content after each change into thousands-grouped digits, dropping any
 * character that is not a digit.
 */
package com.dalvenix.ships.view.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dalvenix.ships.utils.StringUtility;

/**
 * Groups the digits of a fee by thousands as it is typed: "1500000" shows as "1,500,000".
 */
public class NumberTextWatcher implements TextWatcher {
	private final EditText editText;

	public NumberTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll("[^0-9]", "");
		// Empty input and more than nine digits are left as typed, which keeps parseInt within int
		// range; e.g. 1234567890 stays unformatted.
		if (digits.isEmpty() || digits.length() > 9) {
			return;
		}
		String grouped = StringUtility.convertIntToString(Integer.parseInt(digits));
		if (!grouped.equals(s.toString())) {
			// Detached while setting the text so its own edit doesn't fire it again; the cursor
			// then goes to the end.
			editText.removeTextChangedListener(this);
			editText.setText(grouped);
			editText.setSelection(grouped.length());
			editText.addTextChangedListener(this);
		}
	}
}
