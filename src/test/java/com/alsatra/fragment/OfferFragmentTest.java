/*
 * Checks the offers tab of MainActivity after an updated data set is in place: which offers its
 * list shows, in what order, and what a tap on a row does. Both tests reach the tab through
 * offersTab. It starts the updated app and cycles the activity through pause and resume so the
 * tabs reread stored data. Only then does it select the offers button. Anything saved straight
 * into the database must be stored before offersTab is called.
 */
package com.alsatra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsatra.bean.PoiDetail;
import com.lidroid.xutils.DbUtils;
import com.zalvovel.offlinemap.BigImgActivity;
import com.zalvovel.offlinemap.Device;
import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.R;
import com.zalvovel.offlinemap.UpdatedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offers tab. */
@RunWith(RobolectricTestRunner.class)
public class OfferFragmentTest {

	@Test
	public void offersTabListsTheCitysCurrentOffers() throws Exception {
		MainActivity main = offersTab();
		ListView list = (ListView) OfferFragment.getInstance().getView().findViewById(R.id.poiListView);
		ListAdapter offers = list.getAdapter();
		// 商场代金券 is an offer of the other city.
		assertEquals(2, offers.getCount());
		assertEquals("游船八折 餐厅满百减二十", ((PoiDetail) offers.getItem(0)).getPointName() + " "
				+ ((PoiDetail) offers.getItem(1)).getPointName());

		// A row with an image opens BigImgActivity with the image path in the imgpath extra, and
		// the file at that path must exist on disk, not just carry the right name.
		shadowOf(list).performItemClick(0);
		Intent big = shadowOf(main).getNextStartedActivity();
		assertEquals(BigImgActivity.class.getName(), big.getComponent().getClassName());
		File qr = new File(big.getStringExtra("imgpath"));
		assertTrue(qr.getName().equals("offer1.png") && qr.isFile());
		// The second offer has no image, so the tap only shows a toast and, as the null check
		// confirms, starts no activity.
		shadowOf(list).performItemClick(1);
		assertEquals("相关图不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anOfferWithoutALogoIsShown() throws Exception {
		PoiDetail offer = new PoiDetail(); // stored by an earlier update; no Logopicurl
		offer.setPid(1099);
		offer.setCityId("101");
		offer.setTypeid(10012);
		offer.setPointName("茶馆买一送一");
		offer.setStartDate("2015/01/01 00:00:00");
		offer.setEndDate("2030/12/31 23:59:59");
		// This is saved before offersTab so that the resume inside it reads the row along with the
		// update's offers. Type 10012 and a date range around the present put it in the offers
		// query.
		DbUtils.create(RuntimeEnvironment.getApplication()).save(offer);
		offersTab();
		ListView list = (ListView) OfferFragment.getInstance().getView().findViewById(R.id.poiListView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for each index, so the names come
			// from each rendered TextView even without a layout pass.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.poiNameTv)).getText().toString());
		}
		assertEquals(Arrays.asList("茶馆买一送一", "游船八折", "餐厅满百减二十"), names);
	}

	/**
	 * The offers tab after the update: the tabs read the stored data when they resume, here when the
	 * user leaves the app and comes back.
	 */
	public static MainActivity offersTab() throws Exception {
		ActivityController<MainActivity> app = UpdatedApp.start();
		app.pause().stop().restart().start().resume();
		ListView list = (ListView) OfferFragment.getInstance().getView().findViewById(R.id.poiListView);
		// The offers list must have rows before the offer button is pressed, so a test that reads
		// the list right after offersTab sees loaded data.
		Device.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		((RadioButton) app.get().findViewById(R.id.r_offer)).performClick();
		return app.get();
	}
}
