package com.neusoft.gopaync.base.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an EditText, caps its length and, for a bank card number, shows the digits in groups
 * of four separated by spaces ("6222 0212 3456 7890"). getTextNotSpace gives the text without
 * the spaces.
 */
public class AddSpaceTextWatcher implements TextWatcher {

    public enum SpaceType {
        /** Text is left as typed. */
        defaultType,
        /** A space after every four characters. */
        bankCardNumberType
    }

    private static final int GROUP_SIZE = 4;

    private EditText editText;
    private SpaceType spaceType = SpaceType.defaultType;

    /**
     * @param limitLength the most characters the field takes, spaces included
     */
    public AddSpaceTextWatcher(EditText editText, int limitLength) {
        this.editText = editText;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitLength)});
        editText.addTextChangedListener(this);
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public String getTextNotSpace() {
        return editText.getText().toString().replace(" ", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (spaceType != SpaceType.bankCardNumberType) {
            return;
        }
        String text = s.toString();
        String digits = text.replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP_SIZE == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        if (formatted.toString().equals(text)) {
            return;
        }

        // The cursor stays behind the same number of characters it was behind before.
        int cursor = editText.getSelectionEnd();
        int charsBefore = cursor < 0 ? digits.length()
                : text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length();
        int newCursor = charsBefore + (charsBefore > 0 ? (charsBefore - 1) / GROUP_SIZE : 0);

        // Off while rewriting, so this watcher (and a subclass's afterTextChanged) runs once per
        // edit, on the spaced text.
        editText.removeTextChangedListener(this);
        s.replace(0, s.length(), formatted);
        editText.addTextChangedListener(this);
        editText.setSelection(Math.min(newCursor, editText.getText().length()));
    }
}
