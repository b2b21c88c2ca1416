package com.dalrator.sdk.ui.stage.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.dalrator.sdk.tools.AyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device camera: there is no camera here, so on start it writes a plain 64x64
 * grey JPEG to a new file in the cache directory and returns that file's absolute path under
 * "result". If the file cannot be written it returns RESULT_CANCELED.
 */
public class DalratorCamera extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		long time = System.currentTimeMillis();
		File file = new File(getCacheDir(), "photo_" + time + ".jpg");
		// Two shots in the same millisecond still get different files.
		while (file.exists()) {
			time++;
			file = new File(getCacheDir(), "photo_" + time + ".jpg");
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!photo.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG not encoded");
			}
			out.flush();
			setResult(RESULT_OK, new Intent().putExtra("result", file.getAbsolutePath()));
		} catch (IOException e) {
			AyLog.d("DalratorCamera", "photo not written: " + e);
			file.delete();
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			photo.recycle();
		}
		finish();
	}
}
