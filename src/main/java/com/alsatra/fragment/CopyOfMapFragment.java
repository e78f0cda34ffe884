/*
 * Shows an offline map in a fragment. The map comes from an MBTiles file in the zalvovel folder of
 * external storage, and POI markers come from a local DbUtils table; a GPS point and a compass
 * needle are drawn on top. The map to show is chosen by the "user_config" preferences: mapurl
 * names the file, mapid the city, cityName the title, and north/west/south/east the visible box.
 * onViewCreated builds the map once and onResume rebuilds it when the static mapChange flag is
 * raised. Each rebuild runs initData, which fills poiListData, then addMapview, then addMarker,
 * which reads poiListData and the base layer's projection. Type clicks and setSelectMarker repeat
 * only the initData and addMarker steps for one POI type.
 */
package com.alsatra.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.zalvovel.offlinemap.FilePickerActivity;
import com.zalvovel.offlinemap.MapDetailActivity;
import com.zalvovel.offlinemap.MyApplication;
import com.zalvovel.offlinemap.R;
import com.zalvovel.offlinemap.UtfGridLayerEventListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.renvinor.MapView;
import com.renvinor.components.Bounds;
import com.renvinor.components.Components;
import com.renvinor.components.MapPos;
import com.renvinor.components.Range;
import com.renvinor.datasources.raster.MBTilesRasterDataSource;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.Point;
import com.renvinor.geometry.VectorElement;
import com.renvinor.imagefilters.GrayscaleImageFilter;
import com.renvinor.layers.raster.UTFGridRasterLayer;
import com.renvinor.layers.vector.DriveTimeRegionLayer;
import com.renvinor.log.Log;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.rasterdatasources.HTTPRasterDataSource;
import com.renvinor.rasterdatasources.ImageFilterRasterDataSource;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.PointStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.DefaultLabel;
import com.renvinor.ui.Label;
import com.renvinor.ui.MapListener;
import com.renvinor.ui.ViewLabel;
import com.renvinor.utils.OrientationManager;
import com.renvinor.utils.UiUtils;
import com.renvinor.utils.UnscaledBitmapLoader;
import com.renvinor.vectorlayers.GeometryLayer;
import com.renvinor.vectorlayers.MarkerLayer;
import com.alsatra.adapter.CustomArrayAdapter;
import com.alsatra.bean.PoiDetail;
import com.alsatra.net.InterfaceConstant;
import com.alsatra.util.GpsCorrect;
import com.alsatra.util.KeyUtils;
import com.alsatra.util.MyMarkStyleFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Supplies a file-picker message and filter through FilePickerActivity. It receives compass
 * headings as an OrientationManager listener and turns them into the rotation of the needle image.
 */
