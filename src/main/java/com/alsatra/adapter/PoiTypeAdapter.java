/*
 * Turns a list of PoiType records into rows that show the type name and an icon. getView hands off
 * to loadView, which reuses recycled rows through a ViewHolder kept in the view's tag. The icon is
 * chosen by the row's position, not by any field of the PoiType.
 */
package com.alsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.BitmapUtils;
import com.alsatra.bean.PoiType;

import java.util.List;

public class PoiTypeAdapter extends BaseAdapter {
	
	private List<PoiType> listData;
	LayoutInflater inflater;

	private Context mContext;
	
	int getViewNumber = 0;

	
	public PoiTypeAdapter(Context context,List<PoiType> data) {
		this.inflater = LayoutInflater.from(context);
		this.listData = data;
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultReadTimeout(5000);//设置超时时间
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return loadView(convertView, position);
	}
	private BitmapUtils bitmapUtils;
	private View loadView(View convertView, final int position) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its two views; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.poi_type_item_layout, null);
			holder = new ViewHolder();
			holder.typeNameTv = (TextView) convertView.findViewById(R.id.typeNameTv);
			holder.typeIconImg = (ImageView) convertView.findViewById(R.id.typeIconImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.typeNameTv.setText(listData.get(position).getTypename() + "");
		// Rows 0 to 6 get fixed drawables, and rows 5 and 6 get the same one. From row 7 on no
		// icon is set, so a recycled row keeps the icon of the row it last showed: row 8 reusing
		// row 1's view shows typeimg_09.
		if (position == 0) {
			holder.typeIconImg.setImageResource(R.drawable.typeimg_03);
		}else if(position == 1){
			holder.typeIconImg.setImageResource(R.drawable.typeimg_09);
		}else if(position == 2){
			holder.typeIconImg.setImageResource(R.drawable.typeimg_07);
		}else if (position == 3) {
			holder.typeIconImg.setImageResource(R.drawable.typeimg_11);
		}else if(position == 4){
			holder.typeIconImg.setImageResource(R.drawable.typeimg_05);
		}else if(position == 5){
			holder.typeIconImg.setImageResource(R.drawable.typeimg_25);
		}else if(position == 6){
			holder.typeIconImg.setImageResource(R.drawable.typeimg_25);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView typeNameTv;
		public ImageView typeIconImg;
	}

	
	
}
