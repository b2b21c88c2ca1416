package com.dalrator.sdk.ui.module.wuliushijie.release;

/**
 * One attribute of an attribute set: its code (e.g. "MSA12") and its id in the set's pool.
 */
public class AyfoAttr {
	public String code;
	public long id;
}
