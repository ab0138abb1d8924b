/*
 * Shows the about screen; the activity only inflates its layout and has no other behaviour.
 */
package com.lorvirio;

import android.app.Activity;
import android.os.Bundle;

import com.garrevia.R;

public class AboutUs extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
	}
}
