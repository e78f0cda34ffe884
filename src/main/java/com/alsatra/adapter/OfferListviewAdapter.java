/*
 * Shows a list of PoiDetail records as rows with a name, an HTML introduction, a comment count and
 * a logo image. Rows are recycled through a ViewHolder kept in each row's tag. The logo is loaded
 * by the shared Universal Image Loader instance from a local file in <SD>/zalvovel/img, named
 * after the last segment of the record's Logopicurl. The constructor creates that folder if it is
 * missing and builds the display options once for every row.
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

import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alsatra.bean.PoiDetail;
import com.alsatra.fragment.MapFragment;
import com.alsatra.fragment.OfferFragment;

import java.io.File;
import java.util.List;

public class OfferListviewAdapter extends BaseAdapter {
	private List<PoiDetail> listData;
	LayoutInflater inflater;
	int getViewNumber = 0;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	private String imgPath;
	DisplayImageOptions options;
	/**
	 * One listener instance is passed to every displayImage call, and the getter below hands out
	 * that same instance.
	 */
	private ImageLoadingListener animateFirstListener = new OfferFragment.AnimateFirstDisplayListener();

	public ImageLoadingListener getImageLoadingListener() {
		return animateFirstListener;
	}
	/**
	 * The img folder is created up front so the file URIs built in loadView point into an existing
	 * directory.
	 */
	public OfferListviewAdapter(Context context, List<PoiDetail> data) {
		inflater = LayoutInflater.from(context);
		this.listData = data;
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.listdefualt);
		bitmapUtils.configDefaultLoadingImage(R.drawable.detail_pic);
		bitmapUtils.configDefaultReadTimeout(5000);
		File imgfilePath = new File(MapFragment.getSDPath()
				+ "/zalvovel/" + "img/");
		if (!imgfilePath.exists()) {
			imgfilePath.mkdirs();
		}
		imgPath = imgfilePath.getAbsolutePath();
		 // The same listdefualt drawable is shown while loading, for an empty URI and on failure,
		 // so every row looks alike until its logo loads.
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.listdefualt) 
		.showImageForEmptyUri(R.drawable.listdefualt)
		.showImageOnFail(R.drawable.listdefualt) 
		.cacheInMemory(true) // 设置下载的图像是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图像是否缓存在SD卡中
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
		.build();

	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return loadView(convertView, position);
	}

	private View loadView(View convertView, int position) {
		ViewHolder holder;
		// Lookups by id run only for a newly inflated row; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.poi_item_layout, null);
			holder = new ViewHolder();
			holder.poiNameTv = (TextView) convertView
					.findViewById(R.id.poiNameTv);//名称
			holder.poiContentTv = (TextView) convertView
					.findViewById(R.id.poiContentTv);
			holder.poiCommentTv = (TextView) convertView
					.findViewById(R.id.poiCommentTv);
			holder.poiImg = (ImageView) convertView.findViewById(R.id.poiImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.poiNameTv.setText(listData.get(position).getPointName() + "");
		// Html.fromHtml turns the introduction's markup into styled text; a null introduction
		// becomes the text "null" through the appended "".
		holder.poiContentTv.setText(Html.fromHtml(listData.get(position).getIntroduction() + ""));
		// A count of 12 shows "12条评论".
		holder.poiCommentTv.setText(listData.get(position).getCommend() + "条评论");

		// The file name is the text after the last '/' of Logopicurl, all of it without one. With
		// no Logopicurl there is no name and the failure image appears.
		String picName = "";
		if (listData.get(position).getLogopicurl() != null) {
			int picNameIndex = listData.get(position).getLogopicurl()
					.lastIndexOf("/");
			picName = listData.get(position).getLogopicurl()
					.substring(picNameIndex + 1);
		}

		ImageLoader.getInstance().displayImage("file://" + imgPath + "/" + picName,
				holder.poiImg,options, animateFirstListener);

		return convertView;
	}

	public static class ViewHolder {
		public ImageView poiImg;
		public TextView poiNameTv;
		public TextView poiContentTv;
		public TextView poiCommentTv;
	}

}
