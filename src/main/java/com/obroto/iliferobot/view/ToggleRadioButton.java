/*
 * Radio button whose toggle flips its checked state both ways, so tapping a checked button clears
 * it instead of keeping it checked.
 */
package com.obroto.iliferobot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button that a second tap unchecks again.
 */
public class ToggleRadioButton extends RadioButton {

    public ToggleRadioButton(Context context) {
        super(context);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
