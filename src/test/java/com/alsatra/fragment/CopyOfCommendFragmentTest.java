/*
 * Drives the categories tab of MainActivity under Robolectric. It covers the update dialog's
 * offline and update buttons, and the update chain that fetches POIs, cities and pictures into the
 * database, external storage and user_config. It also covers the type list that starts
 * PoiListActivity for one type. Each test calls Device.setUp before building MainActivity. The
 * helpers update, updateEnds and poiNames wrap the tap-and-settle steps the tests share. serving
 * answers the app's requests from an in-process HTTP server whose port goes into http.proxyPort.
 * The tests stop that server in finally.
 */
package com.alsatra.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatra.bean.Map;
import com.alsatra.bean.PoiDetail;
import com.alsatra.util.TimeCompare;
import com.lidroid.xutils.DbUtils;
import com.zalvovel.offlinemap.Device;
import com.zalvovel.offlinemap.UpdatedApp;
import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.PoiListActivity;
import com.zalvovel.offlinemap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The categories tab: the data update dialog (offline mode, the update chain from the server into the
 * database) and the type list opening each type's POI list.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyOfCommendFragmentTest {

	@Test
	public void offlineReadsStoredPoisAndUpdateStoresTheServersData() throws Exception {
		Device.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A POI stored by an earlier update, which the server has since disabled.
		DbUtils db = DbUtils.create(main);
		PoiDetail old = new PoiDetail();
		old.setPid(1005);
		// Saved before the offline choice, so the offline path has exactly this one POI to read.
		db.save(old);

		AlertDialog dialog = UpdatedApp.updateDialog();
		assertEquals("使用离线模式", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs what the offline button posted before the static list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// poiDetailList is a static of the fragment, filled by the offline choice from the
		// database.
		assertEquals(1, CopyOfCommendFragment.poiDetailList.size());
		assertEquals(1005, CopyOfCommendFragment.poiDetailList.get(0).getPid());

		// Offered again from the more tab; "update" this time.
		main.findViewById(R.id.r_user).performClick();
		main.findViewById(R.id.btn_dataUpdate).performClick();
		// update returns only once updateTime is stored, so the reads below see the finished
		// chain.
		SharedPreferences config = update(main, UpdatedApp.updateDialog());

		List<Integer> pids = new ArrayList<Integer>();
		for (PoiDetail poi : db.findAll(PoiDetail.class)) {
			pids.add(poi.getPid());
		}
		// The list lacks 1005, so the update removes a stored POI rather than only adding the
		// served ones.
		assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013), pids);
		List<String> cities = new ArrayList<String>();
		for (Map map : db.findAll(Map.class)) {
			cities.add(map.getMapid() + " " + map.getCityname());
		}
		assertEquals(Arrays.asList("101 杭州", "102 苏州"), cities);
		File img = new File(Environment.getExternalStorageDirectory(), "zalvovel/img");
		// Each served path is folder/name, and the picture lands flat in img under the part after
		// the first slash. For example, city/suzhou.png becomes img/suzhou.png, and its bytes must
		// equal the served file's.
		for (String served : new String[] { "city/suzhou.png", "logo/sight.png", "poi/view3.png", "qr/offer3.png" }) {
			File file = new File(img, served.substring(served.indexOf('/') + 1));
			assertArrayEquals(served, Files.readAllBytes(new File("stubs/standin-data/files/upload/" + served).toPath()),
					Files.readAllBytes(file.toPath()));
		}
		String updateTime = config.getString("updateTime", "");
		// isDateBefore(reference, updateTime) holds only when the stored time lies after the
		// reference. The stored time itself serves as the failure message.
		assertTrue(updateTime, TimeCompare.isDateBefore("2015/03/13 10:00:00", updateTime));
		// No progress dialog may still show once the chain has finished.
		assertFalse(progressShowing());
	}

	@Test
	public void anUpdateThatGetsNoDataClosesItsDialog() throws Exception {
		Device.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = UpdatedApp.updateDialog();
		// The server's handler reads this map on every request, so changing an entry later changes
		// the next answer without restarting the server.
		HashMap<String, String> routes = new HashMap<String, String>();
		routes.put("/mapiface/pointlastmodify.aspx", "2015/03/13 10:00:00");
		// An empty body is sent as 200 with no content, and the app answers it with the error
		// toast below.
		routes.put("/mapiface/listpointtojson.aspx", "");
		HttpServer server = serving(routes);
		try {
			// Every path without a route, such as the city list here, gets 500.
			assertEquals("获取数据出错，请重试.", updateEnds(dialog));
			// No POI changed: nothing to tell.
			routes.put("/mapiface/listpointtojson.aspx", "{\"MAP\":{\"MAPPOINT\":[]}}");
			main.findViewById(R.id.r_user).performClick();
			main.findViewById(R.id.btn_dataUpdate).performClick();
			// Null means no toast was shown this time.
			assertNull(updateEnds(UpdatedApp.updateDialog()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the map tab's "choose a map", if shown
			// The city list fails after the POIs came.
			routes.put("/mapiface/listpointtojson.aspx", "{\"MAP\":{\"MAPPOINT\":[{\"pid\":2001,\"IsEnable\":\"1\"}]}}");
			main.findViewById(R.id.btn_dataUpdate).performClick();
			// The city list path is still unrouted and answers 500 once a non-empty POI list has
			// come, and the same error toast follows.
			assertEquals("获取数据出错，请重试.", updateEnds(UpdatedApp.updateDialog()));
		} finally {
			// stop(0) closes the server at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void anEmptyCityListAndPictureNamesWithoutAPathStillUpdateThePois() throws Exception {
		Device.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = UpdatedApp.updateDialog();
		HashMap<String, String> routes = new HashMap<String, String>();
		// These picture names carry no folder, unlike the served paths of the first test.
		routes.put("/mapiface/listpointtojson.aspx", "{\"MAP\":{\"MAPPOINT\":[{\"pid\":2001,\"IsEnable\":\"1\","
				+ "\"picurl\":\"view9.png\",\"Logopicurl\":\"sight9.png\"}]}}");
		// An empty resultContent array means no cities at all.
		routes.put("/mapiface/listcitytojson.aspx", "{\"resultcode\":{\"resultContent\":[]}}");
		HttpServer server = serving(routes);
		try {
			// Picture requests have no route here and get 500. update still returns only after
			// updateTime is stored, so the chain reached its end.
			update(main, dialog);
		} finally {
			server.stop(0);
		}
		// The POI is stored despite the empty city list and the failed pictures.
		assertEquals(2001, DbUtils.create(main).findAll(PoiDetail.class).get(0).getPid());
		assertFalse(progressShowing());
	}

	/** Points the app's hosts at a server answering each path with its route's text, a path without one with 500. */
	private static HttpServer serving(HashMap<String, String> routes) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The path is lowercased before the lookup and the query string is not part of it, so
			// route keys must be lowercase paths.
			String body = routes.get(ex.getRequestURI().getPath().toLowerCase(Locale.ROOT));
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 means a response with no body, while 0 would mean a chunked one. An
			// empty route and a missing route both send no body and differ only by 200 versus 500.
			ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		// Only the port is set. It changes with every server, so each call overwrites it.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Taps "update" and settles until the download dialog it opens has closed; gives the toast shown meanwhile. */
	private static String updateEnds(AlertDialog dialog) throws InterruptedException {
		// The toasts are reset so that one left by an earlier step does not count, and the latest
		// toast is then null when none was shown.
		ShadowToast.reset();
		// Counting the shown dialogs first lets the wait require a new dialog before it checks
		// that no progress dialog shows.
		int before = ShadowDialog.getShownDialogs().size();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without the size check, the wait could end at once, before the tap has opened anything.
		Device.settleUntil(() -> ShadowDialog.getShownDialogs().size() > before && !progressShowing());
		assertFalse(progressShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean progressShowing() {
		// The shown dialogs include ones already closed, so isShowing decides.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof ProgressDialog && shown.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void categoriesOpenTheCitysDatedEnabledPoisOfAType() throws Exception {
		Device.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView types = (ListView) main.findViewById(R.id.typeListview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			// Each row is built fresh with getView and read through its name TextView.
			names.add(text(types.getAdapter().getView(i, null, types), R.id.typeNameTv));
		}
		assertEquals(Arrays.asList("全部", "购物", "景点", "美食", "娱乐", "酒店"), names);
		// Position 2 with no map chosen gives a toast and starts no activity.
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		assertEquals("请选择地图", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		SharedPreferences config = update(main, UpdatedApp.updateDialog());
		// commit stores the chosen map synchronously, before the type list is tapped.
		config.edit().putString("mapid", "102").commit();
		// All types: the offer 1013 and the expired 1009 are left out.
		assertEquals(Arrays.asList("古典园林", "老字号菜馆", "观前商场", "水上乐园"), poiNames(main, types, 0, 0));
		config.edit().putString("mapid", "101").commit();
		// Position 2 carries typeid 10002, and map 101 has one listed POI of it.
		assertEquals(Arrays.asList("西湖景区"), poiNames(main, types, 2, 10002));
		// The only entertainment POI of 101 is disabled: the empty view shows.
		assertEquals(Arrays.<String>asList(), poiNames(main, types, 4, 10001));
	}

	@Test
	public void aPoiWithoutALogoIsListed() throws Exception {
		MainActivity main = UpdatedApp.start().get();
		PoiDetail poi = new PoiDetail(); // no Logopicurl
		poi.setPid(1099);
		poi.setCityId("101");
		poi.setTypeid(10002);
		poi.setPointName("断桥");
		poi.setStartDate("2015/01/01 00:00:00");
		poi.setEndDate("2030/12/31 23:59:59");
		// Start and end dates span the present, so with city 101 and type 10002 the POI joins the
		// list after the served one.
		DbUtils.create(main).save(poi);
		assertEquals(Arrays.asList("西湖景区", "断桥"), poiNames(main, (ListView) main.findViewById(R.id.typeListview), 2, 10002));
	}

	/** Taps the type at position, opens the PoiListActivity it starts and gives its POI names. */
	private static List<String> poiNames(MainActivity main, ListView types, int position, int typeid) {
		// The same position is passed as both position and id.
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		// getNextStartedActivity removes the intent it returns, so each call sees only the start
		// caused by this tap.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PoiListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(typeid, intent.getIntExtra("typeid", -1));
		// The recorded intent builds a fresh PoiListActivity, so the screen gets the extras of a
		// real start.
		PoiListActivity activity = Robolectric.buildActivity(PoiListActivity.class, intent).setup().get();
		// The list screen's heading must show the tapped type's name.
		assertEquals(text(types.getAdapter().getView(position, null, types), R.id.typeNameTv),
				text(activity.getWindow().getDecorView(), R.id.typeNameTv));
		ListView pois = (ListView) activity.findViewById(R.id.poiListView);
		List<String> names = new ArrayList<String>();
		// The adapter may be null when nothing is listed, so the loop checks it on each pass.
		for (int i = 0; pois.getAdapter() != null && i < pois.getAdapter().getCount(); i++) {
			names.add(text(pois.getAdapter().getView(i, null, pois), R.id.poiNameTv));
		}
		// The no-data text shows exactly when no POI is listed.
		assertEquals(names.isEmpty(), activity.findViewById(R.id.noDataTv).getVisibility() == View.VISIBLE);
		return names;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the update dialog's "update" and settles until the chain has stored its update time. */
	private static SharedPreferences update(MainActivity main, AlertDialog dialog) throws InterruptedException {
		// The positive button must be the update one, since the negative one is offline mode.
		assertEquals("更新数据", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The chain also works off the server (parsing, storing), so settle until its end is stored.
		final SharedPreferences config = main.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		// An empty string means the time is not yet stored, and the wait ends at the first
		// non-empty value.
		Device.settleUntil(() -> !config.getString("updateTime", "").isEmpty());
		return config;
	}
}
