/*
 * Searches the stored points of interest of the selected map by name when Enter is pressed in the
 * keyword field, and opens the detail screen for a tapped result. The key listener reads the map
 * id from preferences and runs a filtered LIKE query. It then either swaps in a new adapter or
 * shows a toast. initData and initData2 fill the same poiListData and list, one from the database
 * by category and one from a remote JSON feed.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.alsatra.adapter.PoiListviewAdapter;
import com.alsatra.bean.PoiDetail;
import com.alsatra.net.JsonParser;
import com.alsatra.net.NetImpl;

import java.util.List;

public class SearchActivity extends Activity {

	DbUtils db;
	NetImpl netImpl;
	private EditText keywordsEt;
	private ImageView shopDeleteImg;
	private ListView poiListView;
	/**
	 * Boxed from getIntExtra, so it is 0 when the extra is missing; only initData reads it.
	 */
	private Integer typeid;
	private List<PoiDetail> poiListData;
	private PoiListviewAdapter poiListviewAdapter;
	/**
	 * Most recently created instance, set in onCreate and returned by getInstance.
	 */
	static SearchActivity instance;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_layout);
		MyApplication.getInstance().addActivity(this); 
		db = DbUtils.create(this);
		netImpl = NetImpl.getInstance();
		instance = this;
		typeid = getIntent().getIntExtra("typeid", 0);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.imgview1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchActivity.this.finish();
					}
				});

		keywordsEt = (EditText) findViewById(R.id.keywordsEt);

		shopDeleteImg = (ImageView) findViewById(R.id.shopDeleteImg);
		shopDeleteImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only clears the text; the list keeps its results until the next search.
				keywordsEt.setText("");
			}
		});
		keywordsEt.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			        // Closes the soft keyboard through the focused view's window, which is the
			        // keyword field while it receives the key.
			        imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),   InputMethodManager.HIDE_NOT_ALWAYS);
					try {
						SharedPreferences prf = getSharedPreferences("user_config",
								Context.MODE_PRIVATE);
						prf.getString("mapurl", "");
						String mapid = prf.getString("mapid", "");
						// Matches names that contain the keyword anywhere: "park" becomes
						// "%park%", which SQLite's LIKE matches in "Central Park" regardless of
						// ASCII case. Rows are further limited to the selected CityId, to typeid
						// other than 10012, and to a StartDate to EndDate window that contains the
						// current datetime().
						poiListData = db
								.findAll(Selector
										.from(PoiDetail.class)
										.where("PointName", "like",
												"%" + keywordsEt.getText().toString() + "%").and("CityId", "=", mapid)
												.and("typeid", "<>", "10012").expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
					} catch (DbException e) {
						e.printStackTrace();
						// Without this reset the field would keep the earlier list, and the else
						// branch would rebuild the adapter from stale data instead of showing the
						// toast.
						poiListData = null;
					}
					// On no match or a failed query the toast shows, but the previous adapter and its
					// results stay on screen.
					if (poiListData == null || poiListData.isEmpty()) {
						System.out.println("poiditail 查询为空");
						Toast.makeText(SearchActivity.this,
								"没有符合关键字的结果", Toast.LENGTH_SHORT).show();
					} else {
						for (int i = 0; i < poiListData.size(); i++) {
							System.out.println(poiListData.get(i)
									.getPointName());

						}
						if(poiListData != null)
						{
							poiListviewAdapter = new PoiListviewAdapter(
									SearchActivity.this, poiListData);
							poiListView.setAdapter(poiListviewAdapter);
						}
						
					}

				}
				// Returning false leaves the event unconsumed, so the EditText still handles Enter
				// itself.
				return false;
			}
		});

		poiListView = (ListView) findViewById(R.id.poiListView);
		poiListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this, MapDetailActivity.class);
				// The "from" extra tells MapDetailActivity that the POI came from search.
				// The row's own POI: after a search without match poiListData is empty while the
				// list still shows the earlier results.
				intent.putExtra("poi", (PoiDetail) parent.getItemAtPosition(position));
				intent.putExtra("from", "isSearch");
				startActivity(intent);
			}
		});

	}
	private void initData2() {

		// Fetches all points from a remote service; onFailure does nothing, so a failed request
		// leaves the list as it was.
		netImpl.requestUrl(
				"http://rp.mapvendor.example/MAP/mapQueryAction.aspx?method=getAllPoi",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A null or empty parse keeps the current adapter; only a non-empty list
						// replaces it.
						poiListData = JsonParser.parserPoiDetail(responseInfo.result);
						if (poiListData == null || poiListData.isEmpty()) {
							System.out.println("poiditail 查询为空");
						} else {
							for (int i = 0; i < poiListData.size(); i++) {
								System.out.println(poiListData.get(i)
										.getPointName());

							}
							if(poiListData != null)
							{
								poiListviewAdapter = new PoiListviewAdapter(
										SearchActivity.this, poiListData);
								poiListView.setAdapter(poiListviewAdapter);
							}
						}
					}
				});

	}
	private void initData() {
		try {
			// Unlike the keyword search, this loads every row of the category, with no CityId,
			// typeid or date filter.
			poiListData = db
					.findAll(Selector.from(PoiDetail.class).where("typeid", "=", typeid));
			if (poiListData == null || poiListData.isEmpty()) {
				System.out.println("poiditail 查询为空");
			} else {
				for (int i = 0; i < poiListData.size(); i++) {
					System.out.println(poiListData.get(i)
							.getPointName());

				}				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The adapter is rebuilt whenever the list is non-null, an empty list included; a thrown
		// query leaves the earlier value in place.
		if(poiListData != null)
		{
			poiListviewAdapter = new PoiListviewAdapter(
					SearchActivity.this, poiListData);
			poiListView.setAdapter(poiListviewAdapter);
		}
		
	}
	public static SearchActivity getInstance() {
		return instance;
	}

}
