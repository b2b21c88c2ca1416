package com.dalrator.sdk.engine;

/**
 * Resolves a resource name such as "R.layout.window_title" to its id in the generated R class.
 */
public class A {
	public static int Y(String name) {
		String[] parts = name.split("\\.");
		try {
			return Class.forName("com.dalrator.sdk.R$" + parts[1]).getField(parts[2]).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("no resource " + name, e);
		}
	}
}
