package com.dalrator.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: runs the program in Robolectric against the stand-in server, prints the home
 * page and writes a screenshot of it to target/home.png. With -Dopen=TITLE it then opens that home
 * item and writes target/open.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		ListView list = homeList(home);
		System.out.println("== " + home.getString(R.string.app_name));
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			System.out.println("- " + list.getItemAtPosition(i));
		}
		screenshot(home, "target/home.png");
		String title = System.getProperty("open");
		if (title != null) {
			SpotliveTabBarRootActivity host = open(home, title);
			// Modules that load their own data never set isUpdate: they get two seconds.
			long until = System.currentTimeMillis() + 2000;
			waitUntil(() -> host.module.isUpdate() || host.module.loginUiLayout.isShown()
					|| System.currentTimeMillis() > until);
			screenshot(host, "target/open.png");
		}
	}

	private static void screenshot(SpotliveTabBarRootActivity activity, String file) throws Exception {
		idle();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
