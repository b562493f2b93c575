package com.tordeno.dev.raz0r;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * The text box of TextEnter: its input type and length limit follow the engine's request.
 */
public class TordenoEditText extends EditText {

    public TordenoEditText(Context context) {
        super(context);
    }

    public void SetupTextInputModeAndFilters(boolean isPassword, boolean isEmail, boolean isNumber, int maxLength) {
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (isPassword) {
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (isEmail) {
            inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (isNumber) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        }
        // A password type also hides the text
        setInputType(inputType);
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }
}
