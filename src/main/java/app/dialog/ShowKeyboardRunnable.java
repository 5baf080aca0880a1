/*
 * Moves focus to the given edit field, then asks the input method service to show the soft
 * keyboard for it. Focus comes first because the keyboard is requested for that view; callers post
 * this runnable to the field.
 */
package app.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final EditText editText;

    public ShowKeyboardRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, 1);
    }
}
