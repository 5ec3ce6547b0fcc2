/*
 * EditText with no behaviour of its own; only the XML inflation constructor is provided.
 */
package com.brinelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text input of the reply bar.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
