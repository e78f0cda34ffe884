/*
 * Drives the map tab of MainActivity with a map chosen in user_config and its file copied onto
 * external storage. It covers opening the file, the view and zoom range, markers by type, label
 * clicks, zoom buttons, GPS locating and the compass. It also covers a bad file, the no-map prompt
 * and switching maps. freshProcess resets MapFragment statics and stores the enabled POIs of
 * pois.json. Each test then calls choose or chooseHangzhou and download before start, which builds
 * MainActivity and takes the fragment and its MapView. shown asks each vector layer what it would
 * show over its whole data extent, and markerTitles reduces that to the sorted titles of
 * DefaultLabel markers.
 */
package com.alsatra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alsatra.bean.PoiDetail;
import com.alsatra.net.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renvinor.MapView;
import com.renvinor.components.CullState;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Line;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.Point;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.layers.raster.UTFGridRasterLayer;
import com.renvinor.ui.DefaultLabel;
import com.renvinor.vectorlayers.VectorLayer;
import com.zalvovel.offlinemap.Device;
import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.MapDetailActivity;
import com.zalvovel.offlinemap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/** The map tab (page 0 of MainActivity) with a chosen map whose file is on the device. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

	private static final File DATA = new File("stubs/standin-data");
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private MapFragment fragment;
	private MapView map;

	@Before
	public void freshProcess() throws Exception {
		Device.setUp();
		// statics the sandbox keeps from earlier tests; a new start of the app has these
		Field first = MapFragment.class.getDeclaredField("IsFirst");
		first.setAccessible(true);
		// IsFirst is private, so it is set back to true by reflection, while the public mapChange
		// is reset directly.
		first.set(null, true);
		MapFragment.mapChange = false;
		// the POIs as the data update stores them: the enabled ones
		String json = new String(Files.readAllBytes(new File(DATA, "pois.json").toPath()), "UTF-8");
		List<PoiDetail> enabled = new ArrayList<PoiDetail>();
		// The file holds a bare array, which is wrapped in the MAP/MAPPOINT envelope that
		// parserPoiDetail2 reads.
		for (PoiDetail poi : JsonParser.parserPoiDetail2("{\"MAP\":{\"MAPPOINT\":" + json + "}}")) {
			// The flag is compared as a string, so only exactly "1" counts as enabled.
			if (poi.isIsEnable().equals("1")) {
				enabled.add(poi);
			}
		}
		// The POIs are saved to the application's database before any activity exists.
		DbUtils.create(RuntimeEnvironment.getApplication()).saveAll(enabled);
	}

	/** What MapListAdapter stores when a map is selected. */
	private static void choose(String mapid, String name, String city, String north, String west, String south,
			String east) {
		// commit writes synchronously, so the values are in place before MainActivity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_config", Context.MODE_PRIVATE).edit()
				.putString("mapid", mapid).putString("mapurl", "http://map.offlinemap.example/download/map/" + name)
				.putString("cityName", city).putString("north", north).putString("west", west)
				.putString("south", south).putString("east", east).commit();
	}

	private static void chooseHangzhou() {
		// The bounds are passed as north, west, south and east, all as strings.
		choose("101", "hangzhou.mbtiles", "杭州", "30.30", "120.10", "30.22", "120.22");
	}

	private static File mapFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "zalvovel/" + name);
	}

	/** The map file as the download leaves it. */
	private static void download(String name) throws Exception {
		mapFile(name).getParentFile().mkdirs();
		// REPLACE_EXISTING makes a repeated copy overwrite the file rather than throw.
		Files.copy(new File(DATA, "files/download/map/" + name).toPath(), mapFile(name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// idle runs the main-thread work posted during setup before the fragment and its MapView
		// are taken.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = MapFragment.getInstance();
		map = fragment.getMapView();
	}

	/** The elements of a type that the map's vector layers show for a view over all their elements. */
	private <T extends VectorElement> List<T> shown(Class<T> type) {
		List<T> shown = new ArrayList<T>();
		for (Layer layer : map.getLayers().getLayers()) {
			if (layer instanceof VectorLayer) {
				VectorLayer<?> vectors = (VectorLayer<?>) layer;
				// A CullState over the layer's whole data extent at the current zoom makes the
				// result independent of where the view points.
				vectors.calculateVisibleElements(new CullState(vectors.getDataExtent(), (int) map.getZoom()));
				for (VectorElement element : vectors.getVisibleElements()) {
					if (type.isInstance(element)) {
						shown.add(type.cast(element));
					}
				}
			}
		}
		return shown;
	}

	private TreeSet<String> markerTitles() {
		TreeSet<String> titles = new TreeSet<String>();
		for (Marker marker : shown(Marker.class)) {
			// Markers with other labels are skipped, and the TreeSet sorts the titles and merges
			// duplicates.
			if (marker.getLabel() instanceof DefaultLabel) {
				titles.add(((DefaultLabel) marker.getLabel()).title);
			}
		}
		return titles;
	}

	private MapPos wgs84(double lon, double lat) {
		// Converts a longitude and latitude into the base projection's coordinates, the ones
		// getFocusPoint reports.
		return map.getLayers().getBaseProjection().fromWgs84(lon, lat);
	}

	private static void assertAt(MapPos expected, MapPos actual) {
		// A tolerance of 1 projection unit absorbs rounding in the conversion.
		assertEquals(expected.x, actual.x, 1);
		assertEquals(expected.y, actual.y, 1);
	}

	private void clickType(int position) {
		AdapterView<?> types = (AdapterView<?>) fragment.getView().findViewById(R.id.hlvSimpleList);
		// A null view is passed, so the list's handler works from the position alone.
		types.performItemClick(null, position, position);
	}

	@Test
	public void theChosenMapFileOpensAndSetsTheView() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		assertEquals("杭州", ((TextView) fragment.getView().findViewById(R.id.cityNameTv)).getText().toString());
		boolean grid = false;
		for (Layer layer : map.getLayers().getLayers()) {
			// Only a UTF-grid layer that actually holds tooltips counts.
			grid |= layer instanceof UTFGridRasterLayer && ((UTFGridRasterLayer) layer).hasUtfGridTooltips();
		}
		assertTrue(grid); // the file has UTF-grids
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mbtilesmap")) {
			logs.add(item.msg);
		}
		// The log gives the centre as longitude, latitude and zoom 13, while the view itself is
		// asserted at zoom 14.
		assertTrue(logs.toString(), logs.contains("center to point [120.16, 30.26, 13]"));
		assertEquals(14, map.getZoom(), 0);
		// The zoom range checked is 12 to 20.
		assertEquals(12, map.getConstraints().getZoomRange().min, 0);
		assertEquals(20, map.getConstraints().getZoomRange().max, 0);
		// The focus sits on the logged centre.
		assertAt(wgs84(120.16, 30.26), map.getFocusPoint());
	}

	@Test
	public void theLicenceRefusalIsLogged() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		boolean refused = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mbtilesmap")) {
			// Only error-level entries with this text count.
			refused |= item.type == Log.ERROR && item.msg.contains("license not accepted");
		}
		assertTrue(refused);
	}

	@Test
	public void markersShowTheSelectedTypeAndFollowTheTypeList() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		// At first every stored enabled POI of map 101 has a marker.
		assertEquals(new TreeSet<String>(Arrays.asList("西湖景区", "湖边餐厅", "湖滨商场", "湖畔酒店")), markerTitles());
		clickType(1); // 购物
		assertEquals(new TreeSet<String>(Arrays.asList("湖滨商场")), markerTitles());
		clickType(5); // 酒店
		assertEquals(new TreeSet<String>(Arrays.asList("湖畔酒店")), markerTitles());
		clickType(0); // 全部
		assertEquals(4, markerTitles().size());
	}

	@Test
	public void aLabelClickOpensThePoiDetail() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		for (Marker marker : shown(Marker.class)) {
			if (marker.getLabel() instanceof DefaultLabel && ((DefaultLabel) marker.getLabel()).title.equals("湖边餐厅")) {
				// The listener is called directly instead of simulating a tap on the label.
				map.getOptions().getMapListener().onLabelClicked(marker, false);
			}
		}
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
		// 1002 is the restaurant's pid in the stored data.
		assertEquals(1002, ((PoiDetail) detail.getSerializableExtra("poi")).getPid());
		// from carries ismain when the detail is opened from the map tab.
		assertEquals("ismain", detail.getStringExtra("from"));
	}

	@Test
	public void zoomButtonsZoomWithinTheRange() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		View zoom = fragment.getView().findViewById(R.id.zoomcontrols);
		Resources system = Resources.getSystem();
		// The inner buttons of the ZoomControls carry the platform ids zoomIn and zoomOut, which
		// are looked up through the system resources.
		View in = zoom.findViewById(system.getIdentifier("zoomIn", "id", "android"));
		View out = zoom.findViewById(system.getIdentifier("zoomOut", "id", "android"));
		in.performClick();
		// From 14, one zoom in gives 15.
		assertEquals(15, map.getZoom(), 0);
		out.performClick();
		out.performClick();
		out.performClick();
		// Three steps down from 15 pass 14 and 13 and end at 12, the range's minimum.
		assertEquals(12, map.getZoom(), 0);
	}

	@Test
	public void locateCentresOnAFixInsideTheMapAndToastsOutside() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		View locate = fragment.getView().findViewById(R.id.nanzhenImg);
		locate.performClick();
		// Before any fix, the tap only shows a toast.
		assertEquals("请打GPS", ShadowToast.getTextOfLatestToast());

		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The fix lies inside the bounds, latitude 30.22 to 30.30 and longitude 120.10 to 120.22.
		shadowOf(locations).simulateLocation(fix(120.15, 30.25));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(Point.class).size()); // the GPS point
		long end = System.currentTimeMillis() + 2000;
		// The ring appears later than the point, so this polls for up to two seconds.
		while (shown(Line.class).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, shown(Line.class).size()); // its accuracy ring
		// With a fix inside the bounds, the tap moves the focus to it.
		locate.performClick();
		assertAt(wgs84(120.15, 30.25), map.getFocusPoint());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the next fix, in Shanghai
		shadowOf(locations).simulateLocation(fix(121.47, 31.23));
		shadowOf(Looper.getMainLooper()).idle();
		locate.performClick();
		// Shanghai lies outside the bounds, so the tap shows a toast and the focus stays at the
		// earlier fix.
		assertEquals("您当前的位置不在地图范围内", ShadowToast.getTextOfLatestToast());
		assertAt(wgs84(120.15, 30.25), map.getFocusPoint());
	}

	private static Location fix(double lon, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		// An accuracy of 30 metres gives the ring a radius.
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		// Both times are filled in so the Location counts as complete.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void theCompassTurnsAgainstTheHeading() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Both sensors are added before start builds the tab.
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		// lying flat, the top of the phone to the east: north is to its left
		shadow.sendSensorEventToListeners(event(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
		// With x at -30 and z at -40, the horizontal field points to the device's -x side, its
		// left. North is therefore to the left and the heading is east, 90 degrees.
		shadow.sendSensorEventToListeners(event(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40));
		// The image turns against the heading, -90 degrees, which is read back as 360 - 90 = 270.
		assertEquals(270, fragment.getView().findViewById(R.id.nanzhenImg).getRotation(), 0.5);
	}

	private static SensorEvent event(SensorManager sensors, int type, float... values) {
		// Builds an event for the default sensor of that type carrying the given values.
		return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build();
	}

	@Test
	public void aFileThatIsNoMBTilesDatabaseIsDeleted() throws Exception {
		chooseHangzhou();
		mapFile("hangzhou.mbtiles").getParentFile().mkdirs();
		// A small HTML body sits where the map file is expected.
		Files.write(mapFile("hangzhou.mbtiles").toPath(), "<html>not found</html>".getBytes("UTF-8"));
		start();
		// The start deletes the file and no markers appear.
		assertFalse(mapFile("hangzhou.mbtiles").exists());
		assertTrue(markerTitles().isEmpty());
	}

	@Test
	public void withNoMapChosenThePromptLeadsToTheMapDownload() throws Exception {
		// the data are up to date, so the start's update check ends with the map tab's prompt
		RuntimeEnvironment.getApplication().getSharedPreferences("user_config", Context.MODE_PRIVATE).edit()
				.putString("updateTime", "2015/03/14 10:00:00").commit();
		// The long settle lets the start's update check end so the prompt can appear.
		start();
		Device.settle(30000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前未选择地图，是否选择地图？", shadowOf(prompt).getMessage().toString());
		// The positive answer starts MapDownActivity.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MapDownActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A POI as the data update stored it; change it and save it back with saveOrUpdate. */
	private static PoiDetail stored(int pid) throws Exception {
		// findFirst by pid returns null when no such POI is stored.
		return DbUtils.create(RuntimeEnvironment.getApplication()).findFirst(Selector.from(PoiDetail.class).where("pid", "=", pid));
	}

	@Test
	public void aPoiWithoutRemarkKeepsTheMapFileAndGetsItsMarker() throws Exception {
		PoiDetail restaurant = stored(1002);
		// saveOrUpdate writes the null remark over the existing row.
		restaurant.setRemark(null);
		DbUtils.create(RuntimeEnvironment.getApplication()).saveOrUpdate(restaurant);
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		// The file survives the start and all four markers appear.
		assertTrue(mapFile("hangzhou.mbtiles").exists());
		assertEquals(new TreeSet<String>(Arrays.asList("西湖景区", "湖边餐厅", "湖滨商场", "湖畔酒店")), markerTitles());
	}

	@Test
	public void backFromTheDetailSelectsItsMarkerPastAPoiWithoutPosition() throws Exception {
		PoiDetail restaurant = stored(1001); // one more restaurant, before 湖边餐厅 and with no position
		restaurant.setTypeid(10004);
		// An empty longitude string leaves this POI without a position.
		restaurant.setLongitude("");
		DbUtils.create(RuntimeEnvironment.getApplication()).saveOrUpdate(restaurant);
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		// The arguments are pid, mapid and typeid, and type 10004 now also holds the positionless
		// 1001.
		fragment.setSelectMarker(1002, "101", 10004);
		assertEquals("湖边餐厅", ((DefaultLabel) ((Marker) map.getSelectedVectorElement()).getLabel()).title);
	}

	@Test
	public void closingTheAppStopsGpsCompassAndLocationTimer() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// Location and sensor listeners are registered while the tab is up.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// Pausing, stopping and destroying the activity must unregister both.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		Field timer = MapFragment.class.getDeclaredField("locationTimer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(fragment)).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the location timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void aNewlyChosenMapLoadsWhenTheMapTabReturns() throws Exception {
		chooseHangzhou();
		download("hangzhou.mbtiles");
		start();
		// The base layer is kept so its identity can be compared after the switch.
		Layer hangzhou = map.getLayers().getBaseLayer();
		// chosen on the map download screen, which then finishes; its file is not on the device
		choose("102", "suzhou.mbtiles", "苏州", "31.35", "120.55", "31.26", "120.68");
		// mapChange set before pause and resume makes the returning tab load the chosen map.
		MapFragment.mapChange = true;
		controller.pause().resume();
		// Suzhou's file is not there yet, so a toast shows.
		assertEquals("地图未下载，请下载", ShadowToast.getTextOfLatestToast());
		download("suzhou.mbtiles");
		// mapChange is set again for the second attempt.
		MapFragment.mapChange = true;
		controller.pause().resume();
		assertEquals("苏州", ((TextView) fragment.getView().findViewById(R.id.cityNameTv)).getText().toString());
		assertTrue(map.getLayers().getBaseLayer() != hangzhou); // the file's tiles, no UTF-grids in it
		// The focus is the middle of the new bounds: (120.55 + 120.68) / 2 = 120.615 and (31.35 +
		// 31.26) / 2 = 31.305.
		assertAt(wgs84(120.615, 31.305), map.getFocusPoint());
		assertEquals(new TreeSet<String>(Arrays.asList("古典园林", "老字号菜馆", "观前商场", "水上乐园")), markerTitles());
		clickType(0); // 全部: 湖东酒店, whose EndDate has passed, stays out
		// Choosing all types leaves the same four markers.
		assertEquals(new TreeSet<String>(Arrays.asList("古典园林", "老字号菜馆", "观前商场", "水上乐园")), markerTitles());
	}
}
