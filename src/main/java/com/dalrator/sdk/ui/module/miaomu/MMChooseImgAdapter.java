/*
 * Builds the square cells of a picture grid from two lists set from outside: picture file paths,
 * shown first, then server pictures, then one add cell while the total is below maxCount. getView
 * builds each cell through cell(), whose side comes from the screen width, the spacing and the
 * column count. It then fills the cell through showFile or a server load. Subclasses reuse cell()
 * and showFile() with their own lists.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture cells of a form: the chosen picture files, then the pictures already on the
 * server, then one cell to add another while there are fewer than the maximum.
 */
public class MMChooseImgAdapter extends BaseAdapter {
	protected final Context context;
	private final int space;
	private int column = 4;
	/**
	 * Starting at 0, it keeps the add cell out of getCount until setMaxCount gives a positive
	 * maximum.
	 */
	private int maxCount = 0;
	private List paths = new ArrayList();
	private List images = new ArrayList();

	public MMChooseImgAdapter(Context context, int space) {
		this.context = context;
		this.space = space;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setImageUrls(List paths) {
		this.paths = paths;
	}

	public void setImageList(List images) {
		this.images = images;
	}

	public int getCount() {
		int count = paths.size() + images.size();
		// Example: 2 paths and 1 server picture with maxCount 9 give 4 cells, the last being the
		// add cell; with 9 pictures there are 9 cells and no add cell.
		return count < maxCount ? count + 1 : count;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call builds a fresh cell.
		SpotliveImageView cell = cell();
		if (position < paths.size()) {
			showFile(cell, (String) paths.get(position));
		} else if (position < paths.size() + images.size()) {
			MerchantsImage image = (MerchantsImage) images.get(position - paths.size());
			// "true" only has to be non-empty so that setImageUrl starts the load; with no size
			// given, the picture is not scaled.
			cell.setImageUrl("true", MousekeTools.makeMerchantsImageUrl(image, MousekeTools.getImagePis(image.id,
					"0", DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0")), null, null,
					DalratorConfSetting.defaultFallbackResource);
		} else {
			showFile(cell, null);
		}
		return cell;
	}

	/**
	 * A square cell, a column's share of the screen.
	 */
	protected SpotliveImageView cell() {
		// Example: screen width 720, space 8 and 4 columns give (720 - 8 * 5) / 4 = 170 pixels a
		// side.
		int side = (SpotliveTabBarRootActivity.getScreenWidth() - space * (column + 1)) / column;
		SpotliveImageView cell = new SpotliveImageView(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
		cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return cell;
	}

	/**
	 * Shows a picture file, or the add sign when there is none.
	 */
	protected void showFile(ImageView cell, String path) {
		if (path == null) {
			// The add sign is centred at its own size rather than cropped like the pictures.
			cell.setScaleType(ImageView.ScaleType.CENTER);
			cell.setImageResource(android.R.drawable.ic_input_add);
		} else {
			cell.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
