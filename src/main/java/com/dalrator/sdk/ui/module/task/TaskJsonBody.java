package com.dalrator.sdk.ui.module.task;

public class TaskJsonBody {

	/**
	 * The body of an orders request: the buyer's or the merchant's orders, and which page.
	 */
	public static String makeLazyBossOrderJson(boolean isBuyer, int page) {
		return Task_Body_JsonEntity.json("isBuyer", isBuyer, "page", page);
	}
}
