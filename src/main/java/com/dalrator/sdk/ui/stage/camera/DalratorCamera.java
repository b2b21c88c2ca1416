package com.dalrator.sdk.ui.stage.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device camera: there is no camera here, so on start it writes a plain 64x64
 * grey JPEG to a new file in the cache directory and returns that file's absolute path under
 * "result". If the file cannot be written it returns RESULT_CANCELED.
 */
public class DalratorCamera extends DalratorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		File file = new File(getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			AyLog.d("DalratorCamera", "photo not written: " + e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		answer(file.getAbsolutePath());
	}
}
