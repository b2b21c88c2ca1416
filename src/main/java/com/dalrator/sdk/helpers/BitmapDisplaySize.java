package com.dalrator.sdk.helpers;

/**
 * The size a picture is shown at, in pixels.
 */
public class BitmapDisplaySize {
	private int width, height;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}
}
