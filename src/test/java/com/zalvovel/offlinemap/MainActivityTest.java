/*
 * Walks MainActivity's four tabs by clicks and by the static ToFragment. It checks that replacing
 * the map page keeps the tabs working, then that the back key's exit dialog either keeps or
 * finishes both this and a second activity. assertShown checks the pager's current page and each
 * fragment's visible hint.
 */
package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.alsatra.adapter.FragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The four tabs, ToFragment, and the back key's exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsSwitchAndExitFinishesTheActivities() throws Exception {
		Device.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update dialog that follows start-up is raised here, before the tabs are checked.
		UpdatedApp.updateDialog();
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_container);
		int[] ids = { R.id.r_map, R.id.r_offer, R.id.r_recommand, R.id.r_user };
		RadioButton[] tabs = new RadioButton[4];
		for (int i = 0; i < 4; i++) {
			tabs[i] = (RadioButton) main.findViewById(ids[i]);
		}
		assertEquals("地图 优惠 分类 更多", tabs[0].getText() + " " + tabs[1].getText() + " " + tabs[2].getText() + " "
				+ tabs[3].getText());
		// The app opens on page 2, the categories tab, which is checked.
		assertShown(pager, 2);
		assertTrue(tabs[2].isChecked());

		// The order 0, 1, 3, 2 visits every tab and ends on the start page.
		for (int i : new int[] { 0, 1, 3, 2 }) {
			tabs[i].performClick();
			assertShown(pager, i);
		}
		// The static switch moves the pager and checks tab 1, unchecking the other three.
		MainActivity.ToFragment(1);
		assertShown(pager, 1);
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 1, tabs[i].isChecked());
		}
		// A new map page replaces the old one; the tabs still show their own pages.
		Fragment oldMap = ((FragmentAdapter) pager.getAdapter()).getItem(0);
		main.reFreshMap();
		// Idling runs the queued fragment work, so the new map page has a view and the old one is
		// removed.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment newMap = ((FragmentAdapter) pager.getAdapter()).getItem(0);
		assertTrue(newMap != oldMap && newMap.getView() != null && !oldMap.isAdded());
		for (int i : new int[] { 0, 3, 1, 2 }) {
			tabs[i].performClick();
			assertShown(pager, i);
		}

		// A second activity of the app, opened from the categories page's search button.
		main.findViewById(R.id.searchBtn).performClick();
		Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The back key is consumed and opens the exit dialog instead of closing the screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出应用？", shadowOf(exit).getMessage());
		// The negative button only closes the dialog, so neither activity is finishing.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!main.isFinishing() && !search.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The positive button finishes every open activity of the app, the search screen included.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing() && search.isFinishing());
	}

	/** The pager shows page i: it is the current item and only its fragment is the visible one. */
	private static void assertShown(ViewPager pager, int i) {
		// Checks the current item, then checks that only page i's fragment has its user-visible
		// hint set.
		assertEquals(i, pager.getCurrentItem());
		FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
		for (int j = 0; j < 4; j++) {
			assertEquals("page " + j, j == i, adapter.getItem(j).getUserVisibleHint());
		}
	}
}
