package com.dalrator.sdk.ui.module.miaomu;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-level kind or region with its children. The engine fills the two trees at start.
 */
public class MM_Kind {
	public static List LZClassifyData;// 懒老板分类树
	public static List LZRegionData;// 懒老板地域树
	public String kindName;
	public List trees = new ArrayList();
}
