/*
 * Builds one marker style per POI type id, at size 0.5, on first request. It caches the style in
 * this factory so later calls for the same id reuse it.
 */
package com.alsatra.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.renvinor.style.MarkerStyle;
import com.zalvovel.offlinemap.R;

import java.util.HashMap;

/**
 * Marker styles for POIs, one image per POI type (the type ids of InterfaceConstant.typeList),
 * each style made once.
 */
public class MyMarkStyleFactory {
	private Context context;
	private HashMap<Integer, MarkerStyle> styles = new HashMap<Integer, MarkerStyle>();

	public MyMarkStyleFactory(Context context) {
		this.context = context;
	}

	public MarkerStyle getMarkerStyle(int typeid) {
		MarkerStyle style = styles.get(typeid);
		// On the first request for this id, the bitmap is decoded from resources once.
		if (style == null) {
			style = MarkerStyle.builder()
					.setBitmap(BitmapFactory.decodeResource(context.getResources(), getMarkerImage(typeid)))
					.setSize(0.5f).build();
			styles.put(typeid, style);
		}
		return style;
	}

	private static int getMarkerImage(int typeid) {
		switch (typeid) {
		case 10003:
			return R.drawable.poiimg2_09;
		case 10002:
			return R.drawable.poiimg2_07;
		case 10004:
			return R.drawable.poiimg2_11;
		case 10001:
			return R.drawable.poiimg2_05;
		case 10008:
			return R.drawable.poiimg2_25;
		// Ids not listed, for example 10005, share the default image.
		default:
			return R.drawable.poiimg2_03;
		}
	}
}
