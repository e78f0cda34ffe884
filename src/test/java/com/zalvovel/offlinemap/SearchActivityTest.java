/*
 * Tests keyword search on the data-updated app. `open` and `find` are package-level helpers that
 * `MapDetailActivityTest` also uses to reach a detail page. `find` types the keyword and sends
 * Enter, then reads the names the list shows. The test covers the city filter, the no-match toast,
 * the clear button and the intent a tapped result starts.
 */
package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsatra.bean.PoiDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Keyword search, opened by the categories tab's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void enterFindsTheCitysPoisByPartOfTheirName() throws Exception {
		SearchActivity search = open(UpdatedApp.start().get());
		// 观前商场 matches too but lies in the other city.
		assertEquals(Arrays.asList("湖滨商场"), find(search, "商场"));
		// No toast is shown after a search that finds something.
		assertNull(ShadowToast.getLatestToast());

		// A search with no match leaves the previous results in the list and only shows the toast.
		assertEquals(Arrays.asList("湖滨商场"), find(search, "不存在"));
		assertEquals("没有符合关键字的结果", ShadowToast.getTextOfLatestToast());
		// The clear button empties the keyword field but not the list. The tap below still opens
		// 湖滨商场, whose pid is 1003.
		search.findViewById(R.id.shopDeleteImg).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.keywordsEt)).getText().toString());

		shadowOf((ListView) search.findViewById(R.id.poiListView)).performItemClick(0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1003, ((PoiDetail) detail.getSerializableExtra("poi")).getPid());
		assertEquals("isSearch", detail.getStringExtra("from"));
	}

	/** The search screen as the categories tab's search button opens it. */
	static SearchActivity open(MainActivity main) {
		main.findViewById(R.id.searchBtn).performClick();
		// The search screen is built from the intent the search button started, so its launch
		// extras are the real ones.
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Types keyword, presses Enter and returns the names the list then shows. */
	static List<String> find(SearchActivity search, String keyword) {
		EditText keywords = (EditText) search.findViewById(R.id.keywordsEt);
		keywords.setText(keyword);
		// This marks the field as the activity's focused view, as typing into it would.
		shadowOf(search).setCurrentFocus(keywords);
		keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Both the down and the up of Enter are sent, as a real key press would send them, so a
		// listener reacting to either action fires.
		keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		List<String> names = new ArrayList<String>();
		ListAdapter shown = ((ListView) search.findViewById(R.id.poiListView)).getAdapter();
		// Before any search the list may have no adapter, in which case an empty list is returned.
		for (int i = 0; shown != null && i < shown.getCount(); i++) {
			names.add(((PoiDetail) shown.getItem(i)).getPointName());
		}
		return names;
	}
}
