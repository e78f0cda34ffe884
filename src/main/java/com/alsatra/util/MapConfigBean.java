package com.alsatra.util;

/**
 * The chosen map as stored in the "user_config" preferences.
 */
public class MapConfigBean {
	/**
	 * MapConfigUtil.getMapConfig passes the stored text, or "" when none is stored.
	 */
	private String mapid;

	public MapConfigBean(String mapid) {
		this.mapid = mapid;
	}

	/** The chosen map's id as text, "" when none is chosen. */
	public String getMapid() {
		return mapid;
	}
}
