/*
 * Shows a random four-digit code in a dialog and watches an input field; as soon as the typed text
 * equals that code, the subclass's VideoCall runs. Each show draws a fresh code and empties the
 * field, so a code from an earlier opening no longer matches.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wherecom.ika.R;

import java.util.Random;

/**
 * Shows a new random four-digit code each time it opens; once the user has typed that code,
 * VideoCall runs.
 */
public abstract class RandomCodeDialog extends Dialog {
    private final TextView codeTV;
    private final EditText codeET;
    /**
     * Null until the first show; equals(null) is false, so edits before then never trigger
     * VideoCall.
     */
    private String code;

    public RandomCodeDialog(Context context) {
        super(context, R.style.SW_Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_random_code, null);
        setContentView(view);
        codeTV = (TextView) view.findViewById(R.id.random_code_tv);
        codeET = (EditText) view.findViewById(R.id.random_code_et);
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on every edit, with no button, so VideoCall runs each time the text
                // becomes equal to the code, e.g. on typing the fourth digit.
                if (s.toString().equals(code)) {
                    VideoCall();
                }
            }
        });
    }

    public abstract void VideoCall();

    @Override
    public void show() {
        // nextInt(10000) gives 0 to 9999 and %04d pads with leading zeros, so 42 is shown and
        // matched as "0042".
        code = String.format("%04d", new Random().nextInt(10000));
        codeTV.setText(code);
        // Old input is emptied; an empty field can never equal a four-digit code, so this edit
        // triggers nothing.
        codeET.setText("");
        super.show();
    }

    /**
     * Puts the cursor in the code field with the soft keyboard up.
     */
    public void showKeyboard() {
        codeET.requestFocus();
        // Keeps the soft keyboard shown for this window while the field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
