/*
 * Caps an EditText at max characters by rebuilding the text whenever a change pushes it past the
 * limit, keeping only as much of the inserted run as fits and placing the cursor after it.
 */
package com.jaltenor.trade.assistor.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextWatcherUtil implements TextWatcher {
	EditText editText;
	String beforeText;
	int selectionPos;
	int max;

	public EditTextWatcherUtil(int max, EditText editText) {
		this.max = max;
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		final Editable editable = editText.getText();
		if (s.length() > max) {
			String plusString = "";
			// E.g. max 5, text "abc", pasting "wxyz" at 3: 3 - 0 < 5, so plusString is
			// s.substring(3, 5), "wx", giving "abcwx" with the cursor at 5; if the kept text
			// already fills max, nothing of the insert survives.
			if (beforeText.length() - before < max) {
				plusString = s.toString().substring(start, max + start - beforeText.length() + before);
			}
			String afterString = beforeText.substring(0, start);
			String beforeString = beforeText.substring(start + before, beforeText.length());
			String newText = afterString.concat(plusString).concat(beforeString);
			selectionPos = afterString.length() + plusString.length();
			editText.setText(newText);
		}
		if (selectionPos != 0) {
			Selection.setSelection(editable, selectionPos);
			selectionPos = 0;
		}
	}
}
