/*
 * Lists the current offers of points of interest for the city stored in preferences, and opens a
 * tapped item's QR picture enlarged. Each onResume starts a background thread that reads mapid
 * from the user_config preferences and queries the local PoiDetail rows whose date range covers
 * now. The result goes into poiListData, and a message to myHandler binds it to the list on the
 * main thread. A static instance, set when the view is created, lets other code call
 * RefreshOfferData to reload the list.
 */
package com.alsatra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.offlinemap.BigImgActivity;
import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alsatra.adapter.OfferListviewAdapter;
import com.alsatra.bean.PoiDetail;
import com.alsatra.net.JsonParser;
import com.alsatra.net.NetImpl;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * POI周边优惠列表
 */
public class OfferFragment extends Fragment{

	/**
	 * initData writes this on a background thread, and myHandler reads it on the main thread after
	 * the message arrives.
	 */
	private List<PoiDetail> poiListData;
	private ListView poiListView;
	private OfferListviewAdapter poiListviewAdapter;
	private TextView noDataTv;
	/**
	 * Message code that tells myHandler to rebind the list.
	 */
	private static final int RefreshDatabaseFlag = 1;
	private Integer typeid;

	NetImpl netImpl;
	DbUtils db;

	/**
	 * Set in onViewCreated and cleared when that fragment is destroyed.
	 */
	private static OfferFragment instance;// 静态实例化当前类 供外部调用
	
	DisplayImageOptions options;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.activity_offer_poi_list_layout, null);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set here, so getInstance returns null until a view has been created.
		instance=this;
		 db = DbUtils.create(getActivity());
		 netImpl = NetImpl.getInstance();
		 initView(view);
		 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		
		// The database query runs off the main thread; only the adapter binding goes back to it
		// through myHandler.
		new Thread(){
			public void run() {
				initData();
			}
		}.start();
		
		 super.onResume();
	}
	
	@Override
	public void onDestroy() {
		 // Clearing the shared URI list makes images fade in again the next time any list shows
		 // them.
		 AnimateFirstDisplayListener.displayedImages.clear();
		// Only the fragment that set instance clears it, so destroying an older fragment does not
		// wipe a newer one's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	


	/**
	 * 初始化
	 */
	private void initView(View view) {
		noDataTv = (TextView) view.findViewById(R.id.noDataTv);
		poiListView = (ListView) view.findViewById(R.id.poiListView);
		poiListView.setEmptyView(noDataTv);
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
		poiListView.setOnScrollListener(listener);
		
		 poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				 PoiDetail poi = (PoiDetail) arg0.getItemAtPosition(position);
				 // The QR picture path points into the same img folder that the map screen
				 // downloads city pictures into; the folder is created if it is missing.
				 File imgfilePath =new File(MapFragment.getSDPath()+"/zalvovel/img/");
				 if (!imgfilePath.exists()) {
					 imgfilePath.mkdirs();
					 }
				 
				  // A null or empty qrcode shows a toast instead of opening the viewer.
				  if((poi.getQrcode()!=null)&&(!poi.getQrcode().equals(""))){
					 	  int qrPicIndex = poi.getQrcode().lastIndexOf("/");
					 	  // Keeps the leading '/', so the path below holds a double slash, which
					 	  // File tolerates; a name with no slash is used whole.
					 	  String qrPicName = poi.getQrcode().substring(Math.max(qrPicIndex, 0));
					 	   System.out.println("========== qrImgview "+imgfilePath.getAbsolutePath()+"/"+qrPicName);
						   Intent intent=new Intent(getActivity(), BigImgActivity.class);
						   intent.putExtra("imgpath", imgfilePath.getAbsolutePath()+"/"+qrPicName);
						   startActivity(intent);
				   }else{
					   Toast.makeText(getActivity(), "相关图不存在", Toast.LENGTH_SHORT).show();
				   }
			}
		});
	}
	
	/**
	 * Network variant of the load: it fetches all POIs and binds them directly in the callback,
	 * and a failure leaves the list unchanged.
	 */
	private void initData2() {
			netImpl.requestUrl("http://rp.offlinemap.example/MAP/mapQueryAction.aspx?method=getAllPoi",
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							poiListData= JsonParser.parserPoiDetail(arg0.result);
							
							if(poiListData!=null&&!poiListData.isEmpty()){
								for(int i=0;i<poiListData.size();i++){
									System.out.println(poiListData.get(i).getPointName());
								}
								
								
								
								 if(poiListData!=null){
									 poiListviewAdapter = new OfferListviewAdapter(getActivity(),poiListData);
									 poiListView.setAdapter(poiListviewAdapter);
								 }
								
							 }else{
								 System.out.println("poiditail 查询为空");
							 }
						}
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {	
					}
				});
	}
	
	private void initData() {
		 Activity activity = getActivity();
		 // Returns early when the fragment is detached, since the preferences need an activity.
		 if (activity == null) {
			 return;
		 }
		 SharedPreferences userInfo = activity.getSharedPreferences("user_config", activity.MODE_PRIVATE);
	     String mapurl = userInfo.getString("mapurl", "");
	     String mapid = userInfo.getString("mapid", "");
	     try {
	    	   System.out.println("typeid"+typeid);
			     // Keeps rows with the fixed typeid, the stored mapid as CityId, a StartDate
			     // before SQLite's datetime() and an EndDate after it. Replacing '/' with '-' lets
			     // slash-separated dates compare as text against the dash-separated form that
			     // datetime() returns.
			     poiListData= db.findAll(Selector.from(PoiDetail.class).where("typeid","=","10012").and("CityId","=",mapid)
						.expr(" and replace(StartDate,'/','-') < datetime() AND replace(EndDate,'/','-') > datetime()"));
				 if(poiListData==null||poiListData.isEmpty()){
					 System.out.println("poiditail 查询为空");
				 }else{
					 for(int i=0;i<poiListData.size();i++){
						 System.out.println(poiListData.get(i).getPointName());
					 }
				 }
			} catch (DbException e) {
				e.printStackTrace();
			}
	     // The message is sent even when the query failed. A failed query leaves poiListData null
	     // and the old adapter stays, while an empty result rebinds an empty list so noDataTv
	     // shows.
	     myHandler.sendEmptyMessage(RefreshDatabaseFlag);
	}


	/**
	 * Returns null before the first view is created and after that fragment is destroyed, so
	 * callers must check the result.
	 */
	public static OfferFragment getInstance() {
		return instance;
	}
	
	/**
	 * The handler is created on the main thread with the fragment, so its messages run there and
	 * may touch the ListView.
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RefreshDatabaseFlag:
				 if(poiListData!=null){
					 poiListviewAdapter = new OfferListviewAdapter(getActivity(),poiListData);
					 poiListView.setAdapter(poiListviewAdapter);
				 }
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Fades an image in over 500 ms only the first time its URI loads. The static synchronized
	 * list remembers shown URIs across rows and is emptied in onDestroy.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Runs initData on the caller's thread, so the database query happens there; the rebinding
	 * still goes through myHandler.
	 */
	public void RefreshOfferData(){
		 initData();
	}
	
	
}
