package com.dalrator.sdk.ui.view.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.dalrator.sdk.tools.AyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's crop: reads the image file named by the extra "before_crop_image", keeps its
 * centred square (side = the shorter edge), writes that as a new JPEG in the cache directory
 * and returns the new file's path under "path". An image that cannot be read shows a toast and
 * returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String before = getIntent().getStringExtra("before_crop_image");
		// A missing file is refused before decoding, which some decoders do not report.
		Bitmap source = before != null && new File(before).isFile() ? BitmapFactory.decodeFile(before) : null;
		if (source == null) {
			Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// For example 300x200 keeps the 200x200 square from x = 50.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		File file = new File(getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		} catch (IOException e) {
			AyLog.d("CropImageActivity", "crop not written: " + e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
