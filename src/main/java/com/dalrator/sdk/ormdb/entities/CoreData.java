/*
 * Wraps Item, the model of one level entry, which is built from one JSON object of the server's
 * level reply.
 */
package com.dalrator.sdk.ormdb.entities;

import org.json.JSONObject;

public class CoreData {

	/**
	 * One entry of a level as the server describes it.
	 */
	public static class Item {
		private Long itemId, parentId, spotLayout;
		private long time;
		private String type, title, image, options;
		/**
		 * Slots 1 to 8 hold option1 to option8. Slot 0 stays null, which lets option[i] line up
		 * with the key "option" + i.
		 */
		private String[] option = new String[9];

		public Item(JSONObject json) {
			// The opt getters never throw. A missing number becomes 0 and a missing text a
			// non-null string, so none of the getters below returns null.
			itemId = json.optLong("id");
			parentId = json.optLong("parent");
			spotLayout = json.optLong("spotLayout");
			time = json.optLong("time");
			type = json.optString("type");
			title = json.optString("title");
			image = json.optString("image");
			options = json.optString("options");
			for (int i = 1; i < option.length; i++) {
				option[i] = json.optString("option" + i);
			}
		}

		public Long getItemId() { return itemId; }
		public Long getParentId() { return parentId; }
		public Long getSpotLayout() { return spotLayout; }
		public long getTime() { return time; }
		public String getType() { return type; }
		public String getTitle() { return title; }
		public String getImage() { return image; }
		public String getOptions() { return options; }
		public String getOption1() { return option[1]; }
		public String getOption3() { return option[3]; }
		public String getOption7() { return option[7]; }
		public String getOption8() { return option[8]; }
	}
}