public class CopyOfMapFragment extends Fragment implements FilePickerActivity,OrientationManager.OnChangedListener {
	private MapView mapView;
	/**
	 * Set to the newest fragment in onViewCreated and returned by getInstance; it stays null until
	 * the first view is created.
	 */
	private static CopyOfMapFragment intance;
	private View fragmentView;
	/**
	 * Holds the single point that marks the current position. Both the locate button and the
	 * location listener remove the old layer and add a new one, so only one point is ever shown.
	 */
	GeometryLayer geomLayer;
	private DriveTimeRegionLayer driveTimeLayer;
	// GPS等图层相关
	private GeometryLayer locationLayer;
	/**
	 * The Location last passed to the listener's onLocationChanged. It stays null until the first
	 * fix, and the locate button checks for that to decide whether to ask the user to turn on GPS.
	 */
	private Location myLocation;
	private ImageView orationImg, nanzhenImg;
	int positin = 0;
	private Timer locationTimer;
	// 地图标注
	private MarkerLayer markerLayer;
	public static String title = "";
	public static String body = "";
	/**
	 * Markers now in markerLayer. addMarker gives each one the index of its POI in the list it
	 * drew from as its id, and setSelectMarker relies on that.
	 */
	private List<Marker> myMarkerList;
	MyMarkStyleFactory myMarkStyleFactory;
	private TextView cityNameTv;
	private LinearLayout maplayout;
	private int clickPositon = 0;
	private final String mbTile = "alsatra.mbtiles";
	private String currentLayer = "";
	private HorizontalListView hlvSimpleList;
	CustomArrayAdapter adapter;
	/**
	 * Raised outside this class to ask for a reload. onResume clears it at once and reloads only
	 * when the stored mapid differs from selectMapid.
	 */
	public static boolean mapChange = false;
	/**
	 * Static, so the "no map chosen" dialog in onResume appears at most once per process, not once
	 * per fragment.
	 */
	private static boolean IsFirst = true;
	private static boolean IsFirstLocation = true;
	DbUtils db;
	List<PoiDetail> poiListData;
	/**
	 * Raw box strings from preferences, refreshed in onViewCreated and onResume. Every use parses
	 * them with Double.parseDouble inside a catch, so an empty or malformed value only skips that
	 * step.
	 */
	String northStr,westStr,southStr,eastStr;
	final String[] availableLayers = {
			"OpenStreetMap","OpenSeaMap","mapquest","open-streets-dc.mbtiles","test.MBTiles" };
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root of mainmap takes no layout parameters from
		// the container.
		return inflater.inflate(R.layout.mainmap, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared for every new view, so the next onResume that finds mapChange set reloads the
		// map even when the mapid has not changed.
		selectMapid = "";
		fragmentView = view;
		intance = this;
		myMarkStyleFactory = new MyMarkStyleFactory(getActivity());
		mapView = (MapView) view.findViewById(R.id.mapview);
		 
		cityNameTv = (TextView) view.findViewById(R.id.cityNameTv);
		hlvSimpleList = (HorizontalListView) view
				.findViewById(R.id.hlvSimpleList);
		// The store icon opens MapDownActivity, where a map can be chosen or downloaded.
		view.findViewById(R.id.storeImg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),MapDownActivity.class));
					}
				});

		orationImg = (ImageView) view.findViewById(R.id.userLocationImg);
		view.findViewById(R.id.userLocationImg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The point is drawn and the map centred only when the last fix lies
						// inside the stored box. Longitude is checked against west/east and
						// latitude against north/south through KeyUtils.isBetween. Any parse error
						// is caught below and nothing is drawn.
						if (myLocation != null) {
							try {
								double west = Double.parseDouble(westStr);
								double north = Double.parseDouble(northStr);
								double east = Double.parseDouble(eastStr);
								double south = Double.parseDouble(southStr);
								if (KeyUtils.isBetween(west, east,
										myLocation.getLongitude())
										&& KeyUtils.isBetween(north, south,
												myLocation.getLatitude())) {
									Bitmap pointMarker = UnscaledBitmapLoader
											.decodeResource(getResources(),
													R.drawable.curren_icon);
									StyleSet<PointStyle> pointStyleSet = new StyleSet<PointStyle>();
									PointStyle pointStyle = PointStyle
											.builder().setBitmap(pointMarker)
											.setSize(0.8f).setColor(Color.WHITE)
											.build();
									pointStyleSet.setZoomStyle(10, pointStyle);
									// The old layer is removed before the new one is added, so
									// repeated taps do not stack points on top of each other.
									if (geomLayer != null)
										mapView.getLayers().removeLayer(
												geomLayer);

									Projection proj = mapView.getLayers()
											.getBaseLayer().getProjection();

									geomLayer = new GeometryLayer(proj);
									mapView.getLayers().addLayer(geomLayer);
									geomLayer.add(new Point(proj.fromWgs84(myLocation.getLongitude(), myLocation.getLatitude()),
											null, pointStyle, null));
									// Centers on the last fix with a 500 ms move. The freshly
									// added geomLayer holds the point of that fix.
									mapView.setFocusPoint(mapView.getLayers()
											.getBaseProjection()
											.fromWgs84(myLocation.getLongitude(), myLocation.getLatitude()), 500);
								}else{
									Toast.makeText(getActivity(), "不在地图范围内", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(getActivity(), "请打开gps",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// mapView is looked up again here under R.id.mapView. Every later step, including the
		// listeners, addMapview and addMarker, reads the field at run time and so uses this view.
		mapView = (MapView) view.findViewById(R.id.mapView);
		nanzhenImg = (ImageView) view.findViewById(R.id.nanzhenImg);
		// The list shows InterfaceConstant.typeList, and the clicked position picks the POI type
		// whose typeid filters the query.
		adapter = new CustomArrayAdapter(getActivity(),
				InterfaceConstant.typeList);
		hlvSimpleList.setAdapter(adapter);
		hlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				// The clicked type is highlighted and remembered in typeSelectPositon. POIs for
				// that type are then queried again, and the markers are redrawn, but only when the
				// map file named by mapurl exists.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
				typeSelectPositon = position;

				String rootpath = getSDPath();
				SharedPreferences userInfo = getActivity()
						.getSharedPreferences("user_config", Context.MODE_PRIVATE);
				String mapUrl = userInfo.getString("mapurl", "");
				String mapid = userInfo.getString("mapid", "");
				// initData reads db, so the helper must be created before it is called.
				db = DbUtils.create(getActivity());
				// A mapid that is empty or "0" means no city is chosen. The query is then skipped
				// and poiListData keeps whatever the previous query left.
				if (mapid != null && !mapid.equals("") && !mapid.equals("0")) {
					initData(mapid, InterfaceConstant.typeList
							.get(typeSelectPositon).getTypeid() + "");
				}
				if (mapUrl != null && !mapUrl.equals("")) {
					// The file name is everything after the last '/'. For example
					// "maps/city.mbtiles" gives "city.mbtiles" and the file
					// <sd>/zalvovel/city.mbtiles; a URL with no '/' gives -1 + 1 = 0, so the whole
					// string is used.
					int nameIndex = mapUrl.lastIndexOf('/');
					String filename = mapUrl.substring(nameIndex + 1);
					File mapfile = new File(rootpath + "/zalvovel/"
							+ filename);
					if (mapfile.exists()) {
						addMarker(mapView, poiListData);
					}
				}

			}
		});
		Log.enableAll();
		Log.setTag("mbtilesmap");
		// Components kept across a configuration change are reused, so the layers are not rebuilt.
		// Only the map listener is recreated, against the new activity, with the old layer and
		// click marker. The cast requires the kept listener to be a UtfGridLayerEventListener.
		Components retainObject = (Components) getActivity()
				.getLastNonConfigurationInstance();
		if (retainObject != null) {
			mapView.setComponents(retainObject);
			// restart listener
			UtfGridLayerEventListener oldListener = (UtfGridLayerEventListener) mapView
					.getOptions().getMapListener();
			UtfGridLayerEventListener mapListener = new UtfGridLayerEventListener(
					getActivity(), mapView, oldListener.getLayer(),
					oldListener.getClickMarker());
			mapView.getOptions().setMapListener(mapListener);
		} else {
			Components components = new Components();
			mapView.setComponents(components);
			
			// A grayscale HTTP raster layer becomes the first base layer. It gives the EPSG3857
			// projection that locationLayer and initGps read, until addMapview installs the
			// MBTiles layer in its place.
			HTTPRasterDataSource dataSourceBase = new HTTPRasterDataSource(new EPSG3857(), 0, 20,
					"");
					
			// Dynamic Image Processing
			ImageFilterRasterDataSource imageFilterDS = new ImageFilterRasterDataSource(dataSourceBase, new GrayscaleImageFilter());
			// Raster layer
			RasterLayer mapQuestLayer = new RasterLayer(imageFilterDS, 11);
			mapView.getLayers().setBaseLayer(mapQuestLayer);
			locationLayer = new GeometryLayer(mapView.getLayers()
					.getBaseProjection());
			mapView.getComponents().layers.addLayer(locationLayer);
			
			// start GPS
			final MyLocationCircle locationCircle = new MyLocationCircle(
					locationLayer);
			// initGps reads the base layer's projection, so it must run after setBaseLayer.
			initGps(locationCircle);
			locationTimer = new Timer();
			// With no delay and a 50 ms period, the circle is updated about 20 times a second with
			// the current zoom.
			locationTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// note - schedule() executes in background thread, but
					// MapView methods must be always called in main UI thread
					locationCircle.update(mapView.getZoom());
				}
			}, 0, 50);
			 
			// These reads also store the box strings in the fields that the locate button and the
			// location listener parse later.
			String rootpath = getSDPath();
			SharedPreferences userInfo = getActivity().getSharedPreferences(
					"user_config", Context.MODE_PRIVATE);
			String mapUrl = userInfo.getString("mapurl", "");
			String mapid = userInfo.getString("mapid", "");
			String cityName = userInfo.getString("cityName", "");
			northStr = userInfo.getString("north", "");
			westStr = userInfo.getString("west", "");
			southStr = userInfo.getString("south", "");
			eastStr = userInfo.getString("east", "");
			if(cityName!=null&&!cityName.equals("")){
				cityNameTv.setText(cityName+"");
			}
			db = DbUtils.create(getActivity());
			// The map is built only when a city is chosen and its file is on storage, in the order
			// initData, addMapview, addMarker, because addMarker draws poiListData on the layers
			// addMapview sets up.
			if (mapid != null && !mapid.equals("") && !mapid.equals("0")) {
				initData(mapid);
				if (mapUrl != null && !mapUrl.equals("")) {
					int nameIndex = mapUrl.lastIndexOf('/');
					String filename = mapUrl.substring(nameIndex + 1);
					File mapfile = new File(rootpath + "/zalvovel/"
							+ filename);
					if (mapfile.exists()) {
						addMapview(view, mapView, mapfile.getAbsolutePath(),
								northStr, westStr, southStr, eastStr);
						addMarker(mapView, poiListData);
					}
				}
			}

		}
	}

	/**
	 * Stays -1 until a type is picked; addMapview resets it to 0 on each map load.
	 */
	private int typeSelectPositon = -1;
	
	@Override
	public void onStart() {
		super.onStart();
	}

	 
	/**
	 * The mapid of the map onResume last loaded. It is set only when the file existed, so a map
	 * whose file was missing is tried again on the next mapChange.
	 */
	private String selectMapid = "";
	
	@Override
	public void onResume() {
		System.out.println("commendFragment onresume");
		
		// The preferences are read again on every resume, so a city or box chosen on another
		// screen takes effect when the user returns.
		SharedPreferences userInfo = getActivity().getSharedPreferences(
				"user_config", Context.MODE_PRIVATE);
		String mapUrl = userInfo.getString("mapurl", "");
		String mapid = userInfo.getString("mapid", "");
		String cityName = userInfo.getString("cityName", "");
		northStr = userInfo.getString("north", "");
		westStr = userInfo.getString("west", "");
		southStr = userInfo.getString("south", "");
		eastStr = userInfo.getString("east", "");
		if(cityName!=null&&!cityName.equals("")){
			cityNameTv.setText(cityName+"");
		}
		if (IsFirst) {
			IsFirst = false;
			// The dialog appears only when no mapid is stored at all; a stored "0" gives no dialog
			// here.
			if (mapid == null || mapid.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("当前未选择地图，是否选择地图？");
				builder.setPositiveButton("去选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whick) {
								startActivity(new Intent(getActivity(), MapDownActivity.class));
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whick) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
		if (mapChange) {
			mapChange = false;

			String rootpath = getSDPath();
			// For example, with stored mapid "15" and selectMapid "12", the map is rebuilt; with
			// both "12", nothing is reloaded.
			if (!mapid.equals(selectMapid + "")) {
				db = DbUtils.create(getActivity());
				if (!(mapUrl == null || mapUrl.equals("")) && !(mapid == null
						|| mapid.equals("") || mapid.equals("0"))) {
					int nameIndex = mapUrl.lastIndexOf('/');
					String filename = mapUrl.substring(nameIndex + 1);
					File mapfile = new File(rootpath + "/zalvovel/" + filename);
					// The POIs are queried before the file check, so poiListData already holds the
					// new city even when the toast reports the map as not downloaded.
					initData(mapid);
					if (mapfile.exists()) {
						selectMapid = mapid;
						addMapview(fragmentView, mapView,
								mapfile.getAbsolutePath(), northStr, westStr,
								southStr, eastStr);
						addMarker(mapView, poiListData);

					} else {
						Toast.makeText(getActivity(), "地图未下载，请下载",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getActivity(), "请选择地图",
							Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		super.onResume();
	}

	// 地图标记
	private void addMarker(MapView mapview, final List<PoiDetail> poiDetailListData) {

		if (myMarkerList != null && !myMarkerList.isEmpty()
				&& markerLayer != null) {
			markerLayer.removeAll(myMarkerList);
		}
		markerLayer = new MarkerLayer(mapview.getLayers().getBaseLayer()
				.getProjection());

		if (poiDetailListData != null && !poiDetailListData.isEmpty()) {
			myMarkerList = new ArrayList<Marker>();
			for (int i = 0; i < poiDetailListData.size(); i++) {
				TextView textView = new TextView(getActivity());
				textView.measure(200, 30);
				textView.layout(0, 0, 200, 30);
				Handler handler = new Handler();
				// Label sizes scale with screen density; at density 2 the edge and line padding
				// become 24 px, the tip 30 px and the title font 30.
				float density = getResources().getDisplayMetrics().density;
				LabelStyle labelStyle = LabelStyle.builder()
						.setEdgePadding((int) (12 * density))
						.setLinePadding((int) (12 * density))
						.setTipSize((int) (15 * density))
						.setTitleFont(
								Typeface.create("Arial", Typeface.BOLD),
								15 * density).build();
				Label label = new DefaultLabel(poiDetailListData.get(i)
						.getPointName(), null, labelStyle);
				// POIs with empty coordinates get no marker. A parse error is caught for that POI
				// only, so the loop goes on with the rest.
				if (!poiDetailListData.get(i).getLongitude().equals("")
						&& !poiDetailListData.get(i).getLatidude().equals("")) {
					try {
						double longitude = Double.parseDouble(poiDetailListData
								.get(i).getLongitude());
						double latidude = Double.parseDouble(poiDetailListData
								.get(i).getLatidude());

						MapPos markerLocation = mapview.getLayers()
								.getBaseLayer().getProjection()
								.fromWgs84(longitude, latidude);
						// The marker's style is chosen by the POI's typeid through
						// MyMarkStyleFactory.
						Marker marker = new Marker(markerLocation, label,
								myMarkStyleFactory.getMarkerStyle(poiDetailListData.get(i)
										.getTypeid()), "aadsfasdf");
						markerLayer.add(marker);
						myMarkerList.add(marker);
						// The id is the POI's index in the list, not its pid. If item 1 of three
						// is skipped, the markers carry ids 0 and 2, and the label handler below
						// turns the id back into a list index.
						marker.setId(i);
						System.out
								.println("========= i  "
										+ "poiDetailListData.get(i).getLongitude()  "+  poiDetailListData.get(i).getPointName());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		mapView.getLayers().addLayer(markerLayer);
		 
		// Interactions
		getMapView().getOptions().setMapListener(new MapListener() {

			@Override
			public void onVectorElementClicked(VectorElement element,
					double x, double y, boolean longClick) {
			}

			@Override
			public void onMapMoved() {
			}

			@Override
			public void onMapClicked(double x, double y, boolean longClick) {
			}

			@Override
			public void onLabelClicked(VectorElement arg0, boolean arg1) {
				 Intent intent = new Intent(getActivity(),MapDetailActivity.class);
				 // The element id is the list index set in the marker loop, so the POI shown in
				 // MapDetailActivity is the one behind the tapped label.
				 intent.putExtra("poi", poiDetailListData.get((int)arg0.getId()));
				 intent.putExtra("from", "ismain");
				 System.out.println("info windows click "+ arg0.getId());
				 startActivity(intent);
			}
		});

	}

	// 初始化地图
	private void addMapview(View view, MapView mapView, String mappath,
			String northStr, String westStr, String southStr, String eastStr) {
		// A new map starts with the first type selected in the type list.
		typeSelectPositon = 0;
		adapter.setSelectItem(typeSelectPositon);
		adapter.notifyDataSetChanged();
		
		IsFirstLocation = true;
		// create MBTiles layer
		try {

			final MBTilesRasterDataSource dataSource = new MBTilesRasterDataSource(
					new EPSG3857(), 0, 19, mappath, false, getActivity());
Bounds myBounds = dataSource.getProjection().getBounds();
System.out.println("=========================="+"myBounds"+myBounds.left+"  top " +myBounds.top);

			// Table names are read from column 0. On an empty cursor, isAfterLast is true right
			// after moveToFirst, so the loop does not run.
			Cursor cursor = dataSource.getDatabase().getTables();
			ArrayList<String> tables = new ArrayList<String>();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				tables.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
			
			if (tables.contains("grids")) {
				
				
				// The layer id is the path's hash code, so each file gets its own id.
				final UTFGridRasterLayer dbLayer = new UTFGridRasterLayer(	dataSource, dataSource, mappath.hashCode());
				mapView.getLayers().addLayer(dbLayer);
				Bitmap pointMarker = UnscaledBitmapLoader.decodeResource(
						getResources(), R.drawable.point);
				// Size 0.01 and a transparent colour make the click marker effectively invisible;
				// it exists to carry the WebView label.
				MarkerStyle markerStyle = MarkerStyle.builder()
						.setBitmap(pointMarker).setSize(0.01f)
						.setColor(Color.TRANSPARENT).build();

				WebView labelView = new WebView(getActivity());
				labelView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						view.invalidate();
					}
				});
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float density = metrics.density;
				// The label view is 150 x 120 dp; at density 2 that is 300 x 240 px.
				labelView.layout(0, 0, (int) (150f * density),
						(int) (120f * density));

				Label label = new ViewLabel("", 	labelView, new Handler());
				Marker clickMarker = new Marker(new MapPos(0, 0), label, 	markerStyle, null);

				MarkerLayer clickMarkerLayer = new MarkerLayer(
						new EPSG3857());
				
				
				clickMarkerLayer.add(clickMarker);

				mapView.getLayers().addLayer(clickMarkerLayer);
			} else {
				// Without grids, the MBTiles layer replaces the grayscale HTTP base layer.
				final RasterLayer dbLayer = new RasterLayer(dataSource, 123);
				mapView.getLayers().setBaseLayer(dbLayer);
			
System.out.println("===="+"mapView.getLayers().getBaseLayer().getProjection().getBounds().left"+mapView.getLayers().getBaseLayer().getProjection().getBounds().left);

			}
			HashMap<String, String> metaData = dataSource.getDatabase()
					.getMetadata();
			String legend = metaData.get("legend");
			// A non-empty "legend" metadata value is shown in a 320 x 300 web view added to
			// mainView.
			if (legend != null && !legend.equals("")) {
				UiUtils.addWebView(
						(RelativeLayout) view.findViewById(R.id.mainView),
						getActivity(), legend, 320, 300);
			}

			String center = metaData.get("center");
			String bounds = metaData.get("bounds");
			if (center != null) {
				// find center
				String[] tokens = center.split(",");
				mapView.setFocusPoint(mapView
						.getLayers()
						.getBaseLayer()
						.getProjection()
						.fromWgs84(Double.parseDouble(tokens[0]),
								Double.parseDouble(tokens[1])));
				mapView.setZoom(Float.parseFloat(tokens[2]));
				Log.debug("center to point " + Arrays.toString(tokens));
			} else if (bounds != null) {
				// find bounds
				String[] tokens = bounds.split(",");
				// Here only the presence of the metadata bounds is used; the box itself is built
				// from the stored west/south/east/north strings.
				MapPos leftBottom = mapView
						.getLayers()
						.getBaseProjection()
						.fromWgs84(Double.parseDouble(westStr),
								Double.parseDouble(southStr));
				MapPos rightTop = mapView
						.getLayers()
						.getBaseProjection()
						.fromWgs84(Double.parseDouble(eastStr),
								Double.parseDouble(northStr));
				Log.debug("center to bounds " + leftBottom.x + ","
						+ rightTop.y + "," + rightTop.x + "," + leftBottom.y);
				// Bounds are passed as left, top, right, bottom, so the projected south-west
				// corner gives left and bottom and the north-east corner gives right and top.
				mapView.setBoundingBox(new Bounds(leftBottom.x, rightTop.y,
						rightTop.x, leftBottom.y), false);
				
				int[] range = dataSource.getDatabase().getZoomRange();
				// The zoom is moved one level inside the file's range. With a range of [10, 16],
				// zoom 8 becomes 11 and zoom 18 becomes 15.
				if (mapView.getZoom() < range[0])
					mapView.setZoom(range[0] + 1);
				if (mapView.getZoom() > range[1])
					mapView.setZoom(range[1] - 1);
			} else {
				// Used when the metadata has neither a center nor bounds.
				mapView.setFocusPoint(mapView
						.getLayers()
						.getBaseLayer()
						.getProjection()
						.fromWgs84(26.483230800000037, 42.550218000000044));
				mapView.setZoom(14);
				Log.debug("center to default");
			}

		} catch (IOException e) {
			Log.error(e.getLocalizedMessage());
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// Unparsable stored bounds (or a malformed center) leave the position to the steps below.
			e.printStackTrace();
		}
		// default start point
		mapView.setMapRotation(0);
		mapView.setTilt(90);
		mapView.setZoom(14);
		// The user can zoom only between 12 and 20. With rotation disabled and the tilt range
		// fixed at 90..90, the view stays flat and north-up.
		mapView.getConstraints().setZoomRange(new Range(12, 20));
		mapView.getOptions().setPreloading(false);
		mapView.getOptions().setSeamlessHorizontalPan(true);
		mapView.getOptions().setTileFading(false);
		mapView.getOptions().setKineticPanning(true);
		mapView.getOptions().setDoubleClickZoomIn(true);
		mapView.getOptions().setDualClickZoomOut(true);

		mapView.getConstraints().setRotatable(false);
		mapView.getConstraints().setTiltRange(new Range(90, 90));

		try {

			double west = Double.parseDouble(westStr);
			double north = Double.parseDouble(northStr);
			double east = Double.parseDouble(eastStr);
			double south = Double.parseDouble(southStr);
			MapPos nw = mapView
					.getLayers()
					.getBaseProjection()
					.fromWgs84(west, north);
			MapPos se = mapView
					.getLayers()
					.getBaseProjection()
					.fromWgs84(east, south);
			// The pan area is the stored box in base-projection units, given as left = nw.x, top =
			// nw.y, right = se.x, bottom = se.y. A parse failure leaves the earlier constraint in
			// place.
			mapView.getConstraints().setMapBounds(new Bounds(nw.x, nw.y, se.x, se.y));

		} catch (Exception e) {
			e.printStackTrace();
		}

		mapView.getOptions().setSkyDrawMode(2);
		mapView.getOptions().setSkyOffset(4.86f);
		mapView.getOptions().setSkyBitmap(
				UnscaledBitmapLoader.decodeResource(getResources(),
						R.drawable.sky_small));

		mapView.getOptions().setBackgroundPlaneDrawMode(2);
		mapView.getOptions().setBackgroundPlaneBitmap(
				UnscaledBitmapLoader.decodeResource(getResources(),
						R.drawable.background_plane));
		mapView.getOptions().setClearColor(Color.WHITE);

		// define bottom cache size, 20Mb of memory for textures and 8Mb for
		// compressed etc
		mapView.getOptions().setTextureMemoryCacheSize(20 * 1024 * 1024);
		mapView.getOptions().setCompressedMemoryCacheSize(8 * 1024 * 1024);

		// zoom buttons
		ZoomControls zoomControls = (ZoomControls) (view
				.findViewById(R.id.zoomcontrols));
		// The zoom buttons get new listeners on every map load; each one acts on the current
		// mapView.
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.zoomIn();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.zoomOut();
			}
		});

		// The license result is only logged; the rest of the setup does not depend on it.
		if (MapView.registerLicense(MyApplication.mapKey,
				getActivity().getApplicationContext())) {
			Log.info("==========license ok");
		} else {
			Log.error("==============license not accepted");
		}

		try {
			double west = Double.parseDouble(westStr);
			double north = Double.parseDouble(northStr);
			double east = Double.parseDouble(eastStr);
			double south = Double.parseDouble(southStr);
		
			// The final focus is the middle of the stored box, moved over 500 ms. For example west
			// 10, east 12, north 46, south 44 gives (11, 45). It replaces the position chosen from
			// the metadata.
			mapView.setFocusPoint(mapView
					.getLayers()
					.getBaseProjection()
					.fromWgs84((west+east)/2, (north+south)/2), 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The location timer, GPS updates and compass that onViewCreated started stop with the view.
		if (locationManager != null) {
			locationTimer.cancel();
			locationManager.removeUpdates(locationListener);
			mOrientationManager.stop();
		}
	}

	public MapView getMapView() {
		return mapView;
	}

	@Override
	public String getFileSelectMessage() {
		return "Select a MBTiles (.db, .sqlite or .mbtiles) file";
	}

	@Override
	public FileFilter getFileFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Readable folders are accepted so the user can browse into them. Readable files
				// are accepted only with an exact lower-case ".db", ".sqlite" or ".mbtiles"
				// ending, so "map.MBTiles" is rejected.
				return f.canRead()
						&& (f.isDirectory()
								|| (f.isFile()
										&& (f.getName().endsWith(".db")
												|| f.getName().endsWith(
														".sqlite") || f
												.getName().endsWith(".mbtiles"))));
			}
		};

	}

	/**
	 * With no storage mounted this returns "", so callers build paths starting at "/zalvovel/".
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * Loads the POIs for the city whose CityId equals mapid and whose current time lies strictly
	 * between StartDate and EndDate. '/' is replaced with '-' in both dates so they compare as
	 * text against SQLite's datetime() output. On a DbException, poiListData keeps its previous
	 * value.
	 */
	private void initData(String mapid) {
		try {
			poiListData = db.findAll(Selector.from(PoiDetail.class)
					.where("CityId", "=", mapid)
					.expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			if (poiListData == null || poiListData.isEmpty()) {
				System.out.println("poiditail 查询为空  mapid  " + mapid);
			} else {
				for (int i = 0; i < poiListData.size(); i++) {

				}

			}

			System.out.println("mapfragment ================ mapid  "
					+ mapid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same date-window query as the one-argument initData, narrowed by typeid unless typeid is
	 * "0".
	 */
	private void initData(String mapid, String typeid) {
		try {
			// Type id "0" means every type, in the same date window as the other types.
			if (typeid.equals("0")) {
				poiListData = db.findAll(Selector.from(PoiDetail.class)
						.where("CityId", "=", mapid)
						.expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			} else {
				poiListData = db
						.findAll(Selector
								.from(PoiDetail.class)
								.where("CityId", "=", mapid)
								.and("typeid", "=", typeid)
								.expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			}

			if (poiListData == null || poiListData.isEmpty()) {
				System.out.println("poiditail 查询为空  mapid  " + mapid
						+ "  typeid  " + typeid);
			} else {
				for (int i = 0; i < poiListData.size(); i++) {
					System.out.println(poiListData.get(i).getPointName());

				}
			}
			System.out
					.println("mapFragment========================= mapid  "
							+ mapid + "  typeid  " + typeid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private Button changeButtonTypeface(Button button) {
		
		return button;

	}

	/**
	 * Selects one POI from outside this class. The type whose typeid matches is highlighted, that
	 * type's POIs are reloaded, and the markers are redrawn. The marker whose POI pid equals
	 * markerId is then selected and the map centred on it. If no type matches, typeSelectPositon
	 * keeps its previous value.
	 */
	public void setSelectMarker(final int markerId, String poiMapid,
			String typeid) {
		
		// The loop does not stop at a match, so when several entries share the typeid, the last
		// one wins.
		for (int i = 0; i < InterfaceConstant.typeList.size(); i++) {
			if(typeid.equals(InterfaceConstant.typeList.get(i).getTypeid()+"")){
				adapter.setSelectItem(i);
				adapter.notifyDataSetChanged();
				typeSelectPositon = i;
			}
		}
		
		System.out.println("============typeid "+ typeid+"   "+typeSelectPositon);
		String rootpath = getSDPath();
		SharedPreferences userInfo = getActivity().getSharedPreferences(
				"user_config", Context.MODE_PRIVATE);
		String mapUrl = userInfo.getString("mapurl", "");
		String mapid = userInfo.getString("mapid", "");
		db = DbUtils.create(getActivity());
		if (mapid != null && !mapid.equals("") && !mapid.equals("0")) {
			initData(mapid, InterfaceConstant.typeList.get(typeSelectPositon)
					.getTypeid()
					+ "");

		} else {
			Toast.makeText(getActivity(), "请选择地图", Toast.LENGTH_SHORT).show();
		}
		if (mapUrl != null && !mapUrl.equals("")) {
			int nameIndex = mapUrl.lastIndexOf('/');
			String filename = mapUrl.substring(nameIndex + 1);
			File mapfile = new File(rootpath + "/zalvovel/" + filename);
			if (mapfile.exists()) {
				addMarker(mapView, poiListData);
			} else {
				Toast.makeText(getActivity(), "地图未下载，请下载",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "地图未下载，请下载",Toast.LENGTH_SHORT).show();
		}

		// addMarker gives each marker its POI's index in poiListData as id. A POI skipped for missing
		// or unparsable coordinates has no marker, so the marker is found by that id.
		if (poiListData != null && myMarkerList != null) {
			for (int i = 0; i < poiListData.size(); i++) {
				// markerId is compared with the POI's pid, while markers are identified by list
				// index, so the matching index i is used to find the marker.
				if(poiListData.get(i).getPid() == markerId){
					for (Marker marker : myMarkerList) {
						if (marker.getId() == i) {
							mapView.selectVectorElement(marker);
						}
					}
					// The map is centred only when the POI has coordinates that parse; otherwise
					// the marker may be selected while the view stays where it is.
					if (!poiListData.get(i).getLongitude().equals("") && !poiListData.get(i).getLatidude().equals("") ) {
						try {
							double longitude = Double.parseDouble(poiListData.get(i).getLongitude());
							double latidude = Double.parseDouble(poiListData.get(i).getLatidude());
							mapView.setFocusPoint(mapView
									.getLayers().getBaseProjection()
									.fromWgs84(longitude, latidude));
							System.out.println( "================ select marker name"+poiListData.get(i).getPointName());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} 
				}else{
					System.out.println( "================ select marker name"+poiListData.get(i).getPointName()+poiListData.get(i).getPid()+"  markerId  "+ markerId);
				}
			}
		}else{

			System.out.println( "select marker name  marker is null");
		}
		 
	}

	/**
	 * Returns the fragment whose view was created most recently, or null if none has been.
	 */
	public static CopyOfMapFragment getInstance() {
		return intance;
	}

	/**
	 * Starts location and compass updates. The listener stores each fix and passes it to
	 * GpsCorrect.transform. When the location, as it stands after that call, lies inside the
	 * stored box, it is drawn as the single point in geomLayer. Updates come from every provider
	 * enabled when this method runs, at most every 5 s, with no minimum distance.
	 */
	protected void initGps(final MyLocationCircle locationCircle) {

		final Projection proj = mapView.getLayers().getBaseLayer()
				.getProjection();

		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				System.out.println("==========获取地位"+location.getLongitude());
				IsFirstLocation = false;
				myLocation = location;
				try {
					double west = Double.parseDouble(westStr);
					double north = Double.parseDouble(northStr);
					double east = Double.parseDouble(eastStr);
					double south = Double.parseDouble(southStr);
					// The bounds check and the drawn point both read location after
					// GpsCorrect.transform has been given it, so the order of these lines matters.
					GpsCorrect.transform(location.getLatitude(), location.getLongitude(), location);
					if (KeyUtils.isBetween(west, east,
							location.getLongitude())
							&& KeyUtils.isBetween(north, south,
									location.getLatitude())) {
						int minZoom = 10;
						Bitmap pointMarker = UnscaledBitmapLoader
								.decodeResource(getResources(),
										R.drawable.curren_icon);
						StyleSet<PointStyle> pointStyleSet = new StyleSet<PointStyle>();
						PointStyle pointStyle = PointStyle.builder()
								.setBitmap(pointMarker).setSize(0.8f)
								.setColor(Color.WHITE).build();
						pointStyleSet.setZoomStyle(minZoom, pointStyle);
						if (geomLayer != null)
							mapView.getLayers().removeLayer(geomLayer);
						geomLayer = new GeometryLayer(proj);
						mapView.getLayers().addLayer(geomLayer);
						geomLayer.add(new Point(proj.fromWgs84(location
								.getLongitude(), location.getLatitude()),
								null, pointStyle, null));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.debug("GPS onStatusChanged " + provider + " to " + status);
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.debug("GPS可用");
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.debug("GPS不可用");
			}
		};

		locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		// Only providers enabled at this moment are registered. With none enabled, no fixes
		// arrive, and myLocation stays null.
		List<String> names = locationManager.getProviders(true);
		for (String name : names) {
			locationManager.requestLocationUpdates(name, 5 * 1000, 0,
					locationListener);
		}
		// The OrientationManager gets both system managers and reports heading changes to
		// onOrientationChanged in this class.
		SensorManager sensorManager = (SensorManager) getActivity().getSystemService(  Context.SENSOR_SERVICE);  
		mOrientationManager = new OrientationManager( sensorManager,  
				locationManager);  
		mOrientationManager .addOnChangedListener(this);  
		mOrientationManager.start();  	
	}

	/**
	 * Set by initGps; onDestroyView uses it to remove the location listener.
	 */
	LocationManager locationManager;
	private LocationListener locationListener;
	
	@Override  
	public void onAccuracyChanged(OrientationManager orientationManager) {  
			 
	}  

	@Override  
	public void onLocationChanged(OrientationManager orientationManager) {  
	}  

	@SuppressLint("NewApi") @Override  
	public void onOrientationChanged(OrientationManager orientationManager) {  
		  // The needle is turned opposite to the heading; a heading of 90 gives a rotation of 270.
		  // setRotation needs API level 11, which is why the method carries the NewApi
		  // suppression.
		  float azimut = orientationManager.getHeading();  
		  
		  System.out.println("==========="+orientationManager.getHeading());
		  nanzhenImg.setRotation(360-azimut);
       
	} 
	
	/**
	 * Created and started in initGps and stopped in onDestroyView.
	 */
	private OrientationManager mOrientationManager;  
}
