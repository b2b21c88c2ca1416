package com.dalrator.sdk.ui.module.sape;

/**
 * A picture slot: its place and the picture's file, if one was chosen.
 */
public class IndexUrl {
	public int index;
	public String url;
}
