/*
 * Turns a list of PoiDetail records into list-view rows that show the point's name, its
 * introduction rendered from HTML, its comment count and a logo image. The constructor creates the
 * local image folder under MapFragment.getSDPath() if it is missing and builds one set of display
 * options. getView hands off to loadView, which reuses recycled rows through a ViewHolder kept in
 * the view's tag. Logos are read only from files in that folder, through the global ImageLoader,
 * which must be initialised before the first row is drawn.
 */
package com.alsatra.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovel.offlinemap.PoiListActivity;
import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alsatra.bean.PoiDetail;
import com.alsatra.fragment.MapFragment;

import java.io.File;
import java.util.List;

public class PoiListviewAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference, not copied: getCount and getItem read it on every call, so after changing
	 * the list the owner must call notifyDataSetChanged.
	 */
	private List<PoiDetail> listData;
	LayoutInflater inflater;

	private Context mContext;
	
	int getViewNumber = 0;

	
	public PoiListviewAdapter(Context context,List<PoiDetail> data) {
		this.inflater = LayoutInflater.from(context);
		this.listData = data;
		mContext = context;
		
		bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.listdefualt);//设置加载失败显示的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.detail_pic);//设置加载时显示的图片
        bitmapUtils.configDefaultReadTimeout(5000);//设置超时时间
        
		//创建图片文件夹
		File imgfilePath = new File(MapFragment.getSDPath() + "/zalvovel/img/");
		if (!imgfilePath.exists()) {
			imgfilePath.mkdirs();
		}
		imgPath = imgfilePath.getAbsolutePath();
		// Loading, empty-URI and failed loads all show the same default drawable; decoded images
		// are cached in memory and on disk and drawn with corners rounded by 5 pixels.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.listdefualt)
		.showImageForEmptyUri(R.drawable.listdefualt)
		.showImageOnFail(R.drawable.listdefualt).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	/**
	 * Returns the same listener instance that loadView passes to every displayImage call.
	 */
	public ImageLoadingListener getImageLoadingListener() {
		return animateFirstListener;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with a record if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return loadView(convertView, position);
	}
	private BitmapUtils bitmapUtils;
	private ImageLoadingListener animateFirstListener = new PoiListActivity.AnimateFirstDisplayListener();
	DisplayImageOptions options;
	private String imgPath;// 本地图片目录
	private View loadView(View convertView, final int position) {
		ViewHolder holder;
		// Only a freshly inflated row pays for the findViewById lookups; its holder is stored in
		// the tag so that a recycled row can fetch it back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.poi_item_layout, null);
			holder = new ViewHolder();
			holder.poiNameTv = (TextView) convertView.findViewById(R.id.poiNameTv);
			holder.poiContentTv = (TextView) convertView.findViewById(R.id.poiContentTv);
			holder.poiCommentTv = (TextView) convertView.findViewById(R.id.poiCommentTv);
			holder.poiImg = (ImageView) convertView.findViewById(R.id.poiImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending an empty string turns a null name into the text "null" instead of throwing.
		holder.poiNameTv.setText(listData.get(position).getPointName() + "");
		holder.poiContentTv.setText(Html.fromHtml( listData.get(position).getIntroduction() + ""));
		holder.poiCommentTv.setText(listData.get(position).getCommend() + "条评论");
		// The file name is the logo URL's text after the last "/", all of it without one. With no
		// logo URL there is no name and the options' fail image appears.
		String picName="";
		if(listData.get(position).getLogopicurl()!=null){
			int picNameIndex=listData.get(position).getLogopicurl().lastIndexOf("/");
			picName=listData.get(position).getLogopicurl().substring(picNameIndex+1);
		}
		ImageLoader.getInstance().displayImage("file://"+imgPath+"/"+picName, holder.poiImg, options, animateFirstListener);
		return convertView;
	}

	public static class ViewHolder {
		public TextView poiNameTv;
		public TextView poiContentTv;
		public TextView poiCommentTv;
		public ImageView poiImg;
	}

	
	
}
