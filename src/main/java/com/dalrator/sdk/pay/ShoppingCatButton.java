/*
 * A cart badge view. It stacks an icon with a red count label at its top right, and the label
 * shows the total number of goods in the shared cart.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The title bar's cart icon with the number of goods in the cart.
 */
public class ShoppingCatButton extends FrameLayout {
	private final ImageView image;
	private final TextView num;

	public ShoppingCatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		num = new TextView(context);
		num.setTextColor(Color.WHITE);
		num.setBackgroundColor(Color.RED);
		addView(image);
		addView(num, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// The count is read once at construction. updateShoppingCatNum must be called again after
		// the cart changes.
		updateShoppingCatNum();
	}

	public void setShoppingCatImage(int resId) {
		image.setImageResource(resId);
	}

	public void updateShoppingCatNum() {
		int count = ShoppingPeople.shoppingPeople.getGoodsCount();
		num.setText(String.valueOf(count));
		// The count is the sum of each goods' number, so 2 of one product and 1 of another show 3.
		// An empty cart hides the label.
		num.setVisibility(count == 0 ? GONE : VISIBLE);
	}
}
