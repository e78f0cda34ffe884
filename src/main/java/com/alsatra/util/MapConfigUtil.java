package com.alsatra.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.alsatra.bean.Map;

import java.util.List;

/**
 * Reads the stored map choice and the stored city map list.
 */
public class MapConfigUtil {

	/** The map chosen on the map download screen ("mapid" in "user_config"). */
	public static MapConfigBean getMapConfig(Context context) {
		// MODE_PRIVATE keeps the file to this app; a missing "mapid" key reads as "".
		return new MapConfigBean(context.getSharedPreferences("user_config", Context.MODE_PRIVATE)
				.getString("mapid", ""));
	}

	/** The city maps stored from the server's list; null when none or unreadable. */
	public static List<Map> getMapList(Context context) {
		try {
			return DbUtils.create(context).findAll(Map.class);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}
}
