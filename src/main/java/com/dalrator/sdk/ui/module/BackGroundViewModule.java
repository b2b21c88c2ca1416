/*
 * Shows a level's background items through the inherited image loader, one every five seconds.
 * setAndStart fetches the items and resets the position but starts nothing. startTimer posts the
 * runnable, which reposts itself until stopTimer removes it.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The large background picture of a level: its background items' images, shown in turn.
 */
public class BackGroundViewModule extends SpotliveImageView {
	private List<Item> backgrounds = new ArrayList<Item>();
	private int index = 0;
	private final Runnable next = new Runnable() {
		public void run() {
			if (backgrounds.size() > 0) {
				// The modulo wraps the ever-growing counter, e.g. three items show 0, 1, 2, 0, 1
				// and so on.
				load(backgrounds.get(index++ % backgrounds.size()));
			}
			// Reposts even when there are no items, so backgrounds set later still start showing
			// on the next tick.
			postDelayed(this, 5000);
		}
	};

	public BackGroundViewModule(Context context) {
		super(context);
	}

	public void setAndStart(AyTransaction transaction, Context context) {
		backgrounds = MousekeTools.getItemsFromType(transaction.getTransactionId(),
				DalratorConfSetting.type_background, 0);
		index = 0;
	}

	public void startTimer() {
		// Removing first keeps repeated startTimer calls from running two chains at once.
		removeCallbacks(next);
		post(next);
	}

	public void stopTimer() {
		removeCallbacks(next);
	}

	private void load(Item item) {
		// showFallbackFirst is false and the fallback is 0, so the previous picture stays until
		// the next one has loaded.
		setImageUrl(item.getImage(), MousekeTools.makeImageUrl(null, item.getTime() + "",
				MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize,
						"explorer", "0_0")), null, null, 0, false);
	}
}
