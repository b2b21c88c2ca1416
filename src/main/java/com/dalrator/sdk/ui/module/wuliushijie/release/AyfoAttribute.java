package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute set of the cloud (e.g. "MStreeAttributes") with its pool of attributes.
 */
public class AyfoAttribute {
	public long setid;
	public String name;
	public List pool = new ArrayList();
}
