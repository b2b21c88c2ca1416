/*
 * Keeps a favourites list of order items in a Java-serialized file on external storage, and stores
 * the item count separately in preferences. saveOrder toggles an item: it reads the whole list
 * through readyToReader, then either removes a match found by serial number or appends the item,
 * tells the listener which of the two happened, and rewrites the whole file through readyToWriter.
 * thisProductHasBeFavorite uses the same read and match but writes nothing. Reads depend on the
 * stored count, because the file holds bare objects with no length of their own.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class LazyBossSaveOrderTools {

	private Context context;

	private File sdCardDir;
	private File sdFile;// 创建的文件

	public LazyBossSaveOrderTools(Context context) {
		this.context = context;
		sdCardDir = Environment.getExternalStorageDirectory();
		sdFile = new File(sdCardDir, "lazyboss_order.out");
	}

	/**
	 * Optional; each callback is skipped when no listener is set.
	 */
	private SaveOrderListener saveOrderListener;

	public void setSaveOrderListener(SaveOrderListener saveOrderListener) {
		this.saveOrderListener = saveOrderListener;
	}

	public void saveOrder(OrderResponseItem orderResponseItem) {
		if (orderResponseItem == null)
			return;
		List orders = readyToReader();
		if (orders == null)
			return;
		AyLog.d("收藏商品", "products size => " + orders.size());

		// 检查orders中是否已经有这个orderResponseItem
		boolean hasThisOrder = false;
		int orderCount = orders.size();
		if (orderCount > 0) {
			for (int i = 0; i < orderCount; i++) {
				OrderResponseItem savedOrder = (OrderResponseItem) orders
						.get(i);
				String orderSerialNumber = savedOrder.orderSerialNumber;// 订单编号
				if (orderSerialNumber
						.equals(orderResponseItem.orderSerialNumber)) {
					// Removing and then breaking at once stops the loop's cached orderCount from
					// running past the shortened list.
					hasThisOrder = true;
					orders.remove(i);
					if (saveOrderListener != null)
						saveOrderListener.onCancleFavorite();
					break;
				}
			}
		}

		if (!hasThisOrder) {
			orders.add(orderResponseItem);
			if (saveOrderListener != null)
				saveOrderListener.onFavorite();
		}

		// Runs in both branches, so the file is always rewritten in full; the listener has already
		// fired before this write, whether or not the write succeeds.
		readyToWriter(orders);
	}

	/**
	 * 这件商品是否已经收藏？
	 * 
	 * @param orderResponseItem
	 * @return true 已经收藏， false 未收藏
	 */
	public boolean thisProductHasBeFavorite(OrderResponseItem orderResponseItem) {
		boolean hasThisOrder = false;

		if (orderResponseItem == null) {
			hasThisOrder = false;
			return hasThisOrder;
		}

		List orders = readyToReader();
		if (orders == null) {
			hasThisOrder = false;
			return hasThisOrder;
		}

		int orderCount = orders.size();
		if (orderCount > 0) {
			for (int i = 0; i < orderCount; i++) {
				OrderResponseItem savedOrder = (OrderResponseItem) orders
						.get(i);
				String orderSerialNumber = savedOrder.orderSerialNumber;// 订单编号
				if (orderSerialNumber
						.equals(orderResponseItem.orderSerialNumber)) {
					hasThisOrder = true;
					break;
				}
			}
		}

		return hasThisOrder;
	}

	/**
	 * Overwrites the file with one object per item in list order, then records the count. With no
	 * mounted storage nothing is written and the stored count stays as it was.
	 */
	private void readyToWriter(List orders) {
		int orderCount = orders.size();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				FileOutputStream fos = new FileOutputStream(sdFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				for (int i = 0; i < orderCount; i++) {
					OrderResponseItem orderResponseItem = (OrderResponseItem) orders
							.get(i);
					oos.writeObject(orderResponseItem);
				}

				oos.close();
				fos.close();
				// The count is kept only with the file written, so the two always agree.
				writeOrderCount(orderCount);
			} catch (Exception e) {
				e.printStackTrace();
				AyLog.d("收藏商品", "readyToWriter e => " + e.getMessage());
			}
		}
	}

	private void writeOrderCount(int count) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitInt("lazyboss_order_count", count);
	}

	private int getOrderCount() {
		PreferenceUtil.init(context);
		return PreferenceUtil.getInt("lazyboss_order_count", 0);
	}

	public List readyToReader() {
		// The stored count decides how many objects are read. For example, a count of 3 reads
		// three objects; if the file ends sooner, the EOFException lands in the catch and the
		// items read so far are returned.
		int orderCount = getOrderCount();
		List orders = new ArrayList();
		boolean hasExternalStorage = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		try {
			if (hasExternalStorage) {
				FileInputStream fis = new FileInputStream(sdFile);
				// Filters classes before they are loaded: any name refused by isOrderClassName,
				// and every proxy class, fails with InvalidClassException, which ends the read
				// with the partial list.
				ObjectInputStream ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isOrderClassName(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"unexpected class in order file");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException("proxy",
								"unexpected class in order file");
					}
				};
				for (int i = 0; i < orderCount; i++) {
					OrderResponseItem orderResponseItem = (OrderResponseItem) ois
							.readObject();
					if (orderResponseItem != null)
						orders.add(orderResponseItem);
				}
				fis.close();
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("收藏商品", "readyToReader e => " + e.getMessage());
		}

		// Never null: unmounted storage, a missing file or any read error gives an empty or
		// partial list.
		return orders;
	}

	/**
	 * Strips array brackets so that arrays are judged by their element type. "[Ljava.lang.String;"
	 * has one '[', so the 'L' and the trailing ';' are cut to give "java.lang.String", which
	 * passes. "[I" has only one letter after the bracket, so primitive arrays are accepted
	 * outright.
	 */
	private static boolean isOrderClassName(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (name.length() == i + 1) {
				return true;
			}
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("java.") || name.startsWith("com.dalrator.sdk.");
	}

	public interface SaveOrderListener {
		void onFavorite();// 加入收藏夹

		void onCancleFavorite();// 取消收藏
	}

}
