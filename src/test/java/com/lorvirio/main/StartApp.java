/*
 * Starts the main activity under Robolectric, lets it do its work and drain the main looper, then
 * draws its whole window into a bitmap and writes it out as a PNG.
 */
package com.lorvirio.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not part of the test suite: starts the app as the launcher does and saves its screen as a PNG.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// The clock view reads Robolectric's clock: set it to the real time first.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		MainActivity main = MainActivityTest.launch();
		main.doWork();
		// Runs tasks already posted to the main looper, so the screen is drawn only after they
		// finish.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		// The 360x640dp qualifiers at xhdpi (scale 2) give a 720x1280 pixel bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which is the project root
		// under Maven.
		File png = new File("target/main-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
			// the stream even if writing fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png);
	}
}
