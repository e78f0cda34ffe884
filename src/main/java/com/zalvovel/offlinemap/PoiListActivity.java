/*
 * Lists the stored points of interest for one category in the selected map and opens a detail
 * screen when a row is tapped. onCreate reads the category id and title from the launching Intent.
 * initView must run before initData, because initData sets its adapter on the list that initView
 * finds. The nested listener fades an image in only the first time its URI is shown, and onDestroy
 * resets that record.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alsatra.adapter.PoiListviewAdapter;
import com.alsatra.bean.PoiDetail;
import com.alsatra.net.NetImpl;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PoiListActivity extends Activity {
	NetImpl netImpl;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate and returned by
	 * getIntance.
	 */
	private static PoiListActivity intance;
	DbUtils db;
	private ListView poiListView;
	private PoiListviewAdapter poiListviewAdapter;
	private int typeid;
	private String typeName;
	private TextView noDataTv;
	private List<PoiDetail> poiListData;
	private int clickPositon;
	private String currentLayer = "";
	private TextView typeNameTv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poi_list_layout2);
		MyApplication.getInstance().addActivity(this); 
		db = DbUtils.create(this);
		netImpl = NetImpl.getInstance();
		intance = this;
		// A missing extra yields 0, which makes initData query every category instead of one.
		typeid = getIntent().getIntExtra("typeid", 0);
		typeName = getIntent().getStringExtra("typeName");
		System.out.println("============  typeid" + typeid + "   typeName  " + typeName);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		// The URI record is static and outlives this screen; clearing it makes images fade in
		// again the next time the list opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onDestroy();
	}

	private void initView() {
		typeNameTv = (TextView) findViewById(R.id.typeNameTv);
        if(typeName != null && !typeName.equals(""))
        {
        	typeNameTv.setText(typeName);
        }
		noDataTv = (TextView) findViewById(R.id.noDataTv);
		findViewById(R.id.imgview1).setOnClickListener(new OnClickListener() { // 返回

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		poiListView = (ListView) findViewById(R.id.poiListView);
		// The label shows both when the query returns no rows and when no adapter was set because
		// the query threw.
		poiListView.setEmptyView(noDataTv);
		// Both flags are false, so image loading goes on while the list scrolls or flings.
		poiListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false));
		poiListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PoiListActivity.this, MapDetailActivity.class);
				// The position maps straight into poiListData because the same list backs the
				// adapter.
				intent.putExtra("poi", poiListData.get(position));
				startActivity(intent);
			}
		});

	}

	private void initData() {
		
		getSDPath();

		SharedPreferences prf = getSharedPreferences("user_config", Context.MODE_PRIVATE);
		prf.getString("mapurl", "");
		// The selected map's id, read from the private "user_config" preferences, limits the query
		// to one CityId.
		String mapid = prf.getString("mapid", "");
		try {
			System.out.println("typeid"+typeid+"  CityId  " + mapid );
			// Both branches drop typeid 10012 and keep rows whose StartDate to EndDate window
			// contains the current datetime(); slashes are turned into dashes so the text compares
			// in order with SQLite's date format, which holds only for zero-padded year, month and
			// day values.
			if(typeid == 0)
			{
				poiListData = db.findAll(Selector
						.from(PoiDetail.class).expr("CityId = " + mapid + " and  typeid <> 10012 and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			}else
			{
				poiListData = db.findAll(Selector
					.from(PoiDetail.class).where("typeid", "=", typeid).and("CityId", "=", mapid)
					.and("typeid", "<>", "10012").expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
			}
		} catch (DbException e) {
			// On failure poiListData keeps its earlier value, which is null on a fresh screen, so
			// no adapter is set.
			e.printStackTrace();
		}
		if(poiListData != null)
		{
			poiListviewAdapter = new PoiListviewAdapter(this, poiListData);
			poiListView.setAdapter(poiListviewAdapter);
		}
		
		
	}
	
	public static String getSDPath(){
		File sdDir = null;
		// Returns the external storage root path when storage is mounted, otherwise null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist)                               
		{                              
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
		}   
		return sdDir == null ? null : sdDir.toString();
	}
	
	private Button changeButtonTypeface(Button btn){
		return btn;
		
	}

	public static PoiListActivity getIntance() {
		return intance;
	}

	/**
	 * Animates an image only on its first successful load per URI, so recycled rows do not fade in
	 * again while scrolling.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance and synchronized for access from any thread.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade; the URI is recorded afterwards, so later loads of it show
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
