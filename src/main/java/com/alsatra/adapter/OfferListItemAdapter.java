/*
 * Shows a list of PoiDetail records as rows of a name and a validity period, reusing recycled rows
 * through a ViewHolder. Both dates are passed through KeyUtils.getDateYYYYMMDD and joined with " -
 * " after the "有效期: " label.
 */
package com.alsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.BitmapUtils;
import com.alsatra.bean.PoiDetail;
import com.alsatra.util.KeyUtils;

import java.util.List;

public class OfferListItemAdapter extends BaseAdapter {
	private List<PoiDetail> listData;
	LayoutInflater inflater;
	int getViewNumber = 0;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public OfferListItemAdapter(Context context, List<PoiDetail> data) {
		inflater = LayoutInflater.from(context);
		this.listData = data;
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.listdefualt);
		bitmapUtils.configDefaultLoadingImage(R.drawable.listdefualt);
		bitmapUtils.configDefaultReadTimeout(5000);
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
		// A recycled row already carries its ViewHolder in its tag, so the lookups by id run only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.offer_item_layout, null);
			holder = new ViewHolder();
			holder.offerNameTv = (TextView) convertView
					.findViewById(R.id.offerNameTv);// 名称
			holder.offerDetailTv = (TextView) convertView
					.findViewById(R.id.offerDetailTv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Appending "" turns a null name into the text "null".
		holder.offerNameTv
				.setText(listData.get(position).getPointName() + "");// 名称
		// Reads "有效期: " + start + " - " + end, each date formatted by KeyUtils.getDateYYYYMMDD.
		holder.offerDetailTv.setText("有效期: "
				+ KeyUtils.getDateYYYYMMDD(listData.get(position).getStartDate())
				+ " - "
				+ KeyUtils.getDateYYYYMMDD(listData.get(position).getEndDate()));

		return convertView;
	}

	public static class ViewHolder {
		public TextView offerNameTv;
		public TextView offerDetailTv;
	}

}
