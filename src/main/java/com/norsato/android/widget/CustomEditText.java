/*
 * An edit text that opens and closes the soft keyboard for itself through the system input method
 * service.
 */
package com.norsato.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * The text panel's input, which shows and hides its own keyboard.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    InputMethodManager inputManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showKeyboard() {
        // The input method shows a keyboard only for the focused view, so focus is taken first.
        requestFocus();
        inputManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        inputManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
