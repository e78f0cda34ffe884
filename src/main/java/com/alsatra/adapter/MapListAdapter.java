/*
 * Backs a list of offline map downloads. The constructor reconciles the download manager's records
 * with the server map list passed in, then checks each record against the file on storage and
 * marks it complete or reset. getCount and getView read rows straight from the download manager,
 * and each row's DownloadItemViewHolder renders its record's state and handles stop or resume,
 * remove and map selection. A DownloadRequestCallBack attached to a record's handler reaches its
 * row through a weak reference to the holder, so download events repaint that row. Choosing a map
 * writes its id, URL, name and bounds to the "user_config" preferences, sets shared static flags,
 * finishes the hosting activity and switches the main screen to fragment 0.
 */
package com.alsatra.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.downloadService.DownloadInfoNew;
import com.zalvovel.downloadService.DownloadManagerNew;
import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.MyApplication;
import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsatra.bean.Map;
import com.alsatra.fragment.CopyOfCommendFragment;
import com.alsatra.fragment.MapDownActivity;
import com.alsatra.fragment.MapFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 离线地图下载适配器
 */
public class MapListAdapter extends BaseAdapter {
	
	
	/**
	 * Static, so it is shared by every adapter instance: the index of the selected map in
	 * listData, -1 until the constructor finds the saved mapid or a select handler sets it.
	 */
	public static int selectPositon=-1;
	/**
	 * Static id of the last map chosen through a select handler.
	 */
	public static int mapid=1;
	LayoutInflater inflater;
	private Context mContext;
	/**
	 * Listener held for setOnclick, setClick and getClick.
	 */
	private View.OnClickListener click;
	private DbUtils db;
	/**
	 * Listing of the zalvovel directory, refreshed each time loadView builds a row.
	 */
	private File[] mapFileArray;
	/**
	 * Filled with one zero per download record once reconciliation is done.
	 */
	private List<Integer> optInfoList;
	int getViewNumber=0;
	private List<Map> listData;
	/**
	 * Handlers started by loadView's download click; cancelDownload cancels each of them.
	 */
	private List<HttpHandler<File>> httpList;
	/**
	 * Static per-row download percentage (0 to 100), indexed by listData position, so it is
	 * replaced each time an adapter is constructed.
	 */
	private static List<Integer> progressData;
	private BitmapUtils bitmapUtils;
	/**
	 * Absolute path of the zalvovel directory on the SD path, where map files and pictures are
	 * looked up.
	 */
	private String imgPath;
	/**
	 * Row index last built by loadView.
	 */
	private int currentPosition = 0;
	private DownloadManagerNew downloadManager;
	private List<java.util.Map<String, String>> data;

	/**
	 * Every Map in data needs a non-null mapurl, because its file name is cut after the last '/'.
	 * The rows shown come from downloadManager, not from data, so this constructor's job is to
	 * bring the manager's record list in line with data.
	 */
	public MapListAdapter(Context context,DownloadManagerNew downloadManager, List<Map> data,List<java.util.Map<String, String>> dataUrl) {
		inflater = LayoutInflater.from(context);
		listData=data;
		this.data=dataUrl;
		// One zero per server row, so loadView can index progressData by position before any
		// download starts.
		progressData = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			progressData.add(0);
		}
		httpList = new ArrayList<HttpHandler<File>>();
		mContext = context;
		db = DbUtils.create(mContext);
		bitmapUtils = new BitmapUtils(mContext);
		// Rows whose picture cannot be loaded fall back to this drawable, and picture reads time
		// out after 5000 ms.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.alsatra);
		bitmapUtils.configDefaultReadTimeout(5000);
		// The directory must exist before save paths for new records are built from imgPath below.
		File imgfilePath = new File(MapFragment.getSDPath()+"/zalvovel/");
		if(!imgfilePath.exists()){
			imgfilePath.mkdirs();
		}
		imgPath = imgfilePath.getAbsolutePath();
		SharedPreferences userInfo = context.getSharedPreferences("user_config",
			    Context.MODE_PRIVATE);
		// With no saved value the default "" matches no row, so selectPositon keeps whatever value
		// it already held.
		String mapid=userInfo.getString("mapid", "");
		
