/*
 * Plain record for one city map as used by the xUtils database layer. It is keyed by the @Id field
 * id and also has a separate mapid, city name and picture, map URL, file size, modification date,
 * country and four bound values. Each value except the two int ids is stored as a string.
 */
package com.alsatra.bean;

import com.lidroid.xutils.db.annotation.Id;

public class Map {
	@Id
	private int id;
	private int mapid; 
	private String  cityname;
	private String  citypic;
	private String  mapurl;
	private String  Remark;
	private String  OtherString1;
	private String  OtherString2;
	private String  OtherString3;
	private String  OtherInt1;
	private String  OtherInt2;
	private String  OtherInt3;
	/**
	 * FileSize and the four bounds are strings, so any arithmetic on them needs parsing first;
	 * Double.parseDouble("39.9") gives 39.9.
	 */
	private String  FileSize;
	private String  LastModifyDate;
	private String  country;
	
	
	/**
	 * Bounds are kept as given, with no check that south lies below north or west below east.
	 */
	private String south;
	private String North;
	private String west;
	private String east;
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * There are two setMapid overloads, and Java picks this int one, without boxing, for an int
	 * argument such as setMapid(3).
	 */
	public void setMapid(int mapid) {
		this.mapid = mapid;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getOtherString1() {
		return OtherString1;
	}
	public void setOtherString1(String otherString1) {
		OtherString1 = otherString1;
	}
	public String getOtherString2() {
		return OtherString2;
	}
	public void setOtherString2(String otherString2) {
		OtherString2 = otherString2;
	}
	public String getOtherString3() {
		return OtherString3;
	}
	public void setOtherString3(String otherString3) {
		OtherString3 = otherString3;
	}
	public String getOtherInt1() {
		return OtherInt1;
	}
	public void setOtherInt1(String otherInt1) {
		OtherInt1 = otherInt1;
	}
	public String getOtherInt2() {
		return OtherInt2;
	}
	public void setOtherInt2(String otherInt2) {
		OtherInt2 = otherInt2;
	}
	public String getOtherInt3() {
		return OtherInt3;
	}
	public void setOtherInt3(String otherInt3) {
		OtherInt3 = otherInt3;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getFileSize() {
		return FileSize;
	}
	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}
	public String getLastModifyDate() {
		return LastModifyDate;
	}
	public void setLastModifyDate(String lastModifyDate) {
		LastModifyDate = lastModifyDate;
	}
	public String getSouth() {
		return south;
	}
	public void setSouth(String south) {
		this.south = south;
	}
	public String getNorth() {
		return North;
	}
	public void setNorth(String north) {
		North = north;
	}
	public String getWest() {
		return west;
	}
	public void setWest(String west) {
		this.west = west;
	}
	public String getEast() {
		return east;
	}
	public void setEast(String east) {
		this.east = east;
	}


	/**
	 * Returns 0 when mapid was never set, since the field is a primitive int.
	 */
	public int getMapid() {
		return mapid;
	}
	/**
	 * Chosen for an Integer argument; it unboxes into the int field, so a null Integer throws
	 * NullPointerException.
	 */
	public void setMapid(Integer mapid) {
		this.mapid = mapid;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getCitypic() {
		return citypic;
	}
	public void setCitypic(String citypic) {
		this.citypic = citypic;
	}
	public String getMapurl() {
		return mapurl;
	}
	public void setMapurl(String mapurl) {
		this.mapurl = mapurl;
	}
	
	

}
