package com.obroto.iliferobot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field type for the account forms.
 */
public class SuperEditText extends EditText {

    public SuperEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument constructor, so this one is needed to use the field
     * in XML.
     */
    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