		// If several rows share the saved mapid, the last one wins.
		for(int i=0;i<data.size();i++){
			// The saved text must equal the row's mapid.
			if(mapid.equals(data.get(i).getMapid()+"")){
				selectPositon=i;
			}
		}
		
		//同步downloadinfoList和服务器上的地图列表，进而选择展示的地图列表
		this.downloadManager=downloadManager;
		// serverMapids follows listData order; recordedMapids is a snapshot of the record ids
		// taken before any removal below.
		List<Integer> serverMapids = new ArrayList<Integer>();
		List<Integer> recordedMapids = new ArrayList<Integer>();
		Set<Integer> missingIndexSet = new HashSet<Integer>();
		for(int i = 0;i<listData.size();i++){
			serverMapids.add(listData.get(i).getMapid());
		}
		for(int i = 0;i<this.downloadManager.getDownloadInfoListCount();i++){
			recordedMapids.add(this.downloadManager.getDownloadInfo(i).getMapid());
		}
		// With no records yet, every server map gets one. The file name is the text after the last
		// '/' of mapurl, e.g. ".../maps/city.zip" gives "city.zip", saved at imgPath +
		// "/city.zip". stopAllDownload is called right after each addition.
		if(this.downloadManager.getDownloadInfoListCount()==0){
			for(int i = 0;i<serverMapids.size();i++){
				int lastIndex = listData.get(i).getMapurl().lastIndexOf('/');
				String fileName = listData.get(i).getMapurl().substring(lastIndex+1);
				String savedFilePath = imgPath + "/" + fileName;
				try {
					downloadManager.addNewDownload(listData.get(i).getMapurl(), listData.get(i).getCityname(), savedFilePath, listData.get(i).getMapid(),listData.get(i).getCitypic(), true, false, null);
					downloadManager.stopAllDownload();
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}else{
			// The bound is read again on every pass because each removal shrinks the record list.
			for(int i = 0;i<this.downloadManager.getDownloadInfoListCount();i++){
				if(!serverMapids.contains(this.downloadManager.getDownloadInfo(i).getMapid())){
					try {
						// A record whose map the server no longer lists is removed; i steps back
						// so the record moved into its place is checked too.
						this.downloadManager.removeDownload(i--);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			// Collect the listData indexes of server maps with no record.
			for(int j = 0;j<serverMapids.size();j++){
				// Checking the pre-removal snapshot gives the same answer as the live list, since
				// every removed id was one the server does not list.
				if(!recordedMapids.contains(serverMapids.get(j))){
					missingIndexSet.add(j);
				}
			}
		}
		// In the no-record branch the set stays empty, so this loop only adds records in the other
		// branch; records are added in the HashSet's iteration order, not in listData order.
		List<Integer> missingIndexes = new ArrayList<Integer>(missingIndexSet);
		for(int i=0;i<missingIndexes.size();i++){
			int lastIndex = listData.get(missingIndexes.get(i)).getMapurl().lastIndexOf('/');
			String fileName = listData.get(missingIndexes.get(i)).getMapurl().substring(lastIndex+1);
			String savedFilePath = imgPath + "/" + fileName;
			try {
				downloadManager.addNewDownload(listData.get(missingIndexes.get(i)).getMapurl(), listData.get(missingIndexes.get(i)).getCityname(), savedFilePath, listData.get(missingIndexes.get(i)).getMapid(),listData.get(missingIndexes.get(i)).getCitypic(), true, false, null);
				downloadManager.stopAllDownload();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		// Sized after all additions and removals, so it matches the final record count.
		optInfoList = new ArrayList<Integer>();
		for(int i = 0;i<this.downloadManager.getDownloadInfoListCount();i++){
			optInfoList.add(0);
		}
		try {
			
			// Validation pass: each record is compared with its file on disk, using the server
			// size as the reference.
			if(downloadManager.getDownloadInfoListCount()!=0){
				for(int i = 0;i<downloadManager.getDownloadInfoListCount();i++){
					// Falls back to 0 if no server row with a size has this mapid. With 0, any
					// existing non-empty file passes the size test below.
					Long tempMapFileSize = 0L;
					for(int j = 0;j<listData.size();j++){
						if(listData.get(j).getMapid()==downloadManager.getDownloadInfo(i).getMapid()&&listData.get(j).getFileSize()!=null&&!listData.get(j).getFileSize().equals("")){
							tempMapFileSize = Long.parseLong(listData.get(j).getFileSize());
						}
					}
					System.out.println("*********************"+downloadManager.getDownloadInfo(i).getFileName());
					File mapFile = new File(downloadManager.getDownloadInfo(i).getFileSavePath());
					// A length of 0 means the record never learned its size. If the file exists
					// and is larger than 95% of the server size, the record is marked SUCCESS with
					// progress and length set to that size. For example, a server size of
					// 200000000 gives a threshold of 190000000, so a 195000000-byte file passes.
					// The arithmetic is done in long.
					if(downloadManager.getDownloadInfo(i).getFileLength()==0){
						if(mapFile.exists()){
							if(mapFile.exists()){
								if(mapFile.length()>tempMapFileSize*95/100){
									downloadManager.getDownloadInfo(i).setState(HttpHandler.State.SUCCESS);
									downloadManager.getDownloadInfo(i).setProgress(tempMapFileSize);
									downloadManager.getDownloadInfo(i).setFileLength(tempMapFileSize);
									db.saveOrUpdate(downloadManager.getDownloadInfo(i));
								}
							}
						}
						System.out.println("清除数据库111111***");
					}else{
						downloadManager.getDownloadInfo(i).getProgress();
						downloadManager.getDownloadInfo(i).getFileLength();
						// The record has a length but its file is gone, so it is reset to
						// CANCELLED with zero progress and length and saved.
						if(!mapFile.exists()){
							downloadManager.getDownloadInfo(i).setState(HttpHandler.State.CANCELLED);
							downloadManager.getDownloadInfo(i).setProgress(0);
							downloadManager.getDownloadInfo(i).setFileLength(0);
							db.saveOrUpdate(downloadManager.getDownloadInfo(i));
							System.out.println("清除数据库***"+downloadManager.getDownloadInfo(i).getFileName());
						}else{
							// Same 95% test as above; a file at or below the threshold is deleted,
							// and its record is left unchanged.
							if(mapFile.length()>tempMapFileSize*95/100){
								downloadManager.getDownloadInfo(i).setState(HttpHandler.State.SUCCESS);
								downloadManager.getDownloadInfo(i).setProgress(tempMapFileSize);
								downloadManager.getDownloadInfo(i).setFileLength(tempMapFileSize);
								db.saveOrUpdate(downloadManager.getDownloadInfo(i));
							}else{
								mapFile.delete();
							}
						}
					}
				}
			}else{
				System.out.println("清除sdfsdfsf***");
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only replaces the URL data and redraws; the rows still come from the download manager.
	 */
	public void refresh(List<java.util.Map<String, String>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public void setOnclick(View.OnClickListener click) {
		this.click = click;
	}

	@Override
	public int getCount() {
		// Positions index download records, not listData.
		return downloadManager == null ? 0 : downloadManager
				.getDownloadInfoListCount();
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getDownloadInfo(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
        // A new view is inflated from download_item, bound by ViewUtils.inject and tagged with its
        // holder. A recycled view reuses its holder and rebinds it to this position's record
        // through update. Both paths end in refresh.
        DownloadItemViewHolder viewHolder = null;
        DownloadInfoNew downloadInfo = downloadManager.getDownloadInfo(position);
        if (view == null) {
            view = inflater.inflate(R.layout.download_item, null);
            viewHolder = new DownloadItemViewHolder(downloadInfo);
            ViewUtils.inject(viewHolder, view);
            view.setTag(viewHolder);
            viewHolder.currentPositon = position;
            viewHolder.refresh();
        } else {
            viewHolder = (DownloadItemViewHolder) view.getTag();
            viewHolder.currentPositon = position;
            viewHolder.update(downloadInfo);
        }

        // When the record has a live handler, its ManagerCallBack gets a DownloadRequestCallBack
        // if it has none yet. The user tag is then pointed at this holder, so download events
        // repaint whichever row now shows the record. The WeakReference does not keep a recycled
        // holder alive.
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null) {
            RequestCallBack callBack = handler.getRequestCallBack();
            if (callBack instanceof DownloadManagerNew.ManagerCallBack) {
                DownloadManagerNew.ManagerCallBack managerCallBack = (DownloadManagerNew.ManagerCallBack) callBack;
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
            }
            callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(viewHolder));
        }

        return view;
        
	}

	/**
	 * Builds a standalone row from new_map_item_layout for listData[position], not for a download
	 * record. The position is stored in the views' tags so the click handlers can recover their
	 * row.
	 */
	private View loadView(View convertView, int position) {
		currentPosition = position;
		View view = inflater.inflate(R.layout.new_map_item_layout, null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.mapItem);
		TextView cityNameTv = (TextView) view.findViewById(R.id.cityNameTv);
		TextView tv_resouce_name = (TextView) view.findViewById(R.id.tv_resouce_name);
		TextView mapsizeTv = (TextView) view.findViewById(R.id.mapsizeTv);
		mapsizeTv.setTag(position);
		ImageView mapImg = (ImageView) view.findViewById(R.id.mapImg);
		final ImageView downloadImg = (ImageView) view
				.findViewById(R.id.downloadImg);
		downloadImg.setTag(position);
		final Button mapSelectBtn = (Button) view
				.findViewById(R.id.mapSelectBtn);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.myprogress);
		
	
		progress.setTag(position);

		cityNameTv.setText(listData.get(position).getCityname()+"");
		if(listData.get(position).getFileSize()!=null&&!listData.get(position).getFileSize().equals("")){
			// Whole megabytes by integer division by 1000000, e.g. "250000000" shows "250M" and
			// anything under 1000000 shows "0M"; the size text must parse as an int.
			mapsizeTv.setText(Integer.parseInt(listData.get(position).getFileSize())/1000000+"M");
		}else{
			mapsizeTv.setText("");
		}
		
		// The substring starts at the '/' itself, so picName keeps that slash.
		int picNameIndex = listData.get(currentPosition).getCitypic().lastIndexOf("/");		
		String picName =listData.get(currentPosition).getCitypic().substring(picNameIndex);		
		bitmapUtils.display(mapImg, imgPath + "/" + picName);
		
		int mapNameIndex = listData.get(currentPosition).getMapurl().lastIndexOf("/");		
		String mapName =listData.get(currentPosition).getMapurl().substring(mapNameIndex);		
		tv_resouce_name.setText(mapName+"");
		// Restores the last stored percentage, so a redrawn row does not drop back to zero.
		progress.setProgress(progressData.get(position));

		downloadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				System.out.println("download click");
				downloadImg.setClickable(false);
				System.out.println("downloadImg.isClickable()   "+downloadImg.isClickable());

				HttpUtils http = new HttpUtils();
				String rootPath= MapFragment.getSDPath();				
				// The row is read from the clicked view's tag rather than captured from the
				// enclosing call.
				final int downposition = (Integer) view.getTag();
				//获取文件名称
				int nameIndex = listData.get(downposition).getMapurl().lastIndexOf('/');
				String filename = listData.get(downposition).getMapurl().substring(nameIndex+1);
				HttpHandler<File> handler = http.download(listData
						.get(downposition).getMapurl(), rootPath
						+ "/zalvovel/"+filename,
						new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(mContext, "下载失败,请重试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								downloadImg.setVisibility(View.GONE);
								mapSelectBtn.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								MapListAdapter.this.notifyDataSetChanged();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								progress.setMax(100);
								// Float division then truncation: 50000000 of 200000000 bytes
								// gives 25.
								progress.setProgress((int)(current*1f/(total*1f)*100));
								System.out.println("loading  "+(int)(current*1f/(total*1f)*100)+" total "+total +" current "+current);								
								mapsizeTv.setText("已下载 "+(int)(current/1000000)+"M/"+Integer.parseInt(listData.get(downposition).getFileSize())/1000000+"M  "+(int)(current*1f/(total*1f)*100)+"%");
								// Stored under the progress bar's tag index, so a later loadView
								// for that row shows the same value.
								progressData.set((Integer)progress.getTag(), (int)(current*1f/(total*1f)*100));
								
								super.onLoading(total, current, isUploading);

							}

						});
				httpList.add(handler);
			}
		});

		
		mapSelectBtn.setTag(position);
		mapSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The selection is recorded in statics and in preferences, with each key committed
				// separately, before the screen changes.
				selectPositon=(Integer) view.getTag();
				mapid=listData.get(selectPositon).getMapid();
				MyApplication.currentMapid=listData.get(selectPositon).getMapid();
				SharedPreferences userInfo = mContext.getSharedPreferences("user_config",
					    Context.MODE_PRIVATE);
				userInfo.edit().putString("mapid", MyApplication.currentMapid+"").commit();
				userInfo.edit().putString("mapurl",listData.get(selectPositon).getMapurl()+"").commit();
				userInfo.edit().putString("cityName",listData.get(selectPositon).getCityname()+"").commit();//mapname
				userInfo.edit().putString("north",listData.get(selectPositon).getNorth()+"").commit();
				userInfo.edit().putString("west",listData.get(selectPositon).getWest()+"").commit();
				userInfo.edit().putString("south",listData.get(selectPositon).getSouth()+"").commit();
				userInfo.edit().putString("east",listData.get(selectPositon).getEast()+"").commit();
				MapListAdapter.this.notifyDataSetChanged();
				System.out.println("mapid  "+MyApplication.currentMapid);
				CopyOfCommendFragment.titleIsChange=true;
				((MapDownActivity)mContext).finish();
				MapFragment.mapChange=true;
				MainActivity.ToFragment(0);
			}
		});
		
		
		
		// The selected row gets the xuanzhong background and a disabled button; every other row
		// gets qingxuanze and stays enabled.
		if(selectPositon==position){
			mapSelectBtn.setBackgroundResource(R.drawable.xuanzhong);
			mapSelectBtn.setEnabled(false);
		}else{
			mapSelectBtn.setBackgroundResource(R.drawable.qingxuanze);
			mapSelectBtn.setEnabled(true);
		}
		
		// A city whose name appears in MyApplication.mapList shows the select button instead of
		// the download button.
		for(int i=0;i<MyApplication.mapList.size();i++){
			if(MyApplication.mapList.get(i).equals(listData.get(currentPosition).getCityname())){
				mapSelectBtn.setVisibility(View.VISIBLE);
				downloadImg.setVisibility(View.GONE);
			}
		}
		
		
		
		
		//本地地图文件比对
			/**
		     * 1.得到本地已有的地图信息
		     * 2.将本地已有的地图信息和服务器传递过来的地图信息进行文件名称和文件大小的校验，如果二者均相同，则不允许重复下载
		     * 3.将下载按钮消失，对应的地图下载进度条消失
		     * 4.如果地图名称相同，但是文件大小不相同，那么继续展示地图下载
		     * 
		     * */
		
		String rootPath= MapFragment.getSDPath();	
		// A local file counts as already downloaded when its name equals the URL's last segment
		// and its length is strictly within 100000 bytes of the server size. For example, a server
		// size of 200000000 accepts 199900001 to 200099999 bytes.
		File mapFileRoot = new File(rootPath+"/zalvovel/");
		// A directory created just now has no files, so the comparison is skipped for this row.
		if(!mapFileRoot.exists()){
			mapFileRoot.mkdirs();
		}else{
			mapFileArray = mapFileRoot.listFiles();
			if(mapFileArray != null && mapFileArray.length!=0){
				//获取文件名称
				int nameIndex = listData.get(position).getMapurl().lastIndexOf('/');
				String filename = listData.get(position).getMapurl().substring(nameIndex+1);
				for(int i = 0;i<mapFileArray.length;i++){
					if(mapFileArray[i].getName().equals(filename)){
						if(listData.get(position).getFileSize()!=null&&!listData.get(position).getFileSize().equals("")){
							long fileSize = Integer.parseInt(listData.get(position).getFileSize());
							if((mapFileArray[i].length()>(fileSize-100000))&&(mapFileArray[i].length()<(100000+fileSize))){
								downloadImg.setVisibility(View.GONE);
								mapSelectBtn.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								System.out.println("相同  "+"filename  "+filename+"  local file  "+mapFileArray[i].getName()+" 大小相同 "+" 服务器大小 "+listData.get(position).getFileSize()+"本地大小  "+mapFileArray[i].length());
							}else{
								//进度条显示
								if(progressData.get((Integer)progress.getTag())!=0){
									progress.setProgress(progressData.get((Integer)progress.getTag()));
									int sizeMb=Integer.parseInt(listData.get(position).getFileSize())/1000000;
									mapsizeTv.setText("已下载 "+progressData.get(position)*sizeMb/100+"M/"+Integer.parseInt(listData.get(position).getFileSize())/1000000+"M  "+progressData.get(position)+"%");
									downloadImg.setClickable(false);
								}else{
									progress.setProgress(0);
								}
								System.out.println("相同  "+"filename  "+filename+"  local file  "+mapFileArray[i].getName()+"大小不相同 "+" 服务器大小  "+listData.get(position).getFileSize()+"本地大小   "+mapFileArray[i].length());
							}
						}
					}else{
						System.out.println("不相同 "+"filename  "+filename+"  local file  "+mapFileArray[i].getName());
					}
				}
			}
		}
		
		return view;
	}

	
    /**
     * Each download event repaints the row whose holder is in the user tag; nothing happens if the
     * tag is unset or the holder has been collected.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refreshListItem() {
            if (userTag == null) return;
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder viewHolder = tag.get();
            if (viewHolder != null) {
                viewHolder.refresh();
            }
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }
    
    /**
     * Returns "progressM/lengthM" in MB with two decimals, or an empty string while the length is
     * unknown (0). The "0.00" pattern keeps the leading zero, so 0.37 MB shows as "0.37".
     */
    public String getMyProgressTx(DownloadInfoNew downloadInfo){
    	String s;
		if(downloadInfo.getFileLength() == 0){
			s = "";
		}else{
			DecimalFormat   df = new DecimalFormat("0.00");   
			// Example: a length of 250000000 and progress of 37500000 give "37.50M/250.00M".
			String mapFileLengStr=df.format(downloadInfo.getFileLength()/1000.0/1000.0);
			String mapFileProgressStr=df.format(downloadInfo.getProgress()/1000.0/1000.0);
			s = mapFileProgressStr +"M/"+mapFileLengStr+"M";
		}
		return s;
	}
    
    /**
     * Fields are bound by ViewUtils.inject from the download_item layout. state and mapsizeTv both
     * bind the same view, so within the state switch in refresh the mapsizeTv text replaces the
     * state name.
     */
    public class DownloadItemViewHolder {

        @ViewInject(R.id.cityNameTv)
        TextView label;
        @ViewInject(R.id.mapsizeTv)
        TextView state;
        @ViewInject(R.id.myprogress)
        ProgressBar progressBar;
        @ViewInject(R.id.download_stop_btn)
        Button stopBtn;
        @ViewInject(R.id.download_remove_btn)
        Button removeBtn;
        @ViewInject(R.id.mapSelectBtn)
        Button selectButton;
        @ViewInject(R.id.mapsizeTv)
        TextView mapsizeTv;
        
        @ViewInject(R.id.downloadImg)
        ImageView downloadImg;
        @ViewInject(R.id.mapImg)
        ImageView mapImg;
        public int currentPositon;
        private boolean haveLoadImg=false;
        private DownloadInfoNew downloadInfo;

        @OnClick(R.id.mapSelectBtn)
    	public void selectMap(View view) {
        	// The row is marked selected first. The rest of the selection runs only if the local
        	// database holds a Map whose mapid matches this record.
        	selectPositon=currentPositon;
			Map temMap = null;
			try {
				// The condition is built by concatenating the record's int mapid.
				temMap = db.findFirst(Selector.from(Map.class).expr("mapid = "+downloadInfo.getMapid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(temMap!=null){
				mapid=temMap.getMapid();
				MyApplication.currentMapid=temMap.getMapid();
				SharedPreferences userInfo = mContext.getSharedPreferences("user_config",
					    Context.MODE_PRIVATE);
				userInfo.edit().putString("mapid", MyApplication.currentMapid+"").commit();
				userInfo.edit().putString("mapurl",temMap.getMapurl()+"").commit();
				userInfo.edit().putString("cityName",temMap.getCityname()+"").commit();//mapname
				userInfo.edit().putString("north",temMap.getNorth()+"").commit();
				userInfo.edit().putString("west",temMap.getWest()+"").commit();
				userInfo.edit().putString("south",temMap.getSouth()+"").commit();
				userInfo.edit().putString("east",temMap.getEast()+"").commit();
				MapListAdapter.this.notifyDataSetChanged();
				System.out.println("mapid  "+MyApplication.currentMapid);
				CopyOfCommendFragment.titleIsChange=true;
				((MapDownActivity)mContext).finish();
				MapFragment.mapChange=true;
				MainActivity.ToFragment(0);
			}
    	}
        
        public DownloadItemViewHolder(DownloadInfoNew downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        /**
         * Acts as a toggle: active states stop the download, while CANCELLED and FAILURE resume it
         * with a new callback and redraw the list. SUCCESS and other states do nothing.
         */
        @OnClick(R.id.download_stop_btn)
        public void stop(View view) {
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                case LOADING:
                    try {
                        downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;
                case CANCELLED:
                case FAILURE:
                    try {
                        downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    MapListAdapter.this.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @OnClick(R.id.download_remove_btn)
        public void remove(View view) {
            try {
                // The record is removed through the manager, then the list is redrawn so later
                // rows shift up.
                downloadManager.removeDownload(downloadInfo);
                MapListAdapter.this.notifyDataSetChanged();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

        /**
         * Called when a recycled view is rebound to another record.
         */
        public void update(DownloadInfoNew downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        /**
         * Redraws the row from the current record. The picture is only loaded when the record has
         * a picture URL.
         */
        public void refresh() {
        	
        	System.out.println("***********getCityPicUrl"+downloadInfo.getCityPicUrl()+"");
        	if(downloadInfo.getCityPicUrl()!=null&&!downloadInfo.getCityPicUrl().equals("")){
        		int picNameIndex = downloadInfo.getCityPicUrl().lastIndexOf("/");		
        		String picName =downloadInfo.getCityPicUrl().substring(picNameIndex);		
    			bitmapUtils.display(mapImg, imgPath + "/img/" + picName);
        	}
        	label.setText(downloadInfo.getFileName());
            state.setText(downloadInfo.getState().toString());
            if (downloadInfo.getFileLength() > 0) {
                // Percentage in long arithmetic, e.g. progress 37500000 of 250000000 gives 15.
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
            } else {
            	progressBar.setProgress(0);
            }

            // The stop button starts visible with the stop text; SUCCESS hides it with INVISIBLE,
            // which keeps its space in the layout.
            stopBtn.setVisibility(View.VISIBLE);
            stopBtn.setText(mContext.getString(R.string.stop));
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    stopBtn.setText(mContext.getString(R.string.stop));
                    downloadImg.setVisibility(View.VISIBLE);
            		selectButton.setVisibility(View.GONE);
            		progressBar.setVisibility(View.VISIBLE);
            		mapsizeTv.setText(getMyProgressTx(downloadInfo) +" 暂停");
                    mapsizeTv.setVisibility(View.VISIBLE);
                    break;
                case STARTED:
                    stopBtn.setText(mContext.getString(R.string.stop));
                    downloadImg.setVisibility(View.VISIBLE);
            		selectButton.setVisibility(View.GONE);
            		progressBar.setVisibility(View.VISIBLE);
            		mapsizeTv.setText(getMyProgressTx(downloadInfo));
                    mapsizeTv.setVisibility(View.VISIBLE);
                    break;
                case LOADING:
                    stopBtn.setText(mContext.getString(R.string.stop));
                    downloadImg.setVisibility(View.VISIBLE);
            		selectButton.setVisibility(View.GONE);
            		progressBar.setVisibility(View.VISIBLE);
            		mapsizeTv.setText(getMyProgressTx(downloadInfo) +" 正在下载");
                    mapsizeTv.setVisibility(View.VISIBLE);
                    break;
                case CANCELLED:
                    stopBtn.setText(mContext.getString(R.string.resume));
                    downloadImg.setVisibility(View.VISIBLE);
            		selectButton.setVisibility(View.GONE);
            		progressBar.setVisibility(View.VISIBLE);
            		mapsizeTv.setText(getMyProgressTx(downloadInfo));
                    mapsizeTv.setVisibility(View.VISIBLE);
                    break;
                // A finished record shows the select button with the qingxuanze background and
                // hides the size text.
                case SUCCESS:
                    stopBtn.setVisibility(View.INVISIBLE);
                    downloadImg.setVisibility(View.GONE);
            		selectButton.setVisibility(View.VISIBLE);
            		selectButton.setBackgroundResource(R.drawable.qingxuanze);
            		progressBar.setVisibility(View.GONE);
            		mapsizeTv.setText(getMyProgressTx(downloadInfo));
                    mapsizeTv.setVisibility(View.GONE);
                    break;
                case FAILURE:
                    stopBtn.setText(mContext.getString(R.string.retry));
                    downloadImg.setVisibility(View.VISIBLE);
            		selectButton.setVisibility(View.GONE);
            		progressBar.setVisibility(View.VISIBLE);
            		mapsizeTv.setText(getMyProgressTx(downloadInfo) +" ");
                    mapsizeTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

	public static class ViewHolder {

	}

	/**
	 * Keeps a progress bar for subclasses; onclick forwards the button to onClick, which does
	 * nothing here.
	 */
	abstract class  myOnClickListener implements View.OnClickListener{
		ProgressBar progress;
		myOnClickListener(ProgressBar progress){
			this.progress = progress;
		}
		@Override
		public void onClick(View arg0) {

		}
		void onclick(ProgressBar progress_item,View button){
			onClick(button);
		}
	}






	public View.OnClickListener getClick() {
		return click;
	}

	public void setClick(View.OnClickListener click) {
		this.click = click;
	}

	/**
	 * Asks for confirmation; the file is only deleted, and the list redrawn, when it exists. Both
	 * buttons dismiss the dialog.
	 */
	private void showDelete(final Context context, final File mapFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否删除当前地图？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mapFile != null && mapFile.exists()) {
					mapFile.delete();
					MapListAdapter.this.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Cancels every handler started from loadView's download clicks; the list is not cleared, so a
	 * later call cancels the same handlers again.
	 */
	public void cancelDownload(){
		for(int i =0;i<httpList.size();i++){
			httpList.get(i).cancel();
		}
	}
}
