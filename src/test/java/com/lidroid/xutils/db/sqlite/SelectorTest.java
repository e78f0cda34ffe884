/*
 * Stores seven POIs and runs the selector queries the screens use, comparing the returned pids as
 * sets so that row order does not matter. Each POI departs from a plain current POI of city 101 in
 * at most one way, so each query's result shows which filter removed which row.
 */
package com.lidroid.xutils.db.sqlite;

import static org.junit.Assert.assertEquals;

import com.alsatra.bean.PoiDetail;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The POI queries of the app's screens, with their expr text as given, on stored POIs. */
@RunWith(RobolectricTestRunner.class)
public class SelectorTest {

	/**
	 * Stored dates use slashes. Replacing them with dashes makes them compare as text against
	 * SQLite's datetime(), so a POI counts as current only when its start is before now and its
	 * end after now.
	 */
	private static final String WINDOW = " and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()";
	private static final String OPEN = "2015/01/01 00:00:00";
	private static final String LATER = "2099/12/31 23:59:59";

	@Test
	public void exprFindsTheCurrentPoisOfTheCityAndTypeOnly() throws Exception {
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		// Among non-offers only pids 1 to 3 pass the city and window filters: 4 has the offer type
		// 10012, 5 has ended, 6 has not started and 7 is in city 102. Type 10002 then keeps 1 and
		// 2, and the keyword query keeps 1 and 3, the names among those three that contain it.
		db.saveAll(Arrays.asList(poi(1, "101", 10002, "西湖景区", OPEN, LATER),
				poi(2, "101", 10002, "城隍阁", OPEN, LATER),
				poi(3, "101", 10004, "湖边餐厅", OPEN, LATER),
				poi(4, "101", 10012, "湖边优惠", OPEN, LATER),
				poi(5, "101", 10002, "旧湖展", OPEN, "2016/01/01 00:00:00"),
				poi(6, "101", 10002, "新湖展", "2098/01/01 00:00:00", LATER),
				poi(7, "102", 10002, "平江湖", OPEN, LATER)));

		// PoiListActivity without a type, and MapFragment: the city's current POIs except offers
		assertEquals(pids(1, 2, 3), found(db.findAll(Selector.from(PoiDetail.class)
				.expr("CityId = " + "101" + " and  typeid <> 10012 and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"))));
		// PoiListActivity with a type
		assertEquals(pids(1, 2), found(db.findAll(Selector.from(PoiDetail.class).where("typeid", "=", 10002)
				.and("CityId", "=", "101").and("typeid", "<>", "10012").expr(WINDOW))));
		// SearchActivity: the keyword in the name
		assertEquals(pids(1, 3), found(db.findAll(Selector.from(PoiDetail.class).where("PointName", "like", "%湖%")
				.and("CityId", "=", "101").and("typeid", "<>", "10012").expr(WINDOW))));
		// OfferFragment: the city's current offers
		assertEquals(pids(4), found(db.findAll(Selector.from(PoiDetail.class).where("typeid", "=", "10012")
				.and("CityId", "=", "101").expr(WINDOW))));
	}

	private static PoiDetail poi(int pid, String cityId, int typeid, String name, String start, String end) {
		PoiDetail poi = new PoiDetail();
		poi.setPid(pid);
		poi.setCityId(cityId);
		poi.setTypeid(typeid);
		poi.setPointName(name);
		poi.setStartDate(start);
		poi.setEndDate(end);
		return poi;
	}

	private static TreeSet<Integer> pids(Integer... pids) {
		return new TreeSet<Integer>(Arrays.asList(pids));
	}

	/**
	 * A set drops order and duplicates, which lets the assertions hold however SQLite orders the
	 * rows.
	 */
	private static TreeSet<Integer> found(List<PoiDetail> pois) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (PoiDetail poi : pois) {
			set.add(poi.getPid());
		}
		return set;
	}
}
