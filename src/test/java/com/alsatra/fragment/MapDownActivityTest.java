/*
 * Exercises MapDownActivity, opened through the more tab from a freshly built MainActivity,
 * against the served maps. It covers the list rows and their pictures, and the resume, stop and
 * remove buttons with the DownloadInfoNew records kept per mapid. It also covers selecting a
 * finished map, the offline list, and dropping records of maps no longer served. The @Before step
 * clears the static download manager and settles the start. openMapDown then opens the screen and
 * settles again, and row lays out the list before searching it. copyMap puts whole or partial
 * served map files into the map folder to imitate earlier downloads.
 */
package com.alsatra.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsatra.adapter.MapListOfflineAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler;
import com.zalvovel.downloadService.DownloadInfoNew;
import com.zalvovel.downloadService.DownloadServiceNew;
import com.zalvovel.offlinemap.Device;
import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.MyApplication;
import com.zalvovel.offlinemap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The map download screen, reached from the start through the more tab's "map download" entry; in
 * the start's graphics mode, where pictures are decoded from their files for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDownActivityTest {

	private static final File SERVER_MAPS = new File("stubs/standin-data/files/download/map");
	private MainActivity main;
	private File maps;

	@Before
	public void start() throws Exception {
		// A new start of the app is a new process: no download manager yet (the sandbox keeps statics).
		Field manager = DownloadServiceNew.class.getDeclaredField("downloadManager");
		manager.setAccessible(true);
		// For a static field the receiver is null, so the first null is the receiver and the
		// second the value.
		manager.set(null, null);
		Device.setUp();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle(30000);
		// The folder holding the map files that these tests write and check.
		maps = new File(Environment.getExternalStorageDirectory(), "zalvovel");
	}

	private MapDownActivity openMapDown() throws Exception {
		main.findViewById(R.id.r_user).performClick();
		main.findViewById(R.id.btn_downmap).performClick();
		// The intent MainActivity recorded for the tap builds the screen, since Robolectric does
		// not start it by itself.
		MapDownActivity down = Robolectric.buildActivity(MapDownActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Device.settle(30000);
		return down;
	}

	/** The list's row showing city; rows are laid out (and their pictures loaded) first. */
	private static View row(MapDownActivity down, String city) throws Exception {
		ListView list = (ListView) down.findViewById(R.id.mapListview);
		// populateItems makes the ListView create its child rows. Without it, getChildCount is
		// zero and no row is found.
		shadowOf(list).populateItems();
		// The settle gives the rows' pictures time to load.
		Device.settle(5000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (city.equals(((TextView) row.findViewById(R.id.cityNameTv)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + city);
	}

	private DownloadInfoNew stored(int mapid) throws Exception {
		// findFirst returns null when no record has this mapid, which the remove test asserts.
		return DbUtils.create(main).findFirst(Selector.from(DownloadInfoNew.class).where("mapid", "=", mapid));
	}

	private void copyMap(String name, int bytes) throws Exception {
		maps.mkdirs();
		byte[] data = Files.readAllBytes(new File(SERVER_MAPS, name).toPath());
		FileOutputStream out = new FileOutputStream(new File(maps, name));
		// min caps the copy at the file's size, so Integer.MAX_VALUE copies the whole file and
		// 10000 copies the first 10000 bytes.
		out.write(data, 0, Math.min(bytes, data.length));
		out.close();
	}

	@Test
	public void onlineListsServerCitiesWithPicturesRegisteredStopped() throws Exception {
		MapDownActivity down = openMapDown();
		assertEquals(2, ((ListView) down.findViewById(R.id.mapListview)).getAdapter().getCount());
		for (String city : new String[] { "杭州", "苏州" }) {
			View row = row(down, city);
			BitmapDrawable picture = (BitmapDrawable) ((ImageView) row.findViewById(R.id.mapImg)).getDrawable();
			assertEquals(64, picture.getBitmap().getWidth()); // the server's city picture, not the fallback
			// The button reads resume, so the record exists but is stopped.
			assertEquals(down.getString(R.string.resume), ((Button) row.findViewById(R.id.download_stop_btn)).getText());
			// The select button stays hidden until a map is complete.
			assertEquals(View.GONE, row.findViewById(R.id.mapSelectBtn).getVisibility());
		}
		// Record 102 is stored as CANCELLED. Opening the screen registers each served map without
		// starting it.
		assertEquals(HttpHandler.State.CANCELLED, stored(102).getState());
		// registered stopped: no map file was fetched
		assertFalse(new File(maps, "hangzhou.mbtiles").exists() || new File(maps, "suzhou.mbtiles").exists());
	}

	@Test
	public void resumeDownloadsTheMapToTheEndThenStopAndRemove() throws Exception {
		copyMap("hangzhou.mbtiles", 10000); // left by a download stopped earlier
		MapDownActivity down = openMapDown();
		View hangzhou = row(down, "杭州");
		// Tapping the button of a stopped row resumes its download.
		hangzhou.findViewById(R.id.download_stop_btn).performClick();
		Device.settle(20000);
		// The local file must equal the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(SERVER_MAPS, "hangzhou.mbtiles").toPath()),
				Files.readAllBytes(new File(maps, "hangzhou.mbtiles").toPath()));
		DownloadInfoNew info = stored(101);
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		// Progress equal to the file length, 33792 bytes, marks the download complete.
		assertEquals(33792, info.getProgress());
		assertEquals(33792, info.getFileLength());
		// The row is looked up again after the state change instead of reusing the old view.
		hangzhou = row(down, "杭州");
		assertEquals(View.VISIBLE, hangzhou.findViewById(R.id.mapSelectBtn).getVisibility());
		// INVISIBLE rather than GONE, so the row keeps the button's space.
		assertEquals(View.INVISIBLE, hangzhou.findViewById(R.id.download_stop_btn).getVisibility());

		View suzhou = row(down, "苏州");
		Button stop = (Button) suzhou.findViewById(R.id.download_stop_btn);
		stop.performClick(); // resume
		// The second tap comes before any settle, so it cancels the download the first tap
		// started.
		stop.performClick(); // stop
		Device.settle(5000);
		assertEquals(HttpHandler.State.CANCELLED, stored(102).getState());
		assertEquals(down.getString(R.string.resume), ((Button) row(down, "苏州").findViewById(R.id.download_stop_btn)).getText());

		// Removing drops the row and record of 102, while 101's record stays.
		row(down, "苏州").findViewById(R.id.download_remove_btn).performClick();
		Device.settle(5000);
		assertEquals(1, ((ListView) down.findViewById(R.id.mapListview)).getAdapter().getCount());
		assertEquals(null, stored(102));
		assertNotNull(stored(101));
	}

	@Test
	public void selectingADownloadedMapStoresItAndOpensTheMapTab() throws Exception {
		copyMap("hangzhou.mbtiles", Integer.MAX_VALUE); // downloaded before
		MapDownActivity down = openMapDown();
		row(down, "杭州").findViewById(R.id.mapSelectBtn).performClick();
		Device.settle(5000);
		SharedPreferences config = main.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		// Selecting writes the map's id, URL, city and four bounds as strings into user_config.
		assertEquals("101", config.getString("mapid", null));
		assertEquals("http://map.offlinemap.example/download/map/hangzhou.mbtiles", config.getString("mapurl", null));
		assertEquals("杭州", config.getString("cityName", null));
		assertEquals(Arrays.asList("30.30", "120.10", "30.22", "120.22"), Arrays.asList(config.getString("north", null),
				config.getString("west", null), config.getString("south", null), config.getString("east", null)));
		// The static currentMapid holds the chosen id as an int.
		assertEquals(101, MyApplication.currentMapid);
		assertTrue(down.isFinishing());
		// Page 0 of the container is the map tab, which is also checked through its radio button.
		assertEquals(0, MainActivity.mContainer.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.r_map)).isChecked());
	}

	@Test
	public void offlineListsTheStoredMapsWhoseFilesExist() throws Exception {
		openMapDown().findViewById(R.id.imgview1).performClick(); // once online: the city list is stored
		copyMap("hangzhou.mbtiles", Integer.MAX_VALUE);
		// With no active network, the next open takes the offline path.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MapDownActivity down = openMapDown();
		ListView list = (ListView) down.findViewById(R.id.mapListview);
		// Only Hangzhou's file exists, so the offline adapter lists one map.
		assertTrue(list.getAdapter() instanceof MapListOfflineAdapter);
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(row(down, "杭州"));
		// The no-data text stays hidden because a row exists.
		assertEquals(View.GONE, down.findViewById(R.id.noDataTv).getVisibility());
	}

	@Test
	public void recordsOfMapsNoLongerServedGiveWayToTheServedMaps() throws Exception {
		DbUtils db = DbUtils.create(main);
		for (int mapid : new int[] { 103, 104 }) { // two cities the server has dropped
			DownloadInfoNew old = new DownloadInfoNew();
			old.setMapid(mapid);
			old.setFileName("city" + mapid);
			old.setDownloadUrl("http://map.offlinemap.example/download/map/city" + mapid + ".mbtiles");
			old.setFileSavePath(new File(maps, "city" + mapid + ".mbtiles").getPath());
			// Both are stored as stopped downloads whose files were never written.
			old.setState(HttpHandler.State.CANCELLED);
			db.save(old);
		}
		MapDownActivity down = openMapDown();
		// Only the two served cities are listed, not 103 or 104.
		assertEquals(2, ((ListView) down.findViewById(R.id.mapListview)).getAdapter().getCount());
		assertNotNull(row(down, "杭州"));
		assertNotNull(row(down, "苏州"));
		// Two records remain in total, one per served map.
		assertEquals(2, db.findAll(DownloadInfoNew.class).size());
	}

	@Test
	public void aServedMapWithoutItsSizeIsListed() throws Exception {
		MapDownActivity down = openMapDown(); // the served maps are registered
		java.util.List<com.alsatra.bean.Map> served = DbUtils.create(main).findAll(com.alsatra.bean.Map.class);
		// One served map loses its size before a fresh adapter is built over the list.
		served.get(0).setFileSize(null);
		// The adapter is built directly, outside the screen, and must still count both maps.
		assertEquals(2, new com.alsatra.adapter.MapListAdapter(down, DownloadServiceNew.getDownloadManager(down),
				served, null).getCount());
	}
}
