/*
 * Opens the camera once when the screen is created and switches its flash mode on each toggle
 * change. The camera is released on destroy so it is free again afterwards.
 */
package com.lorvirio.main;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garrevia.R;

/**
 * One toggle turns the camera's torch on and off; the camera is released when the screen closes.
 */
@SuppressWarnings("deprecation")
public class FlashLightActivity extends Activity
{
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight);
		camera = Camera.open();
		ToggleButton torch = (ToggleButton) findViewById(R.id.torch);
		torch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean on)
			{
				// Parameters are read, changed and written back as a whole object.
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
						: Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				// The preview is started together with torch mode and stopped when the torch goes
				// off.
				if (on)
				{
					camera.startPreview();
				}
				else
				{
					camera.stopPreview();
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// The camera is released before super.onDestroy because only one client can hold it at a
		// time.
		camera.release();
		super.onDestroy();
	}
}
