/*
 * Builder collects a title, the dictionary entries, and the button texts and listeners. create()
 * turns them into a dialog with one CheckBox per entry inside a LinearLayout. The CheckBoxes hold
 * the selection until the negative click reads it back. Neither button dismisses the dialog; the
 * dialog is handed to the listener, which has to close it.
 */
package com.brinelia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brinelia.R;
import com.brinelia.bean.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice dialog over the NAMEs of a Dictionary[]. Names already in Builder.strList start
 * checked; the negative button writes the checked names back into strList before its listener
 * runs, the positive button leaves strList as it was.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private Dictionary[] dictionaryArray;
		private String negativeButtonText;
		private String positiveButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		//选中的字典NAME
		public List<String> strList = new ArrayList<String>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder SetDictionary(Dictionary[] dictionaryArray) {
			this.dictionaryArray = dictionaryArray;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * dictionaryArray and both listeners must be set before create() and before the matching
		 * click. strList is read only here to preset the checks, so it has to be filled first.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setTitle(title);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			final LinearLayout ll_dictionary = (LinearLayout) layout.findViewById(R.id.ll_dictionary);
			for (Dictionary dictionary : dictionaryArray) {
				CheckBox checkBox = new CheckBox(context);
				checkBox.setText(dictionary.getName());
				// Presetting matches exact name strings; for example, a strList of ["A"] checks
				// only the box whose name is exactly "A".
				checkBox.setChecked(strList.contains(dictionary.getName()));
				ll_dictionary.addView(checkBox);
			}
			Button btn_negative = (Button) layout.findViewById(R.id.btn_negative);
			btn_negative.setText(negativeButtonText);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh list replaces strList, so a reference the caller took before the
					// click keeps the old selection; read builder.strList again inside the
					// listener.
					strList = new ArrayList<String>();
					// Children are read in the order they were added, so strList follows
					// dictionary order, not click order. The cast assumes every child of
					// ll_dictionary is a CheckBox.
					for (int i = 0; i < ll_dictionary.getChildCount(); i++) {
						CheckBox checkBox = (CheckBox) ll_dictionary.getChildAt(i);
						if (checkBox.isChecked()) {
							strList.add(checkBox.getText().toString());
						}
					}
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			Button btn_positive = (Button) layout.findViewById(R.id.btn_positive);
			btn_positive.setText(positiveButtonText);
			btn_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The positive button only forwards the click, so checks changed before it are
					// not copied into strList.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
