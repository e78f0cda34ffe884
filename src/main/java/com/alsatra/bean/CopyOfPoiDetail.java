/*
 * Serializable record of a point of interest whose field id is the primary key for the xUtils
 * database layer through @Id. It has mostly the same attributes as PoiDetail, without its five
 * PointImg slots, but types several of them as numbers: mapid is an int, commend and store are
 * Integer, and longitude and latidude are Double. Each field is reached only through its plain
 * getter and setter, with no checking.
 */
package com.alsatra.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class CopyOfPoiDetail implements Serializable{

	/**
	 * Fixed version id: instances serialized earlier still deserialize as long as it stays 1 and
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	@Id
	private int id;
	private int pid;
	private int mapid;	
	private int typeid;	
	private String  phone;
	private String  tel;
	private String  area;
	private String  summary;
	private String  introduction;
	private String info;
	/**
	 * Boxed, so an unset count is null rather than 0; unboxing it into an int then throws
	 * NullPointerException.
	 */
	private Integer commend;
	private String  picurl;
	private String  offerinfo;
	private String  qrcode;
	private Integer  store;
	/**
	 * Longitude and latidude are boxed Doubles and null until set, unlike the string coordinates
	 * in PoiDetail.
	 */
	private Double longitude;
	private Double latidude;
	private String offerinfoID;
	private String logopicurl;
	private String IsEnable;
	private String  OpenUrl;
	private String  poingJTImg;
	private String openTime;
	private String CityId;
	private String  OrderBy;
	private String IsTJ;
	private String  PointName;
	private String PointNameEN;
	private String  Remark;
	private String OtherString1;
	private String OtherString2;
	private String OtherString3;
	/**
	 * The three OtherInt fields hold strings despite their names, so any numeric use needs
	 * parsing; Integer.parseInt("12") gives 12.
	 */
	private String OtherInt1;
	private String OtherInt2;
	private String OtherInt3;
	private String CreaateDate;
	private String LastModifyDate;
	private String StartDate;
	private String EndDate;
	private String introductionEN;
	
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns the stored string as it is, null included; the is-prefix does not make it a boolean.
	 */
	public String isIsEnable() {
		return IsEnable;
	}
	public void setIsEnable(String isEnable) {
		IsEnable = isEnable;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getMapid() {
		return mapid;
	}
	/**
	 * mapid is an int here but a String in PoiDetail, so moving a value between the two needs
	 * Integer.parseInt or String.valueOf.
	 */
	public void setMapid(int mapid) {
		this.mapid = mapid;
	}
	public int getTypeid() {
		return typeid;
	}
	/**
	 * Takes an Integer but stores an int, so the value is unboxed: setTypeid(7) stores 7, while
	 * setTypeid(null) throws NullPointerException.
	 */
	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}


	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getOfferinfo() {
		return offerinfo;
	}
	public void setOfferinfo(String offerinfo) {
		this.offerinfo = offerinfo;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	
	/**
	 * Like commend, store is boxed and can come back null.
	 */
	public Integer getStore() {
		return store;
	}
	public void setStore(Integer store) {
		this.store = store;
	}
	public Integer getCommend() {
		return commend;
	}
	public void setCommend(Integer commend) {
		this.commend = commend;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatidude() {
		return latidude;
	}
	public void setLatidude(Double latidude) {
		this.latidude = latidude;
	}
	public String getOfferinfoID() {
		return offerinfoID;
	}
	public void setOfferinfoID(String offerinfoID) {
		this.offerinfoID = offerinfoID;
	}
	public String getLogopicurl() {
		return logopicurl;
	}
	public void setLogopicurl(String logopicurl) {
		this.logopicurl = logopicurl;
	}
	public String getOpenUrl() {
		return OpenUrl;
	}
	public void setOpenUrl(String openUrl) {
		OpenUrl = openUrl;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPoingJTImg() {
		return poingJTImg;
	}
	public void setPoingJTImg(String poingJTImg) {
		this.poingJTImg = poingJTImg;
	}
	public String getOpenTime() {
		return openTime;
	}
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}
	public String getCityId() {
		return CityId;
	}
	public void setCityId(String cityId) {
		CityId = cityId;
	}
	public String getOrderBy() {
		return OrderBy;
	}
	public void setOrderBy(String orderBy) {
		OrderBy = orderBy;
	}
	public String getIsTJ() {
		return IsTJ;
	}
	public void setIsTJ(String isTJ) {
		IsTJ = isTJ;
	}
	
	
	public String getPointName() {
		return PointName;
	}
	public void setPointName(String pointName) {
		PointName = pointName;
	}
	

	public String getPointNameEN() {
		return PointNameEN;
	}
	public void setPointNameEN(String pointNameEN) {
		PointNameEN = pointNameEN;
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
	public String getCreaateDate() {
		return CreaateDate;
	}
	public void setCreaateDate(String creaateDate) {
		CreaateDate = creaateDate;
	}
	public String getLastModifyDate() {
		return LastModifyDate;
	}
	public void setLastModifyDate(String lastModifyDate) {
		LastModifyDate = lastModifyDate;
	}
	
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getIntroductionEN() {
		return introductionEN;
	}
	public void setIntroductionEN(String introductionEN) {
		this.introductionEN = introductionEN;
	}




	
}
