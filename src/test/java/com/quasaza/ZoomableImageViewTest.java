/*
 * Tests ZoomableImageView's fit, pinch zoom and drag pan by reading its image matrix. Each test
 * starts with a 1000x500 bitmap in a 500x500 view, so the fit scale is 0.5 and the image sits 125
 * down. Pinches are faked through the Robolectric shadow of the view's scaleDetector. Touches are
 * dispatched as single-pointer MotionEvents.
 */
package com.quasaza;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowScaleGestureDetector;

@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {
	private ZoomableImageView view;

	@Before
	public void fitBitmapInSquareView() {
		view = new ZoomableImageView(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
		int exactly500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY);
		view.measure(exactly500, exactly500);
		view.layout(0, 0, 500, 500);
	}

	/**
	 * Compares the uniform scale within 0.001 and the translation within 0.01 against the matrix
	 * the view holds now.
	 */
	private void assertMatrix(float scale, float x, float y) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(scale, values[Matrix.MSCALE_X], 1e-3f);
		assertEquals(scale, values[Matrix.MSCALE_Y], 1e-3f);
		assertEquals(x, values[Matrix.MTRANS_X], 1e-2f);
		assertEquals(y, values[Matrix.MTRANS_Y], 1e-2f);
	}

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One scale step about the view centre, then a touch event so the view applies its matrix. */
	private void pinch(float factor) {
		// The scale callbacks run in gesture order, with the factor and focus set first.
		ShadowScaleGestureDetector detector = Shadows.shadowOf(view.scaleDetector);
		detector.setScaleFactor(factor);
		detector.setFocusXY(250, 250);
		detector.getListener().onScaleBegin(view.scaleDetector);
		detector.getListener().onScale(view.scaleDetector);
		touch(MotionEvent.ACTION_POINTER_UP, 250, 250);
	}

	@Test
	public void fitsAndCentresBitmap() {
		// The fit is min(500/1000, 500/500) = 0.5, giving an image 500x250 that is centred at
		// (500-250)/2 = 125 down. A 250x500 bitmap fits at scale 1 and is centred 125 across.
		assertMatrix(0.5f, 0, 125);
		view.setImageBitmap(Bitmap.createBitmap(250, 500, Bitmap.Config.ARGB_8888));
		assertMatrix(1f, 125, 0);
	}

	@Test
	public void tapClicksButDragAtFitNeitherClicksNorPans() {
		int[] clicks = {0};
		view.setOnClickListener(v -> clicks[0]++);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A 2-pixel move still counts as a tap. A 50-pixel move does not, and at the fit the image
		// cannot pan.
		touch(MotionEvent.ACTION_UP, 102, 102);
		assertEquals(1, clicks[0]);

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 150, 100);
		touch(MotionEvent.ACTION_UP, 150, 100);
		assertEquals(1, clicks[0]);
		assertMatrix(0.5f, 0, 125);
	}

	@Test
	public void pinchStopsAtZoomLimits() {
		pinch(10f);
		// currentScale is the zoom relative to the fit, so 10 is cut to the default cap of 4.
		// Scaling by 4 about 250,250 puts the origin at 250+4*(0-250) = -750 and 250+4*(125-250) =
		// -250.
		assertEquals(4f, view.currentScale, 0f);
		assertMatrix(2f, -750, -250);
		// After the cap is raised, the next pinch goes from 4 to 6, a further 1.5 times. That
		// gives scale 3 with the origin at 250+1.5*(-1000) = -1250 and 250+1.5*(-500) = -500.
		view.setMaxZoom(6f);
		pinch(10f);
		assertEquals(6f, view.currentScale, 0f);
		assertMatrix(3f, -1250, -500);
		// Shrinking stops at zoom 1, which restores the fitted matrix.
		pinch(0.01f);
		assertEquals(1f, view.currentScale, 0f);
		assertMatrix(0.5f, 0, 125);
	}

	@Test
	public void panStopsAtEachEdge() {
		pinch(10f);
		touch(MotionEvent.ACTION_DOWN, 250, 250);
		// Moving by -50 and -10 shifts the image by the same amount.
		touch(MotionEvent.ACTION_MOVE, 200, 240);
		assertMatrix(2f, -800, -260);
		// Large drags are clamped: the left and top edges stop at 0, and the right and bottom
		// edges stop at 500-2000 = -1500 and 500-1000 = -500.
		touch(MotionEvent.ACTION_MOVE, 5000, 5000);
		assertMatrix(2f, 0, 0);
		touch(MotionEvent.ACTION_MOVE, -5000, -5000);
		assertMatrix(2f, -1500, -500);
		// Zooming out to 3 at that corner pulls the image back to the edges allowed at 3.
		pinch(0.75f);
		// At scale 1.5 the image is 1500x750, so the unclamped -1062.5 and -312.5 become 500-1500
		// = -1000 and 500-750 = -250.
		assertMatrix(1.5f, -1000, -250);
	}

	@Test
	public void panOnlyAlongTheAxisThatOverflows() {
		// At zoom 1.5 the image is 750x375: it pans across as far as its right edge, and never up or down.
		pinch(1.5f);
		// Pinching 1.5 about the centre gives x = 250+1.5*(0-250) = -125 and y = 250+1.5*(125-250)
		// = 62.5.
		assertMatrix(0.75f, -125, 62.5f);
		touch(MotionEvent.ACTION_DOWN, 250, 250);
		touch(MotionEvent.ACTION_MOVE, -5000, -5000);
		// x stops at 500-750 = -250, while y keeps its centring at 62.5.
		assertMatrix(0.75f, -250, 62.5f);

		// Turned on its side, 375x750: it pans up or down as far as its bottom edge, and never across.
		view.setImageBitmap(Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888));
		pinch(1.5f);
		touch(MotionEvent.ACTION_DOWN, 250, 250);
		touch(MotionEvent.ACTION_MOVE, -5000, -5000);
		// A 500x1000 bitmap fits at 0.5 with an x offset of 125. The same pinch gives x = 62.5 and
		// y = -125, and the drag then clamps y to 500-750 = -250.
		assertMatrix(0.75f, 62.5f, -250);
	}
}
