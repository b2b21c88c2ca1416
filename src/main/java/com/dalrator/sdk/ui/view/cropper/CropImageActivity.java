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
		Bitmap source = before != null && new File(before).isFile()
				? BitmapFactory.decodeFile(before) : null;
		if (source == null) {
			Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String path = saveSquare(source);
		if (path == null) {
			Toast.makeText(this, "图片无法保存", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", path));
		}
		finish();
	}

	/**
	 * For example 300x200 keeps the 200x200 square from x = 50. Returns the new file's path, or
	 * null if it could not be written.
	 */
	private String saveSquare(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int side = Math.min(width, height);
		Bitmap square = Bitmap.createBitmap(source, (width - side) / 2, (height - side) / 2,
				side, side);
		long time = System.currentTimeMillis();
		File file = new File(getCacheDir(), "crop_" + time + ".jpg");
		while (file.exists()) {
			time++;
			file = new File(getCacheDir(), "crop_" + time + ".jpg");
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!square.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG not encoded");
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			AyLog.d("CropImageActivity", "crop not written: " + e);
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
