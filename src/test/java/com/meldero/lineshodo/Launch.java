/*
 * Resolves the launcher activity from the installed manifest rather than naming a class, and
 * starts it under Robolectric. It then drains the main looper so pending work is drawn, renders
 * the decor view into a bitmap and writes that bitmap as a PNG.
 */
package com.meldero.lineshodo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric and
 * writes what its window shows to target/lineshodo.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.meldero.lineshodo");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The class is loaded by the name the manifest gives, then checked to be an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		App.idle();
		Bitmap shot = App.pixels(activity.getWindow().getDecorView());
		// The path is relative to the working directory, so the file lands in that directory's
		// target folder.
		File png = new File("target/lineshodo.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}
}
