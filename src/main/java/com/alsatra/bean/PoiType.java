package com.alsatra.bean;

/**
 * A POI category: its server type id and display name.
 */
public class PoiType {
	/**
	 * Both fields are set once, in the constructor; there are no setters.
	 */
	private int typeid;
	private String typename;

	public PoiType(int typeid, String typename) {
		this.typeid = typeid;
		this.typename = typename;
	}

	public int getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}
}
