/*
 * Only shows the instruction layout; the screen has no other behaviour.
 */
package com.bellemex.freemobilerecharge;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells how the app works.
 */
public class Instruction extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);
	}
}
