/*
 * Fills a ViewFlipper with one TextView per item title of a level. Between startTimer and
 * stopTimer it flips to the next title every three seconds.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.List;

/**
 * A banner that flips through the titles of a level's items.
 */
public class SlideViewModule extends ViewFlipper {
	public boolean showNewGoodsBanner = false;

	public SlideViewModule(Context context) {
		super(context);
		setFlipInterval(3000);
	}

	public void setAndStart(AyTransaction transaction, Context context) {
		// Clears the old titles first, so a null transaction leaves the banner empty.
		removeAllViews();
		if (transaction == null) {
			return;
		}
		// The raw result is cast without checking, so each element must be an Item.
		for (Item item : (List<Item>) MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1)) {
			TextView title = new TextView(context);
			title.setText(item.getTitle());
			addView(title);
		}
	}

	public void startTimer() {
		startFlipping();
	}

	public void stopTimer() {
		stopFlipping();
	}
}
