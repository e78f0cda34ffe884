package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.alsatra.fragment.OfferFragment;
import com.alsatra.fragment.OfferFragmentTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The big picture, opened from an offer's row. */
@RunWith(RobolectricTestRunner.class)
public class BigImgActivityTest {

	@Test
	public void showsThePictureZoomableAndClosesByBack() throws Exception {
		MainActivity main = OfferFragmentTest.offersTab();
		// A click on the first offer row starts BigImgActivity. Its intent is taken below.
		shadowOf((ListView) OfferFragment.getInstance().getView().findViewById(R.id.poiListView)).performItemClick(0);
		// The picture arrives after the first layout: not from the memory cache, and loaded only
		// once the screen is laid out.
		ImageLoader.getInstance().clearMemoryCache();
		// While the loader is paused, the picture cannot arrive before the screen's first layout.
		ImageLoader.getInstance().pause();
		ActivityController<BigImgActivity> big = Robolectric.buildActivity(BigImgActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ImageView picture = (ImageView) big.get().findViewById(R.id.qrBigImg);
		// One second of main-looper time with the loader paused, so layout runs first.
		Device.settle(1000);
		ImageLoader.getInstance().resume();
		// Waits for the picture, at most 2 minutes.
		Device.settleUntil(() -> picture.getDrawable() != null);
		// The stored 40 px QR picture, not the 48 px fallback; the zoom drives it through a matrix
		// that fits it to the screen's width.
		assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
		RectF shown = new RectF(0, 0, 40, 40);
		picture.getImageMatrix().mapRect(shown);
		assertTrue(picture.getWidth() > 40);
		// The 40 px picture's width after the matrix must equal the view's width, within 1 px.
		assertEquals(picture.getWidth(), shown.width(), 1);

		big.get().findViewById(R.id.imgview1).performClick();
		assertTrue(big.get().isFinishing());
		// The full teardown must also run with a picture shown.
		big.pause().stop().destroy();
	}

	@Test
	public void opensAndClosesWithoutAPicture() {
		// An empty intent carries no picture. The screen must still open and close.
		ActivityController<BigImgActivity> big = Robolectric.buildActivity(BigImgActivity.class, new Intent()).setup();
		assertEquals(null, ((ImageView) big.get().findViewById(R.id.qrBigImg)).getDrawable());
		big.pause().stop().destroy();
	}
}
