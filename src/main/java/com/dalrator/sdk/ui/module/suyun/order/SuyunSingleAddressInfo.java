package com.dalrator.sdk.ui.module.suyun.order;

/**
 * An address of an order: who, which phone, which street.
 */
public class SuyunSingleAddressInfo {
	public String firstname, phone, street;
}
