package com.bellemex.freemobilerecharge.library;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The spinners' adapter: one line of text per item.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	public CustomArrayAdapter(Context context, T[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
