package com.telteto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: the host's part. Starts the lens server replacement,
 * launches the app's MainActivity under Robolectric with the app's own manifest and Application,
 * waits for the start page, prints what the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends LensTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = startApp();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		ListView drawer = drawerList(activity);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("Drawer: " + drawer.getAdapter().getItem(i));
		}
		for (String name : shownNames((AbsListView) activity.findViewById(R.id.brandFragmentItems))) {
			System.out.println("Lens: " + name);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
