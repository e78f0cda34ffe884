/*
 * Shows each POI type as a row whose background icon depends on its position and on whether it is
 * the selected row. getView reuses recycled rows through a Holder kept in the view tag.
 * setSelectItem only stores the index, so the new highlight shows once getView runs again for that
 * row.
 */
package com.alsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvovel.offlinemap.R;
import com.alsatra.bean.PoiType;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<PoiType> {
	private Context mContext;
	/**
	 * Index of the highlighted row; -1 matches no position, so every row draws its normal icon
	 * until setSelectItem is called.
	 */
	private int selectItem = -1;

	public CustomArrayAdapter(Context context, List<PoiType> values) {
		super(context, R.layout.custom_data_view, values);
		this.mContext =context;
		// The inflater is fetched once here and reused by every getView call.
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}

	private LayoutInflater mInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// A new row is inflated without attaching it to the parent, and its Holder is stored as
		// the tag so a recycled row skips the findViewById lookup.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.custom_data_view, parent,
					false);

			h = new Holder();
			h.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(h);
		} else {

			h = (Holder) convertView.getTag();
		}
		// The selected row takes the alternate icon of the same position; positions above 5 get no
		// background, so a recycled view's earlier one is cleared first.
		h.textView.setBackgroundResource(0);
		// For example, after setSelectItem(2), row 2 draws icon_27 and every other row up to 5
		// draws its normal icon.
		if (position == selectItem) {
			if (position == 0) {
				h.textView.setBackgroundResource(R.drawable.icon_24);
			} else if (position == 1) {
				h.textView.setBackgroundResource(R.drawable.icon_28);
			} else if (position == 2) {
				h.textView.setBackgroundResource(R.drawable.icon_27);
			} else if (position == 3) {
				h.textView.setBackgroundResource(R.drawable.icon_29);
			} else if (position == 4) {
				h.textView.setBackgroundResource(R.drawable.icon_26);
			}else if (position == 5) {
				h.textView.setBackgroundResource(R.drawable.icon_54);
			}
		} else {
			if (position == 0) {
				h.textView.setBackgroundResource(R.drawable.icon_03);
			} else if (position == 1) {
				h.textView.setBackgroundResource(R.drawable.icon_09);
			} else if (position == 2) {
				h.textView.setBackgroundResource(R.drawable.icon_07);
			} else if (position == 3) {
				h.textView.setBackgroundResource(R.drawable.icon_11);
			} else if (position == 4) {
				h.textView.setBackgroundResource(R.drawable.icon_05);
			}else if (position == 5) {
				h.textView.setBackgroundResource(R.drawable.icon_40);
			}
		}

		return convertView;
	}

	/**
	 * Any int is accepted; a value outside 0 to 5 highlights nothing, because no branch matches
	 * it.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	private static class Holder {
		public TextView textView;

	}

}
