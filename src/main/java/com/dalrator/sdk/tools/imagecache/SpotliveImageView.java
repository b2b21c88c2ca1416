package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import java.io.InputStream;
import java.net.URL;

/**
 * An image view that loads its picture from the server in the background; until then, or when
 * the picture can't be had, it shows the fallback.
 */
public class SpotliveImageView extends ImageView {
	private String url;

	public SpotliveImageView(Context context) {
		super(context);
	}

	public SpotliveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String image, String url, PostImageState pis, BitmapDisplaySize size, Integer fallback) {
		setImageUrl(image, url, pis, size, fallback == null ? 0 : fallback, true);
	}

	/**
	 * Loads the server picture at url unless image is empty (there is none). With
	 * showFallbackFirst the fallback shows while it loads; otherwise the current picture stays.
	 */
	public void setImageUrl(String image, final String url, PostImageState pis, final BitmapDisplaySize size,
							int fallback, boolean showFallbackFirst) {
		this.url = url;
		if (showFallbackFirst && fallback != 0) {
			setImageResource(fallback);
		}
		if (image == null || image.isEmpty()) {
			return;
		}
		new Thread() {
			public void run() {
				try (InputStream in = new URL(DalratorConfSetting.server + url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					post(new Runnable() {
						public void run() {
							// A recycled row may have been given another picture meanwhile.
							if (url.equals(SpotliveImageView.this.url) && bitmap != null) {
								setImageBitmap(size == null || size.getWidth() == 0 ? bitmap
										: Bitmap.createScaledBitmap(bitmap, size.getWidth(),
										bitmap.getHeight() * size.getWidth() / bitmap.getWidth(), true));
							}
						}
					});
				} catch (Exception e) {
					AyLog.d("SpotliveImageView", "cannot load " + url + ": " + e);
				}
			}
		}.start();
	}
}
