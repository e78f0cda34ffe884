/*
 * Shows an offline MBTiles map for the map picked in the "user_config" preferences, draws points
 * of interest from the local database as labelled markers, and tracks the device position and
 * compass heading. onViewCreated builds the MapView components, a grayscale base layer, a location
 * layer, GPS updates and a 50 ms redraw timer; if the stored map file exists, it calls addMapview
 * and then addMarker. onResume repeats that load when the static mapChange flag is set and the
 * stored mapid differs from selectMapid. Picking a type in the horizontal list, or calling
 * setSelectMarker, queries the POIs again and rebuilds the markers. The static poiListData and
 * instance fields, the preference bound strings, and the geomLayer replaced by both the locate
 * button and the GPS listener are shared across these paths.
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
import android.view.View.OnClickListener;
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
import com.renvinor.rasterdatasources.RasterDataSource;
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
 * Implements FilePickerActivity by supplying a selection message and a file filter, and
 * OrientationManager.OnChangedListener so that compass heading changes rotate the north image.
 */
public class MapFragment extends Fragment implements FilePickerActivity,OrientationManager.OnChangedListener{
	
	/**
	 * Set to this fragment in onViewCreated and returned by getInstance; it stays null until a
	 * view has been created.
	 */
	private static MapFragment intance;
	private View fragmentView;
	DbUtils db ;
	/**
	 * Result of the latest initData query. It is static, so every instance shares it. addMarker
	 * uses each element's index as its marker id, and setSelectMarker searches it by pid.
	 */
	private static List<PoiDetail> poiListData;
	/**
	 * Markers made by the last addMarker call, each with its id set to the index of its POI in the
	 * list passed to that call.
	 */
	private List<Marker> myMarkerList;
	MyMarkStyleFactory myMarkStyleFactory;
	int  positin = 0;
	private int clickPositon = 0;
	private LinearLayout maplayout;
	/**
	 * onResume acts on mapChange only when it is true, and clears it before reloading.
	 */
	public static String title = "";
	public static String body = "";
	public static boolean mapChange = false;
	/**
	 * Static, so selectMap shows its dialog at most once per process, not once per fragment.
	 */
	private static boolean IsFirst = true; //地图第一次启动选择地图
	private static boolean IsFirstLocation = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Inflating with a null parent means the layout's root layout_ attributes are not resolved
	 * against the container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mainmap, null);
	}
	/**
	 * Map extent strings from preferences. They are refreshed in onResume and in the new-map
	 * branch of onViewCreated, and parsed wherever they are used; an empty string makes
	 * parseDouble throw, which each caller catches.
	 */
	String  northStr ;
	String   westStr ;
	String   southStr ;
	String   eastStr ;
	private MapView mapView;
	private TextView cityNameTv;
	/**
	 * Wires the store, locate and type-list controls, then either reattaches retained map
	 * components or builds new ones, starts GPS, and loads the stored map and its POIs.
	 */
	@Override
	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Clearing selectMapid lets the next flagged onResume reload even the mapid that was shown
		// before.
		selectMapid = "";
		this.fragmentView = view;
		intance = this;
		myMarkStyleFactory = new MyMarkStyleFactory(getActivity());
		mapView = (MapView) view.findViewById(R.id.mapview);
		cityNameTv = (TextView)view.findViewById(R.id.cityNameTv);
		hlvSimpleList = (HorizontalListView) view.findViewById(R.id.hlvSimpleList);
		view.findViewById(R.id.storeImg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),MapDownActivity.class));
			}
		});
		nanzhenImg = (ImageView)view.findViewById(R.id.nanzhenImg);
		// Centres the map on the last GPS fix and redraws the current-position point, but only
		// when the fix falls inside the stored extent.
		view.findViewById(R.id.nanzhenImg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(myLocation!=null){
				try{
					// Any empty or non-numeric bound string throws here; the catch below swallows
					// it, so the tap does nothing.
					double west = Double.parseDouble(westStr);
				    double north = Double.parseDouble(northStr);
				    double east = Double.parseDouble(eastStr);
				    double south = Double.parseDouble(southStr); 
					if(KeyUtils.isBetween(west, east, myLocation.getLongitude() )&&KeyUtils.isBetween(north, south, myLocation.getLatitude())){
						Bitmap pointMarker = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.curren_icon);
						StyleSet<PointStyle> pointStyleSet = new StyleSet<PointStyle>();
						PointStyle pointStyle = PointStyle.builder()
								.setBitmap(pointMarker)
								.setSize(0.8f)
								.setColor(Color.WHITE)
								.build();
						pointStyleSet.setZoomStyle(10, pointStyle);
						
						// Removing the old geomLayer first keeps one position point on the map;
						// the GPS listener replaces the same field in the same way.
						if(geomLayer!=null){
							mapView.getLayers().removeLayer(geomLayer);
						}
						Projection proj = mapView.getLayers().getBaseLayer().getProjection();
						
						geomLayer = new GeometryLayer(proj);

						mapView.getLayers().addLayer(geomLayer);
						geomLayer.add(new Point(proj.fromWgs84(myLocation.getLongitude(), myLocation.getLatitude()), null, pointStyle, null));
						mapView.setFocusPoint(mapView.getLayers().getBaseProjection().fromWgs84(myLocation.getLongitude(), myLocation.getLatitude()), 200);
						
					}else{
						Toast.makeText(getActivity(), "您当前的位置不在地图范围内", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				}else{
					Toast.makeText(getActivity(), "请打GPS", Toast.LENGTH_SHORT).show();
				}
			}
		});	
		// This second lookup replaces the field, so every later use refers to the view with id
		// mapView.
		mapView = (MapView) view.findViewById(R.id.mapView);
         // The adapter's positions follow InterfaceConstant.typeList, so a clicked position maps
         // to that entry's typeid.
         adapter = new CustomArrayAdapter(getActivity(), InterfaceConstant.typeList);
    	hlvSimpleList.setAdapter(adapter);
    	// A type click queries the POIs again for that type and redraws the markers, but only if a
    	// mapid is stored and the map file exists. With no valid mapid, the redraw uses whatever
    	// poiListData already holds.
    	hlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  		  @Override
  		  public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
  			    adapter.setSelectItem(position);  
  		        adapter.notifyDataSetChanged(); 
  		        typeSelectPositon = position;
  				String rootpath = MapFragment.getSDPath();	
  				SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
  				String mapUrl = userInfo.getString("mapurl", "");
  				String mapid = userInfo.getString("mapid", "");
  				// initData reads the db field, so it must be created before that call.
  				db = DbUtils.create(getActivity());
  				// An empty mapid or "0" counts as no map chosen.
  				if(mapid!=null&&!mapid.equals("")&&!mapid.equals("0")){
  				    initData(mapid, ""+InterfaceConstant.typeList.get(typeSelectPositon).getTypeid());
  				}	
  				if(mapUrl!=null&&!mapUrl.equals("")){
    				int nameIndex = mapUrl.lastIndexOf('/');					
    				String filename = mapUrl.substring(nameIndex + 1);
	  				// The local file name is the part of mapurl after the last '/'. For example,
	  				// "maps/city.mbtiles" is looked up as rootpath + "/zalvovel/city.mbtiles".
	  				// With no '/', lastIndexOf gives -1 and the whole url is used.
	  				File mapfile = new File(rootpath + "/zalvovel/" + filename);
	  				if (mapfile.exists()) {	
	  					addMarker(mapView,poiListData);
	  				}
  				}
  		  }
  	});
		
		// Register logger for Logcat, using "mbtilesmap" as a tag
		Log.enableAll();
		Log.setTag("mbtilesmap");
		// Check if MapView was created in previous activity
		Components retainObject = (Components) getActivity()
				.getLastNonConfigurationInstance();
		// A non-null value is taken to be Components retained by the activity across a
		// configuration change. In that branch no GPS, timer or map-file load is started here.
		if (retainObject != null) {
			//
			// mapview is carried over. Reuse components and re-attach events
			//
			mapView.setComponents(retainObject);

			// carry over listener and re-attach to layer
			UtfGridLayerEventListener oldListener = (UtfGridLayerEventListener) mapView
					.getOptions().getMapListener();
			// The listener is rebuilt around the old one's layer and click marker so that it
			// refers to the new activity and MapView.
			UtfGridLayerEventListener mapListener = new UtfGridLayerEventListener(
					getActivity(), mapView, oldListener.getLayer(),
					oldListener.getClickMarker());

			// register the listener back to mapview
			mapView.getOptions().setMapListener(mapListener);
		}else {
			//
			// new mapview created. Set components and base layer
			//
			Components components = new Components();
			mapView.setComponents(components);

			// set default base layer
			RasterDataSource dataSourceBase = new HTTPRasterDataSource(
					new EPSG3857(), 0, 20, "");

			// Grayscale-filtered HTTP source with an empty URL pattern over zooms 0 to 20.
			// addMapview later either replaces this base layer or adds a UTFGrid layer above it.
			ImageFilterRasterDataSource imageFilterDS = new ImageFilterRasterDataSource(dataSourceBase, new GrayscaleImageFilter());
			RasterLayer mapQuestLayer = new RasterLayer(imageFilterDS,11);

			mapView.getLayers().setBaseLayer(mapQuestLayer);
			// Holds the MyLocationCircle geometry; it is added once here, while the position point
			// goes into the separate geomLayer.
			locationLayer = new GeometryLayer(mapView.getLayers().getBaseProjection());
			mapView.getComponents().layers.addLayer(locationLayer);
			final MyLocationCircle locationCircle = new MyLocationCircle(locationLayer);
			initGps(locationCircle);
			// Every 50 ms the timer thread updates the location circle for the current zoom. It
			// reads the mapView field on each tick, so once onDestroyView nulls the field, the
			// ticks do nothing.
			locationTimer = new Timer();
			locationTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					MapView view = mapView;
					if(locationCircle!=null&&view!=null)
					locationCircle.update(view.getZoom());
				}
			}, 0, 50);

			// try to detect the downloaded map file. If found, show it
			
			String rootpath = getSDPath();	
			// Reads the stored map choice and extent; the bound strings feed the locate button,
			// the GPS listener and addMapview.
			SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
			String mapUrl = userInfo.getString("mapurl", "");
			String mapid = userInfo.getString("mapid", "");
			String cityName = userInfo.getString("cityName", "");
			northStr = userInfo.getString("north", "");
		 westStr = userInfo.getString("west", "");
		 southStr = userInfo.getString("south", "");
		 eastStr = userInfo.getString("east", "");
		 if(cityName!=null&&!cityName.equals("")){
			 cityNameTv.setText(""+cityName);
		 }
			db = DbUtils.create(getActivity());
			// POIs are loaded only for a valid mapid, and the map is built only if the file named
			// by mapurl exists. Anything that addMapview or addMarker throws (other than the
			// IOException and NumberFormatException addMapview catches itself) deletes the file,
			// so it is not tried again.
			if(mapid!=null&&!mapid.equals("")&&!mapid.equals("0")){
			    initData(mapid);
			    if(mapUrl!=null&&!mapUrl.equals("")){
					int nameIndex = mapUrl.lastIndexOf('/');
					String filename = mapUrl.substring(nameIndex + 1);
					File mapfile = new File(rootpath + "/zalvovel/" + filename);
					
					if (mapfile.exists()) {	
						try{
						addMapview(fragmentView,mapView, mapfile.getAbsolutePath(),northStr,westStr,southStr,eastStr);
						addMarker(mapView,poiListData);
						
					} catch (Exception e) {
						mapfile.delete();
						e.printStackTrace();
					}
		        }
			    }
		    }
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the components first, then stopping the timer, GPS and compass, and nulling
		// mapView last means a late timer tick sees null. Nulling markerLayer keeps the next
		// addMarker from removing markers from a layer of the old view.
		mapView.setComponents(null);
		// The location timer, GPS updates and compass that onViewCreated started stop with the view.
		if(locationManager!=null){
			// locationManager, locationTimer and mOrientationManager are set together in the
			// new-map branch of onViewCreated, so one null check covers all three.
			locationTimer.cancel();
			locationManager.removeUpdates(locationListener);
			mOrientationManager.stop();
		}
		markerLayer = null;
		mapView =null;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// startMapping here pairs with stopMapping in onStop.
		mapView.startMapping();
	}
	
    @Override  
    public void onStop() {  
    	mapView.stopMapping();
        super.onStop();  
    }  

	@Override
	public void onResume() {
		System.out.println("commendFragment onresume");
		
		// The preferences are read again on every resume, so the bound strings and the city name
		// stay current even when the map is not reloaded.
		String rootpath = MapFragment.getSDPath();	
		SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		 String mapUrl = userInfo.getString("mapurl", "");
		 String mapid = userInfo.getString("mapid", "");
		 String cityName = userInfo.getString("cityName", "");
		  northStr = userInfo.getString("north", "");
		  westStr = userInfo.getString("west", "");
		  southStr = userInfo.getString("south", "");
		  eastStr = userInfo.getString("east", "");
		 if(cityName!=null&&!cityName.equals("")){
			 cityNameTv.setText(""+cityName);
		 }
		 // Reloads only when the flag is set and the stored mapid differs from selectMapid. For
		 // example, with selectMapid "" and a stored mapid "5" whose file exists, the map is built
		 // and selectMapid becomes "5"; a later flagged resume with "5" does nothing.
		 if(mapChange){
			mapChange = false;
	
			    rootpath = MapFragment.getSDPath();
				if(!mapid.equals(selectMapid+"")){
					db = DbUtils.create(getActivity());
					if(mapUrl!=null&&!mapUrl.equals("")&&mapid!=null&&!mapid.equals("")&&!mapid.equals("0")){
						int nameIndex = mapUrl.lastIndexOf('/');					
						String filename = mapUrl.substring(nameIndex + 1);
						File mapfile = new File(rootpath + "/zalvovel/" + filename);	
						// The query runs before the file check, so poiListData is updated even
						// when the map has not been downloaded.
						initData(mapid);
						if (mapfile.exists()) {
							// selectMapid is recorded only when the file exists, so a missing file
							// is tried again on the next flagged resume.
							selectMapid = mapid;
							System.out.println("===================mapFragment set map onresume");
							try{
								addMapview(fragmentView,mapView, mapfile.getAbsolutePath(),northStr,westStr,southStr,eastStr);
								addMarker(mapView,poiListData);
							} catch (Exception e) {
								// A failed build deletes the map file, as in onViewCreated.
								mapfile.delete();
								e.printStackTrace();
							}
						}else{
							Toast.makeText(getActivity(), "地图未下载，请下载", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(getActivity(), "请选择地图", Toast.LENGTH_SHORT).show();
					}
				}
		 }
		super.onResume();
	}
	/**
	 * On the first call in the process, when no mapid is stored, offers a dialog that opens
	 * MapDownActivity or closes.
	 */
	public void selectMap(){

		String rootpath = MapFragment.getSDPath();	
		SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		String mapUrl = userInfo.getString("mapurl", "");
		String mapid = userInfo.getString("mapid", "");
		String cityName = userInfo.getString("cityName", "");
		
		if(IsFirst){
			IsFirst  = false;
			// Unlike the other checks in this class, only a null or empty mapid counts as no map
			// here; "0" does not.
			if(mapid==null||mapid.equals("")){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("当前未选择地图，是否选择地图？");
				builder.setPositiveButton("去选择",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(getActivity(),MapDownActivity.class));
								dialog.dismiss();
							}
						});
		
				builder.setNegativeButton("关闭",
						new android.content.DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		
				builder.create().show();
			}


		}
	}
	
    private final String mbTile = "alsatra.mbtiles";
	private GeometryLayer locationLayer;
	private String currentLayer = "";
	final String[] availableLayers = new String[] { "OpenStreetMap",
			"OpenSeaMap", "mapquest", "open-streets-dc.mbtiles", "test.MBTiles" };
	private DriveTimeRegionLayer driveTimeLayer;
	/**
	 * The layer built by the last addMarker call; onDestroyView nulls it.
	 */
	private MarkerLayer markerLayer;
    CustomArrayAdapter adapter;
	private HorizontalListView hlvSimpleList;

    /**
     * Stays -1 until a type is chosen. addMapview resets it to 0, and setSelectMarker sets it to
     * the index of the matching type.
     */
    private int typeSelectPositon = -1;
	/**
	 * Empties the previous markers, builds a new MarkerLayer with one labelled marker per POI that
	 * has coordinates, adds it to the map, and installs a listener whose label clicks open
	 * MapDetailActivity.
	 */
	private void addMarker(MapView mapview,List<PoiDetail> poiDetailListData) {
		// Both the previous marker list and the previous layer must exist for their markers to be
		// removed.
		if(myMarkerList!=null&& !myMarkerList.isEmpty()&&markerLayer!=null){
			markerLayer.removeAll(myMarkerList);
		}
		markerLayer = new MarkerLayer(mapview.getLayers()
				.getBaseLayer().getProjection());
		// With a null or empty list no markers are made, and myMarkerList still holds the previous
		// markers, which were just removed from their layer.
		if(poiDetailListData!=null&& !poiDetailListData.isEmpty()){
			myMarkerList =  new ArrayList<Marker>();
			for (int i = 0; i < poiDetailListData.size(); i++) {
				
				TextView  textView = new TextView(getActivity());
				textView.measure(200,30);
				textView.layout(0, 0, 200, 30);
				final Handler handler = new Handler();

				  // Label sizes are given in dp and scaled to pixels. At density 2.0 the paddings
				  // become 24 px, the tip 30 px and the title font 30.
				  final float scale = getResources().getDisplayMetrics().density;
				  final LabelStyle labelStyle = LabelStyle.builder().setEdgePadding((int)(12*scale)).setLinePadding((int)(12*scale)).setTipSize((int)(15*scale))
				        .setTitleFont(Typeface.create("Arial", Typeface.BOLD), 15*scale).build();
					Label label;
					
					// An empty or missing remark gives a label with a title only.
					if(poiDetailListData.get(i).getRemark()==null||poiDetailListData.get(i).getRemark().equals("")){
						   label = new DefaultLabel(poiDetailListData.get(i).getPointName(), null, labelStyle);
					}else{
					   label = new DefaultLabel(poiDetailListData.get(i).getPointName(), poiDetailListData.get(i).getRemark(), labelStyle);
					}
					// POIs with an empty or unparsable longitude or latitude get no marker and are not
					// added to myMarkerList.
					if(poiDetailListData.get(i).getLongitude().equals("")||poiDetailListData.get(i).getLatidude().equals("")){
						
					}else{
						try{
							double longitude =Double.parseDouble(poiDetailListData.get(i).getLongitude()); 
							double latidude =Double.parseDouble(poiDetailListData.get(i).getLatidude()); 
							MapPos markerLocation = mapview.getLayers().getBaseLayer().getProjection().fromWgs84(longitude, latidude);
							// The marker style comes from the factory according to the POI's
							// typeid.
							Marker marker = new Marker(markerLocation, label,myMarkStyleFactory.getMarkerStyle(poiDetailListData.get(i).getTypeid()), "aadsfasdf");
							markerLayer.add(marker);
							myMarkerList.add(marker);
							// the marker id is the index into poiDetailListData
							marker.setId(i);
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}

			}
		}
		// The layer is added after all of its markers.
		mapView.getLayers().addLayer(markerLayer);
        // Each call replaces any earlier map listener, including one set on a retained view.
        getMapView().getOptions().setMapListener(new MapListener() {

            @Override
            public void onMapClicked(double x, double y, boolean arg2) {

            }

            @Override
            public void onVectorElementClicked(VectorElement vectorElements, double x, double y, boolean arg3) {
            }

            @Override
            public void onMapMoved() {

            }

            // The element id is the POI index written by setId. A marker with id 3 opens
            // poiDetailListData.get(3), from the list this call received, not from whatever the
            // static field holds later.
            @Override
            public void onLabelClicked(VectorElement vectorElements, boolean arg1) {
                Intent intent = new Intent(getActivity(), MapDetailActivity.class);
                intent.putExtra("poi", poiDetailListData.get((int) vectorElements.getId()));
                intent.putExtra("from", "ismain");
                System.out.println("info windows click " + vectorElements.getId());
                startActivity(intent);
            }
        });
		
	}
    private String selectMapid ="";
	/**
	 * Resets the type selection to the first type, opens the MBTiles file, adds layers according
	 * to its tables, positions the map from its metadata, then applies the fixed options and
	 * extent constraints and finally centres on the stored extent.
	 */
	private void addMapview(View view,MapView mapView,String mappath,String northStr,String westStr,String southStr,String eastStr){
	    // Resets the adapter selection to position 0 to match the fresh map.
	    typeSelectPositon = 0;
	    adapter.setSelectItem(typeSelectPositon);
	    adapter.notifyDataSetChanged();
		
		IsFirstLocation =true;
		try {
			// The MBTiles source is read in EPSG3857 for zooms 0 through 19.
			MBTilesRasterDataSource dataSource = new MBTilesRasterDataSource(
					new EPSG3857(), 0, 19, mappath, false, getActivity());
			
			Bounds myBounds = dataSource.getProjection().getBounds();
			System.out.println("=========================="+"myBounds"+myBounds.left+"  top "+myBounds.top);
			// Collects the first column of each row, which is the table name, into tableList.
			Cursor tables = dataSource.getDatabase().getTables();
			ArrayList<String> tableList = new ArrayList<String>();
			tables.moveToFirst();
			while (!tables.isAfterLast()) {
				tableList.add(tables.getString(0));
				tables.moveToNext();
			}
			// After the cursor is closed, a "grids" table selects a UTFGridRasterLayer over the
			// current base, with an id of mappath.hashCode(), plus a layer holding an invisible
			// click marker. Otherwise the tiles become the new base layer with id 123.
			tables.close();
			
			//
			// If "grids" table was detected, use UTFGridRasterLayer which can
			// react to hit
			//
			if (tableList.contains("grids")) {
				//
				// create UTFGridRasterLayer with same datasource as base
				// layer
				//
				UTFGridRasterLayer dbLayer = new UTFGridRasterLayer(dataSource,
						dataSource,mappath.hashCode());
				//
				// add it to mapview
				//
				mapView.getLayers().addLayer(dbLayer);
	
				// create marker which used to display clicked area name
				Bitmap pointMarker = UnscaledBitmapLoader.decodeResource(
						getResources(), R.drawable.point);
	
				// tiny transparent marker style for the "point" bitmap
				MarkerStyle markerStyle = MarkerStyle.builder().setBitmap(pointMarker).setSize(0.01f)
						.setColor(Color.TRANSPARENT).build();
	
				// label which is used in marker to get proper size
				WebView labelView = new WebView(getActivity());
				labelView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// this will be called when page loading is finished
						view.invalidate();
					}
				});
	
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float density = metrics.density;
				// The label view is sized in dp; at density 2.0 this is 300 by 240 px.
				labelView.layout(0, 0, (int) (150 * density),
						(int) (120 * density));
	
				// create label from webview (actual text will be set later)
				Label label = new ViewLabel("", labelView,
						new android.os.Handler());
	
				// create marker with actual description label from selected point
				Marker clickMarker = new Marker(new MapPos(0, 0), label,
						markerStyle, null);
	
				// create temporary layer for selected field markerLayer, also
				// holding invisible marker
				MarkerLayer clickMarkerLayer = new MarkerLayer(
						new EPSG3857());
				// The click marker starts at (0, 0) in its own EPSG3857 marker layer.
				clickMarkerLayer.add(clickMarker);
				mapView.getLayers().addLayer(clickMarkerLayer);
			} else {
				// use raster layer
				mapView.getLayers().setBaseLayer(new RasterLayer(dataSource, 123));
				System.out
						.println("====mapView.getLayers().getBaseLayer().getProjection().getBounds().left"
								+ mapView.getLayers().getBaseLayer().getProjection().getBounds().left);
				}
	
			// check for legend and webmap in metadata, if found add webmap to map
			HashMap<String, String> dbMetaData = dataSource.getDatabase()
					.getMetadata();
			// A non-empty "legend" metadata value is passed to UiUtils.addWebView inside mainView,
			// with sizes 320 and 300.
			String legend = dbMetaData.get("legend");
			if (legend != null && !legend.equals("")) {
				UiUtils.addWebView(
						(RelativeLayout) view
								.findViewById(R.id.mainView), getActivity(), legend, 320, 300);
			}
	
			// Set map view position based to values from metadata
			// options are: center (center to point), bounds (set visible
			// bounds), default (fixed point)
			String center = dbMetaData.get("center");
			// Positioning precedence is "center", then "bounds", then a fixed point.
			String bounds = dbMetaData.get("bounds");
			if (center != null) {
				// "center" is read as "longitude,latitude,zoom". Fewer than three parts throws
				// ArrayIndexOutOfBounds, which the catches below do not handle.
				String[] centerParams = center.split(",");
				// A center of "120.1,30.2,12" gives the focus point fromWgs84(120.1, 30.2) and
				// zoom 12.
				mapView.setFocusPoint(mapView
								.getLayers()
								.getBaseLayer()
								.getProjection()
								.fromWgs84(Double.parseDouble(centerParams[0]),
										Double.parseDouble(centerParams[1])));
	
				mapView.setZoom(Float.parseFloat(centerParams[2]));
				Log.debug("center to point " + Arrays.toString(centerParams));
			} else if (bounds != null) {
				// Set visible bounds from the stored map extent
				String[] boundParams = bounds.split(",");
				// The metadata bounds only select this branch. The box is built from the
				// west/south/east/north preference strings, as left bl.x, top tr.y, right tr.x and
				// bottom bl.y.
				MapPos bl = mapView
						.getLayers()
						.getBaseProjection()
						.fromWgs84(Double.parseDouble(westStr),
								Double.parseDouble(southStr));
				MapPos tr = mapView
						.getLayers()
						.getBaseProjection()
						.fromWgs84(Double.parseDouble(eastStr),
								Double.parseDouble(northStr));
				Log.debug("center to bounds " + bl.x + "," + tr.y + "," + tr.x
						+ "," + bl.y);
				mapView.setBoundingBox(new Bounds(bl.x, tr.y, tr.x, bl.y), false);
				
				// check against minZoom and maxZoom from metadata
				int[] zoomRange = dataSource.getDatabase().getZoomRange();
				// Keeps the zoom strictly inside the file's range. With the range [10, 16], zoom 8
				// becomes 11 and zoom 18 becomes 15.
				if (mapView.getZoom() < zoomRange[0]) {
					mapView.setZoom(zoomRange[0] + 1);
				}		
				if (mapView.getZoom() > zoomRange[1]) {
					mapView.setZoom(zoomRange[1] - 1);
				}
			} else {
				// Used when the metadata has neither center nor bounds.
				mapView.setFocusPoint(mapView
								.getLayers()
								.getBaseLayer()
								.getProjection()
								.fromWgs84(26.483230800000037, 42.550218000000044));
				mapView.setZoom(15);
				Log.debug("center to default");
			}
	
		} catch (IOException e) {
			// An IOException is only logged, and the options below are still applied.
			Log.error(e.getLocalizedMessage());
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// Unparsable preference bounds (or a malformed center) leave the position to the steps
			// below, and the file is kept.
			e.printStackTrace();
		}
		
		// These lines always run and override earlier choices: zoom 14 replaces any zoom from
		// metadata, and the tilt is fixed at 90.
		mapView.setMapRotation(0);
		mapView.setTilt(90.0f);
	    mapView.setZoom(14);
	
		// Activate some mapview options to make it smoother - optional
		mapView.getConstraints().setZoomRange(new Range(12, 20));
		// Zoom is also constrained to the range 12 to 20.
		mapView.getOptions().setPreloading(false);
		mapView.getOptions().setSeamlessHorizontalPan(true);
		mapView.getOptions().setTileFading(false);
		mapView.getOptions().setKineticPanning(true);
		mapView.getOptions().setDoubleClickZoomIn(true);
		mapView.getOptions().setDualClickZoomOut(true);
	
		mapView.getConstraints().setRotatable(false);
		mapView.getConstraints().setTiltRange(new Range(90, 90));
	
		// 默认地图显示范围，地图中心位置
		try {
			// The pan constraint runs from the north-west corner to the south-east one; if any
			// bound fails to parse, the constraint is left as it was.
			double west = Double.parseDouble(westStr);
			double north = Double.parseDouble(northStr);
			double east = Double.parseDouble(eastStr);
			double south = Double.parseDouble(southStr);
			MapPos nw = mapView.getLayers().getBaseProjection()
					.fromWgs84(west, north);
			MapPos se = mapView.getLayers().getBaseProjection()
					.fromWgs84(east, south);
			mapView.getConstraints().setMapBounds(
					new Bounds(nw.x, nw.y, se.x, se.y));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// Map background, visible if no map tiles loaded
		mapView.getOptions().setBackgroundPlaneDrawMode(2);
		mapView.getOptions().setBackgroundPlaneBitmap(
				UnscaledBitmapLoader.decodeResource(getResources(),
						R.drawable.background_plane));
		// 默认蒙板颜色
		mapView.getOptions().setClearColor(Color.WHITE);
	
		// 缓存
		mapView.getOptions().setTextureMemoryCacheSize(
				20 * 1024 * 1024);
		// Cache sizes are in bytes: 20 * 1024 * 1024 = 20,971,520 for textures and 8,388,608 for
		// compressed tiles.
		mapView.getOptions().setCompressedMemoryCacheSize(
				8 * 1024 * 1024);
		
	    ZoomControls zoomControls = (ZoomControls) view.findViewById(R.id.zoomcontrols);
        // The zoom button listeners are replaced on each call and act on the mapView parameter.
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoomOut();
            }
        });	
	
		// The license is registered on every map load; its result is only logged.
		if (MapView.registerLicense(MyApplication.mapKey, getActivity()
				.getApplicationContext())) {
			Log.info("==========license ok");
		} else {
			Log.error("==============license not accepted");
		}
	
		try {
			double west = Double.parseDouble(westStr);
			double north = Double.parseDouble(northStr);
			double east = Double.parseDouble(eastStr);
			double south = Double.parseDouble(southStr);
			// Centres on the midpoint of the stored extent. West 120, east 121, north 31 and south
			// 30 give (120.5, 30.5).
			mapView.setFocusPoint(mapView
					.getLayers()
					.getBaseProjection()
					.fromWgs84((west + east) / 2,
							(north + south) / 2), 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns null once onDestroyView has run.
	 */
	public MapView getMapView() {
		return mapView;
	}

	@Override
	public String getFileSelectMessage() {		return "Select a MBTiles (.db, .sqlite or .mbtiles) file";
	}
	/**
	 * Accepts readable directories, and readable files ending in ".db", ".sqlite" or ".mbtiles".
	 * The suffix check is case-sensitive, so "test.MBTiles" is rejected.
	 */
	@Override
	public FileFilter getFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.canRead()
						&& (file.isDirectory()
								|| (file.isFile()
										&& (file.getName().endsWith(".db")
												|| file.getName().endsWith(
														".sqlite") || file
												.getName().endsWith(".mbtiles"))));
			}
		};
	}

	public static String getSDPath(){ 
		File sdDir = null; 
		// Only MEDIA_MOUNTED counts; a read-only mount reports a different state and falls through
		// to the empty result.
		boolean sdCardExist = Environment.getExternalStorageState()   
		                    .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if   (sdCardExist)   
		{                               
		    sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		}   
		// When external storage is not mounted this returns "", so callers build paths starting at
		// "/zalvovel/".
		return sdDir != null ? sdDir.toString() : ""; 

		  } 
	/**
	 * Loads the POIs of the city mapid, leaving out typeid "10012", whose StartDate is before and
	 * EndDate after SQLite's datetime(), which is UTC.
	 */
	private void initData(String mapid) {
		try {
			// replace turns a stored "yyyy/MM/dd" into "yyyy-MM-dd", so the text compares in order
			// with datetime()'s "YYYY-MM-DD HH:MM:SS". On DbException, poiListData keeps its
			// previous value.
			poiListData = db.findAll(Selector.from(PoiDetail.class).where("CityId","=",mapid).and("typeid", "<>", "10012").expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			if(poiListData!=null&&!poiListData.isEmpty()){
				for(int i=0;i<poiListData.size();i++){
				}
			}else{
				System.out.println("poiditail 查询为空  mapid  "+mapid);
			}
		System.out.println("mapfragment ================ mapid  "+mapid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same query as initData(mapid), narrowed to one typeid unless typeid is "0".
	 */
	private void initData(String mapid,String typeid) {
		try {
			// A typeid of "0" selects every type, in the same StartDate/EndDate window.
			if(typeid.equals("0")){
				poiListData = db.findAll(Selector.from(PoiDetail.class).where("CityId","=",mapid).and("typeid", "<>", "10012")
						.expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			}else{
				poiListData = db.findAll(Selector.from(PoiDetail.class).where("CityId","=",mapid).and("typeid", "=", typeid).and("typeid", "<>", "10012")
						.expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			}
			if(poiListData!=null&&!poiListData.isEmpty()){
				for(int i=0;i<poiListData.size();i++){
				}
			}else{
				System.out.println("poiditail 查询为空  mapid  "+mapid+"  typeid  "+typeid);
			}
		System.out.println("mapFragment========================= mapid  "+mapid +"  typeid  "+typeid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the given button unchanged.
	 */
	private Button changeButtonTypeface(Button button){
		return button;
	}

	/**
	 * Selects the list entry for typeid, queries and redraws that type's POIs, then selects and
	 * centres on the marker whose POI has pid markerId. The class must have a created view,
	 * because getActivity, adapter and mapView are used.
	 */
	public void setSelectMarker(int markerId,String poiMapid,int typeid) {

		// If several entries share the typeid, the last one wins; if none match, typeSelectPositon
		// keeps its previous value.
		for( int i =0;i<InterfaceConstant.typeList.size();i++){
			if(typeid==InterfaceConstant.typeList.get(i).getTypeid()){
				 adapter.setSelectItem(i);  
			 	    adapter.notifyDataSetChanged(); 
					typeSelectPositon = i;
			}
		}
		System.out.println("============typeid "+typeid+"   "+typeSelectPositon);
		String rootpath = MapFragment.getSDPath();	
		SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		String mapUrl = userInfo.getString("mapurl", "");
		String mapid = userInfo.getString("mapid", "");
		db = DbUtils.create(getActivity());
		// Without a valid mapid, poiListData is not queried again and the markers below use its
		// previous content.
		if(mapid!=null&&!mapid.equals("")&&!mapid.equals("0")){
			initData(mapid,""+InterfaceConstant.typeList.get(typeSelectPositon).getTypeid());
		}else{
			Toast.makeText(getActivity(), "请选择地图", Toast.LENGTH_SHORT).show();
		}	
		if(mapUrl!=null&&!mapUrl.equals("")){
			int nameIndex = mapUrl.lastIndexOf('/');					
			String filename = mapUrl.substring(nameIndex + 1);
				File mapfile = new File(rootpath + "/zalvovel/" + filename);
				if (mapfile.exists()) {	
					addMarker(mapView,poiListData);
				}else{
				Toast.makeText(getActivity(), "地图未下载，请下载", Toast.LENGTH_SHORT).show();
					
				}
		}
		
		// The search runs only when both a POI list and a marker list exist; each POI whose pid
		// equals markerId is selected and focused.
		if(poiListData!=null&&myMarkerList!=null){
			for(int i =0;i<poiListData.size();i++){
					if(poiListData.get(i).getPid()==markerId){
							// addMarker gives each marker its POI's index in poiListData as id; a POI
							// without usable coordinates has no marker, so the lists differ in length.
							for(Marker marker : myMarkerList){
								if(marker.getId()==i){
									mapView.selectVectorElement(marker);
								}
							}
						// The map is centred on the POI only when both coordinates are non-empty
						// and numeric.
						if(!poiListData.get(i).getLongitude().equals("")&&!poiListData.get(i).getLatidude().equals("")){
							try{
								double longitude =Double.parseDouble(poiListData.get(i).getLongitude()); 
								double latidude =Double.parseDouble(poiListData.get(i).getLatidude()); 
								mapView.setFocusPoint(mapView
										.getLayers()
										.getBaseProjection()
										.fromWgs84(longitude,latidude));
								System.out.println("================ select marker name"+poiListData.get(i).getPointName());
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
						}
					}else{
						System.out.println("================ select marker name"+poiListData.get(i).getPointName()+poiListData.get(i).getPid()+"  markerId  "+markerId);
					}
				}
			}else{
				System.out.println("select marker name  marker is null");
			}
	}
	
	/**
	 * Returns the fragment whose view was created last, or null.
	 */
	public static MapFragment getInstance(){
		return  intance;
	}

	/**
	 * The last fix from the GPS listener, kept even when it lies outside the stored extent; the
	 * locate button reads it.
	 */
	private Location myLocation;
	LocationManager locationManager;
	private LocationListener locationListener;
	private Timer locationTimer ;
	private OrientationManager mOrientationManager;
	private ImageView nanzhenImg;

	/**
	 * Registers the location listener with every enabled provider and starts the orientation
	 * manager. The base layer must already be set, because its projection is captured once here;
	 * both base layers built in this class use EPSG3857.
	 */
	protected void initGps(final MyLocationCircle locationCircle) {
		final Projection proj = mapView.getLayers().getBaseLayer().getProjection();
		locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				System.out.println("==========获取地位"+location.getLongitude());
				IsFirstLocation = false;
				
				// The fix is stored before the bounds check, so the locate button can report that
				// the position is outside the map.
				MapFragment.this.myLocation = location;
				try {
					double west = Double.parseDouble(westStr);
				    double north = Double.parseDouble(northStr);
				    double east = Double.parseDouble(eastStr);
				    double south = Double.parseDouble(southStr); 
				    
					// isBetween takes west and east for the longitude and north and south for the
					// latitude.
					if(KeyUtils.isBetween(west, east, location.getLongitude() )&&KeyUtils.isBetween(north, south, location.getLatitude())){
						Bitmap pointMarker = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.curren_icon);
						StyleSet<PointStyle> pointStyleSet = new StyleSet<PointStyle>();
						int minZoom = 10;
						PointStyle pointStyle = PointStyle.builder()
								.setBitmap(pointMarker)
								.setSize(0.8f)
								.setColor(Color.WHITE)
								.build();
						pointStyleSet.setZoomStyle(minZoom, pointStyle);
						if(geomLayer!=null){
							MapFragment.this.mapView.getLayers().removeLayer(geomLayer);
						}
						geomLayer = new GeometryLayer(proj);
						MapFragment.this.mapView.getLayers().addLayer(geomLayer);
						// The point and its accuracy ring are drawn only when the fix falls inside
						// the stored map extent. A fix outside it is still kept in myLocation.
						locationCircle.setLocation(proj, location);
						geomLayer.add(new Point(proj.fromWgs84(location.getLongitude(), location.getLatitude()), null, pointStyle, null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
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
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only the enabled providers; if none are enabled now, no
		// updates are requested, since onProviderEnabled only logs.
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			// Updates are asked for at most every 1000 ms, with a minimum distance of 0.
			locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
		}
		// The orientation manager is given the sensor and location managers; this fragment
		// receives its callbacks, and onDestroyView stops it.
		SensorManager mSensorManager = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
				 mOrientationManager = new OrientationManager(mSensorManager, locationManager);
				 mOrientationManager.addOnChangedListener(this);
				 mOrientationManager.start();
	
		
	}
	/**
	 * Only heading changes are used; the accuracy and location callbacks do nothing.
	 */
	@Override
	public void onAccuracyChanged(OrientationManager orientationManager) {
		
	}
	@Override
	public void onLocationChanged(OrientationManager orientationManager) {
		
	}
	/**
	 * setRotation needs API 11, hence the lint suppression.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onOrientationChanged(OrientationManager orientationManager) {
		float azimut = orientationManager.getHeading();
		try {
			// Turns the north image against the heading: a heading of 90 sets a rotation of 270
			// degrees, and 0 sets 360, which looks the same as 0.
			nanzhenImg.setRotation(360-azimut);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The layer holding the current-position point. The locate button and the GPS listener each
	 * remove it and add a new one.
	 */
	GeometryLayer geomLayer;
	
}
