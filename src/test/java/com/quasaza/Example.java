/*
 * Runs the library under Robolectric the way an app would, and prints results instead of asserting
 * them. It covers nicknames, an opened channel, two message inserts, the storage check and a
 * zoomable view fitted to a square.
 */
package com.quasaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library as an app uses it; run with mvn -B test -Dtest=Example. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();

		RadioDatabase db = new RadioDatabase(context);
		// Tables are created before anything is saved or queried, as the tests also do in their
		// setup.
		db.createTables();
		db.saveNickname(1, "Alice");
		db.saveNickname(2, "Bob");
		System.out.println("nickname of 1: " + db.getNickname(1));
		System.out.println("nickname of 2: " + db.getNickname(2));

		db.insertOpenedChannel(1, 7);
		System.out.println("channel 7 opened by 1: " + db.isChannelOpened(1, 7));
		System.out.println("channel 8 opened by 1: " + db.isChannelOpened(1, 8));

		int textId = db.insertMessage(1, 7, 0, 0, "hello", null);
		// The text message passes no image bytes, while the photo message passes a three-byte
		// array.
		int imageId = db.insertMessage(2, 7, 1, 1, "photo", new byte[] {1, 2, 3});
		System.out.println("message ids: " + textId + ", " + imageId);

		// The printed answer depends on the external storage state Robolectric reports.
		System.out.println("external storage writable: " + new ExternalStorage().isWritable());

		ZoomableImageView view = new ZoomableImageView(context, null);
		view.setImageBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
		// An exact 500x500 measure and layout gives the view a size, so the 1000x500 bitmap is
		// fitted: the matrix should scale by 0.5 and shift down 125.
		int exactly500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY);
		view.measure(exactly500, exactly500);
		view.layout(0, 0, 500, 500);
		System.out.println("image matrix: " + view.getImageMatrix());
	}
}
