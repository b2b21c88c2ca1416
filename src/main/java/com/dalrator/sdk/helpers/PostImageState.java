package com.dalrator.sdk.helpers;

/**
 * Which picture on the server an image view asks for.
 */
public class PostImageState {
	public final String id;

	public PostImageState(String id) {
		this.id = id;
	}
}
