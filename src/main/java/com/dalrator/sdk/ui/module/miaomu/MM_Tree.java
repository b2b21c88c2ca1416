/*
 * A named entry with a flag telling whether it is chosen.
 */
package com.dalrator.sdk.ui.module.miaomu;

public class MM_Tree {
	public String name;
	public boolean isSelect;
}
