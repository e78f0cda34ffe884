/*
 * Opens the about and update screens from the more tab and checks the address each web view loaded
 * and that its back button finishes the screen.
 */
package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The about and update pages, opened from the more tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutAndUpdatePagesLoadTheirAddressAndCloseByBack() throws Exception {
		Device.setUp();
		assertPage(FadebackActivityTest.openFromMoreTab(R.id.btn_about, AboutActivity.class),
				"http://www.mapapp.example/about");
		assertPage(FadebackActivityTest.openFromMoreTab(R.id.btn_update, UpdateDataActivity.class),
				"http://www.mapvendor.example/about");
	}

	/**
	 * Reads the last loaded address from the web view's shadow, then clicks imgview1 and expects
	 * the screen to be finishing.
	 */
	private static void assertPage(Activity page, String url) {
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.aboutContentTv)).getLastLoadedUrl());
		page.findViewById(R.id.imgview1).performClick();
		assertTrue(page.isFinishing());
	}
}
