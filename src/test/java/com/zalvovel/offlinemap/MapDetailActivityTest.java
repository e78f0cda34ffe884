/*
 * Tests the POI detail page, reached the way a user reaches it: from the data-updated app of
 * `UpdatedApp.start`, through `SearchActivityTest.open` and `find`, to a tapped result. The first
 * test checks which rows are hidden or shown, the offer list, the QR picture, a tap on the picture
 * slider, the buy and dial intents, and the store button that returns to the map tab centred on
 * the POI. The second test builds the page straight from hand-made `PoiDetail` extras, plus an
 * offer row saved with `DbUtils`. The private `open` helper turns a search result into a started
 * page. `assertOpensPicture` checks the next started intent, and `decode` reads QR text back with
 * ZXing.
 */
package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsatra.bean.PoiDetail;
import com.alsatra.fragment.MapFragment;
import com.google.zxing.BinaryBitmap;
import com.lidroid.xutils.DbUtils;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvinor.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A POI's detail page, opened from a search result. */
@RunWith(RobolectricTestRunner.class)
public class MapDetailActivityTest {

	@Test
	public void detailShowsThePoiAndLeadsOnward() throws Exception {
		MainActivity main = UpdatedApp.start().get();
		MapDetailActivity bare = open(SearchActivityTest.open(main), "湖畔酒店");
		for (int id : new int[] { R.id.timeLayout, R.id.phoneLayout, R.id.buyLayout, R.id.qrImgview, R.id.offerTv }) {
			// Each optional row must be `GONE` rather than `INVISIBLE`, so the layout leaves no
			// empty space where it would have been.
			assertEquals(View.GONE, bare.findViewById(id).getVisibility());
		}
		assertEquals("湖畔酒店路4号", ((TextView) bare.findViewById(R.id.adressTv)).getText().toString());

		// A fresh search screen is kept in a variable so that the end of the test can check that
		// the store button finishes it together with the detail page.
		SearchActivity search = SearchActivityTest.open(main);
		MapDetailActivity detail = open(search, "湖边餐厅");
		ListView offerList = (ListView) detail.findViewById(R.id.offerinfoListview);
		ImageView qr = (ImageView) detail.findViewById(R.id.qrImgview);
		// The offer list and the QR picture are filled in only after the page has started, so the
		// test waits until both are set before reading them.
		Device.settleUntil(() -> offerList.getAdapter() != null && qr.getDrawable() != null);
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.mytitleTv, R.id.adressTv, R.id.jiaotongTv, R.id.timeTv, R.id.dianhuaTv, R.id.buyTv }) {
			// `isShown` also requires every ancestor to be visible, so a row hidden by its
			// container fails here.
			assertTrue(detail.findViewById(id).isShown());
			// Each text is followed by `|`, so the expected string ends with one too.
			shown.append(((TextView) detail.findViewById(id)).getText()).append('|');
		}
		assertEquals("湖边餐厅|湖边餐厅路2号|公交4路|09:00-21:00|0571-88001002|www.shop.example/buy/1002|", shown.toString());
		ListAdapter offers = offerList.getAdapter();
		// Two offers are expected, in the order checked next: the first is named 游船八折 and the
		// second 餐厅满百减二十.
		assertEquals(2, offers.getCount());
		assertEquals("游船八折 餐厅满百减二十", ((PoiDetail) offers.getItem(0)).getPointName() + " "
				+ ((PoiDetail) offers.getItem(1)).getPointName());

		// The QR view shows the stored QR picture (40 px, not the 48 px fallback) and opens it big.
		assertEquals(40, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		// The click must start the big-picture screen for the stored QR file, which
		// `assertOpensPicture` reads from the next started intent.
		qr.performClick();
		assertOpensPicture(detail, "shop1002.png");
		ImageView generated = new ImageView(detail);
		// `createQRImage` is static and works on any `ImageView`. Decoding its output back to the
		// same Chinese text shows that the non-ASCII content survives encoding.
		MapDetailActivity.createQRImage(generated, "湖边餐厅 详细介绍");
		assertEquals("湖边餐厅 详细介绍", decode(((BitmapDrawable) generated.getDrawable()).getBitmap()));

		View slider = detail.findViewById(R.id.indicate_view);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, is read as a tap rather than a swipe.
		// The tap opens the picture the slider shows.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertOpensPicture(detail, "view2.png");

		detail.findViewById(R.id.buyLayout).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.shop.example/buy/1002", buy.getAction() + " " + buy.getDataString());
		detail.findViewById(R.id.phoneLayout).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// `ACTION_DIAL` opens the dialler with the number filled in rather than placing the call.
		assertEquals(Intent.ACTION_DIAL + " tel:0571-88001002", dial.getAction() + " " + dial.getDataString());

		detail.findViewById(R.id.storeImg).performClick();
		// The store button closes both the detail page and the search screen that opened it,
		// leaving `MainActivity` in front.
		assertTrue(detail.isFinishing() && search.isFinishing());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.fragment_container)).getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.r_map)).isChecked());
		// The map centres on the selected marker.
		MapView map = MapFragment.getInstance().getMapView();
		// The expected point goes through the map's own base projection, so the check compares
		// exact map positions without repeating the projection's maths.
		assertEquals(map.getLayers().getBaseProjection().fromWgs84(120.1620, 30.2590),
				map.getFocusPoint());
	}

	/** Picture and QR names without a folder (or no picture), an https buy link, and no POI at all. */
	@Test
	public void bareFileNamesAnHttpsLinkAndNoPoi() throws Exception {
		// There is only the device set-up here, with no map file and no data update, so the only
		// offer in the database is the one saved below.
		Device.setUp();
		PoiDetail offer = new PoiDetail();
		offer.setPid(9001);
		offer.setQrcode("offer1.png");
		offer.setStartDate("2015/01/01 00:00:00");
		offer.setEndDate("2035/12/31 00:00:00");
		DbUtils.create(RuntimeEnvironment.getApplication()).save(offer);
		MapDetailActivity detail = null;
		// The page is started twice, once with no picture and once with a bare picture name. The
		// first run only has to start without throwing; only the second page is checked.
		for (String picurl : new String[] { null, "shop1002.png" }) {
			PoiDetail poi = new PoiDetail();
			poi.setPicurl(picurl);
			poi.setQrcode("shop1002.png");
			poi.setOpenUrl("https://shop.example/buy/1002");
			// The offer field names the offer saved above by its pid.
			poi.setOfferinfo("9001");
			detail = Robolectric.buildActivity(MapDetailActivity.class, new Intent().putExtra("poi", poi)).setup().get();
		}
		detail.findViewById(R.id.qrImgview).performClick();
		// The page may place the bare name under a folder, so only the file name is compared.
		assertEquals("shop1002.png", new File(shadowOf(detail).getNextStartedActivity().getStringExtra("imgpath")).getName());
		detail.findViewById(R.id.buyLayout).performClick();
		// Unlike a link without a scheme, an https link reaches the intent unchanged.
		assertEquals("https://shop.example/buy/1002", shadowOf(detail).getNextStartedActivity().getDataString());
		ListView offerList = (ListView) detail.findViewById(R.id.offerinfoListview);
		Device.settleUntil(() -> offerList.getAdapter() != null);
		// Tapping an offer opens its own QR picture, found through the saved row.
		shadowOf(offerList).performItemClick(0);
		assertEquals("offer1.png", new File(shadowOf(detail).getNextStartedActivity().getStringExtra("imgpath")).getName());

		// Without a POI the page keeps its layout; its buy and phone rows open nothing.
		MapDetailActivity bare = Robolectric.buildActivity(MapDetailActivity.class, new Intent()).setup().get();
		bare.findViewById(R.id.buyLayout).performClick();
		bare.findViewById(R.id.phoneLayout).performClick();
		// `bare` is a new activity with its own list of started intents, so `null` here means
		// neither click started anything.
		assertEquals(null, shadowOf(bare).getNextStartedActivity());
	}

	/** The detail page of the search's result named name. */
	private static MapDetailActivity open(SearchActivity search, String name) {
		SearchActivityTest.find(search, name);
		// The first listed result is the one that matches `name`, so item 0 opens it.
		shadowOf((ListView) search.findViewById(R.id.poiListView)).performItemClick(0);
		// The page is built from the intent the search screen actually started, so it receives
		// exactly the extras that the search sends.
		return Robolectric.buildActivity(MapDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
	}

	private static void assertOpensPicture(MapDetailActivity detail, String name) {
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(BigImgActivity.class.getName(), big.getComponent().getClassName());
		File picture = new File(big.getStringExtra("imgpath"));
		// `isFile` requires the picture to exist on disk, not just a path with the right name.
		assertTrue(picture.getName().equals(name) && picture.isFile());
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// `getPixels` fills the array row by row, using the bitmap width as the stride.
		// `RGBLuminanceSource` expects this layout.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// `QRCodeReader.decode` throws when it finds no readable code, which fails the test rather
		// than returning empty text.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
