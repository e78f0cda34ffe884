/*
 * Shows the list of downloadable city maps, with the source chosen by network state. Offline, it
 * reads the saved Map rows and keeps only those whose map file name exists in the zalvovel folder
 * on the SD path, then shows them through MapListOfflineAdapter. Online, it posts a signed request
 * for the city list; mHandler then replaces the saved Map table, fetches each city picture one at
 * a time through updateMapData, and finally binds MapListAdapter. mapListData and currentFlag are
 * shared by the request callback, the handler and updateMapData, and the handler's messages must
 * run as start, then current repeated, then finish.
 */
package com.alsatra.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.downloadService.DownloadManagerNew;
import com.zalvovel.downloadService.DownloadServiceNew;
import com.zalvovel.offlinemap.R;
import com.zalvovel.service.Downloader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.alsatra.adapter.MapListAdapter;
import com.alsatra.adapter.MapListOfflineAdapter;
import com.alsatra.bean.Map;
import com.alsatra.net.JsonParser;
import com.alsatra.net.NetImpl;
import com.alsatra.net.UIHelper;
import com.alsatra.util.KeyUtils;
import com.alsatra.util.NetworkDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapDownActivity extends Activity{
	
	//Map下载路径
	private static final String URL = "http://map.offlinemap.example/download/map/";  
	/**
	 * The three message codes drive the picture loop in mHandler; the handler tests for code 1
	 * first as a progress update, so these codes must stay different from 1.
	 */
	private static final int startDowlowdImg = 2;//开始下载图片标识
	private static final int CurrentImgDownload = 3;//下载当前图片标识
	private static final int finishAllImgDownLoad = 4;//下载完毕图片标识
	DbUtils db;
	/**
	 * Static, so the list lives as long as the class rather than one activity instance; the
	 * request callback writes it, and the handler and updateMapData read it.
	 */
	private static List<Map> mapListData;//地图列表数据
	private ListView mapListview;//列表控件
	private MapListAdapter mapListAdapter;
	private TextView noDataTv;
	
	private static final String SD_PATH =  MapFragment.getSDPath() + "/zalvovel/";

	private NetImpl netImpl;
	private String requestUrl="mapiface/ListCityToJSON.aspx";
	
	private Context mAppContext;
	private DownloadManagerNew downloadManager;
	 /**
	  * Both maps are keyed by download URL: the handler's progress branch looks up the bar and
	  * downloader by the URL in msg.obj and removes both once the bar is full.
	  */
	 private java.util.Map<String, Downloader> downloaders = new HashMap<String, Downloader>();     //存放各个下载器  
	 private java.util.Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();  //存放与下载器对应的进度条，作用：可以及时根据事件设置进度条  
	 private HttpUtils httpUtils;
	/**
	 * Index of the next city picture to fetch; the start message resets it to 0 and each
	 * current-message advances it by one.
	 */
	private int currentFlag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_mine);
		db = DbUtils.create(this);
		mAppContext=getApplicationContext();
		downloadManager = DownloadServiceNew.getDownloadManager(mAppContext);
		httpUtils=new HttpUtils();
		// A 3000 ms timeout and up to three retries per request; the 10 ms cache expiry keeps
		// responses from being reused from the cache.
		httpUtils.configTimeout(3000);
		httpUtils.configRequestRetryCount(3);
		httpUtils.configCurrentHttpCacheExpiry(10);
		initView();
		
		// Without a network the list comes only from the local database, which the online branch
		// overwrites after each successful fetch.
		if(!NetworkDetector.detect(this)){
			try {
				mapListData= db.findAll(Map.class);
				if(mapListData==null||mapListData.isEmpty()){
					System.out.println("poiditail 查询为空");
				 }else{
					 for(int i=0;i<mapListData.size();i++){
						 System.out.println(mapListData.get(i).getCityname());
					 }
				 }
			} catch (DbException e) {
				e.printStackTrace();
			}
		
					
			
			
			// An empty or failed query sets no adapter, so the list shows noDataTv through its
			// empty view.
			if(mapListData!=null&&!mapListData.isEmpty()){
				List<Map> tmpMapListData=new ArrayList<Map>();
				String rootPath=MapFragment.getSDPath();
				File mapFileRoot=new File(rootPath+"/zalvovel/");
				// An entry is kept only when a file named after the last segment of its mapurl
				// exists directly in the folder; for example, mapurl a/b/c.dat needs a file c.dat.
				// File names in one folder are unique, so each entry is added at most once.
				for(int kk=0;kk<mapListData.size();kk++){
				if(mapFileRoot.exists()){
					File[] mapFileArray=mapFileRoot.listFiles();
					if(mapFileArray!=null&&mapFileArray.length!=0){
						int nameIndex = mapListData.get(kk).getMapurl().lastIndexOf('/');
						String filename=mapListData.get(kk).getMapurl().substring(nameIndex+1);
						for(int i=0;i<mapFileArray.length;i++){
							if(mapFileArray[i].getName().equals(filename)){
								tmpMapListData.add(mapListData.get(kk));
							}
						}
					}
				}else{
					// A missing folder is created here, and while it is missing no entry can
					// match.
					mapFileRoot.mkdirs();
				}
				}
				if(tmpMapListData!=null){
					List<java.util.Map <String, String>> mapUrlData=new ArrayList<java.util.Map <String, String>>();
					for(int i=0;i<tmpMapListData.size();i++){
						java.util.Map<String,String> map =new HashMap<String, String>();
						// Unlike the match above, this substring starts at the slash and keeps it,
						// so a/b/c.dat gives the name /c.dat.
						int picNameIndex = tmpMapListData.get(i).getMapurl().lastIndexOf("/");
						String picName = tmpMapListData.get(i).getMapurl().substring(picNameIndex);
						map.put("name",picName+"");
						mapUrlData.add(map);
					}
					MapListOfflineAdapter mapListofflineAdapter=new MapListOfflineAdapter(this,tmpMapListData, mapUrlData);
					mapListview.setAdapter(mapListofflineAdapter);
				}
			}
			
		}else{
			//get the data list from Network
			netImpl = NetImpl.getInstance();
			// The request is signed from the current time: sendDate is derived from it, key is
			// derived from sendDate, and both go into the query string.
			String sendDate=KeyUtils.getSendDate(System.currentTimeMillis());
			String key=KeyUtils.getSignKey(sendDate);
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("sendDate", sendDate);
			params.addQueryStringParameter("key", key);
			System.out.println("========sendDate"+sendDate+" key "+key);
			netImpl.requestPostParam("http://map.offlinemap.example/"+requestUrl, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// This dialog is closed on failure, by the finish message once all pictures
					// are handled, or in onDestroy.
					UIHelper.showDialog(MapDownActivity.this);
					super.onStart();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// Only parsing happens in the callback; the table write and the picture loop
					// are handed to mHandler by message.
					mapListData = JsonParser.parserMap(response.result);
					System.out.println("========"+response.result);
					 mHandler.sendEmptyMessage(startDowlowdImg);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println(" map list error"+arg0+"  string"+arg1);
					UIHelper.dismissDialog();
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Downloads are cancelled first. The download info is then backed up only when the online
		// adapter exists, which is only after the finish message has bound it.
		if (mapListAdapter != null) {
			mapListAdapter.cancelDownload();
		}
		
		try {
			if (mapListAdapter != null && downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		UIHelper.dismissDialog();
		super.onDestroy();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		noDataTv = (TextView) findViewById(R.id.noDataTv);
		mapListview = (ListView) findViewById(R.id.mapListview);
		mapListview.setEmptyView(noDataTv);
		findViewById(R.id.imgview1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
	
	
	//handler更新
	private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	// Progress branch: arg1 is the amount just received for the URL in obj. When the bar
        	// reaches its max, the row loses its bar, the downloader is deleted, reset and dropped
        	// from the map, and the start and pause buttons are hidden.
        	if(msg.what == 1){
        		String url = (String)msg.obj;         //获取下载地址标识  
                int length = msg.arg1;  
                ProgressBar bar = ProgressBars.get(url);
                if(bar != null){
                	bar.incrementProgressBy(length);
                    if(bar.getProgress() == bar.getMax()){  //下载完成将进度条从界面容器里拿掉  

                        LinearLayout layout = (LinearLayout)bar.getParent();   //拿到进度条父容器  
                        TextView resouceName=(TextView)layout.findViewById(R.id.tv_resouce_name);
                        Toast.makeText(MapDownActivity.this, "["+resouceName.getText()+"]"+"下载完成！", Toast.LENGTH_SHORT).show();  
                        layout.removeView(bar);  

                        ProgressBars.remove(url);            //将下载地址从进度条集合中删除 
                        downloaders.get(url).delete(url);
                        downloaders.get(url).reset();
                        downloaders.remove(url);             //根据下载地址从下载器集合里删除下载器，完成使命  
                        
                        Button btn_start=(Button)layout.findViewById(R.id.btn_start);
                        Button btn_pause=(Button)layout.findViewById(R.id.btn_pause);
                        btn_pause.setVisibility(View.GONE);
                        btn_start.setVisibility(View.GONE);

                    }  
                }
        	}else if (msg.what==startDowlowdImg) {
            	if(mapListData!=null){
            		for(int i=0;i<mapListData.size();i++){
            			System.out.println(mapListData.get(i).getCityname());
            		}
            		try {
            			// Dropping the table before saveAll replaces the stored list instead of
            			// adding to it, so the offline branch later sees only the latest cities.
            			db.dropTable(Map.class);
						db.saveAll(mapListData);
					} catch (DbException e) {
						e.printStackTrace();
					}
            	}
            	currentFlag=0;
			   	 mHandler.sendEmptyMessage(CurrentImgDownload);
			   	System.out.println("===============  startDowlowdImg");
			}
            else if (msg.what==CurrentImgDownload) {
            	// Each current-message either fetches picture currentFlag or, once all are done,
            	// posts finish. With two cities, flag 0 fetches picture 0 and becomes 1, that
            	// fetch's callback fetches picture 1 and flag becomes 2, and the next message sees
            	// 2 == size and posts finish.
            	if(currentFlag==mapListData.size()){
            		mHandler.sendEmptyMessage(finishAllImgDownLoad);
            	}else{
            		updateMapData(mapListData,currentFlag);
            		System.out.println("===============  CurrentImgDownload"+currentFlag);
            	}
            	// The increment runs before the next current-message is handled, because
            	// updateMapData only enqueues that message, even when the picture already exists.
            	currentFlag++;
			}else if (msg.what==finishAllImgDownLoad) {
			
        	// Builds the same slash-prefixed name entries as the offline branch, one for each
        	// city, for MapListAdapter.
        	List<java.util.Map< String,String>> mapUrlData=new ArrayList<java.util.Map<String, String>>();
        	for(int i=0;i<mapListData.size();i++){
        		java.util.Map<String,String> map =new HashMap<String, String>();
        		int picNameIndex = mapListData.get(i).getMapurl().lastIndexOf("/");
        		String picName = mapListData.get(i).getMapurl().substring(picNameIndex);
        		map.put("name",picName+"");
        		mapUrlData.add(map);
        	}
        	mapListAdapter = new MapListAdapter(MapDownActivity.this, downloadManager,mapListData,mapUrlData);
			mapListview.setAdapter(mapListAdapter);
			UIHelper.dismissDialog();
			System.out.println("===============  finishAllImgDownLoad");
			}
        };  
    };  
	
	/**
	 * Fetches the picture for one index into the image folder and skips the download when the file
	 * already exists. Success, failure and an existing file each post CurrentImgDownload, so the
	 * loop moves on whatever the outcome.
	 */
	private void updateMapData(List<Map> mapList, final int currentNum) {
		System.out.println("========map start update");
		int picNameIndex = mapList.get(currentNum).getCitypic().lastIndexOf("/");
		String picName = mapList.get(currentNum).getCitypic().substring(picNameIndex);
		File file=new File(getImageFilePath()+"/"+picName);

		
		if(!file.exists()){
			// The true flag asks xUtils to resume a partial file rather than start over.
			httpUtils.download(mapList.get(currentNum).getCitypic(), file.getAbsolutePath(), true, new RequestCallBack<File>() {
				
				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					  mHandler.sendEmptyMessage(CurrentImgDownload);
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					mHandler.sendEmptyMessage(CurrentImgDownload);
				}
			});
		}else{
			mHandler.sendEmptyMessage(CurrentImgDownload);
		}
	}
	
	/**
	 * 设置图片保存路径
	 */
	private String getImageFilePath() {
		// The folder is created on demand. Callers append a name that starts with '/', and File
		// accepts the doubled slash.
		File picPath = new File(MapFragment.getSDPath() + "/zalvovel/img/");
		if (!picPath.exists()) {
			picPath.mkdirs();
		}
		return picPath.getAbsolutePath();
	}
	
}
