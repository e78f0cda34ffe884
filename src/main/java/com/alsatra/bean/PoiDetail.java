/*
 * Serializable record of one point of interest, keyed for the xUtils database layer by the @Id
 * field id. Nearly every value is kept as a String, counts and coordinates included, and five
 * PointImg slots hold image references beside picurl and the logo URL. PoiListviewAdapter reads
 * four of its values for each row: the point name as the title, the introduction as HTML, the
 * comment count before a fixed label, and the logo URL, whose last path segment names a local
 * image file.
 */
package com.alsatra.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class PoiDetail implements Serializable{

	/**
	 * Fixed version id: instances serialized earlier keep deserializing only while it stays 1 and
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	@Id
	private int id;
	private int pid;
	/**
	 * mapid is a String here while Map and CopyOfPoiDetail keep it as an int. Matching a point to
	 * its map therefore needs a conversion such as Integer.parseInt, which throws
	 * NumberFormatException on non-numeric text.
	 */
	private String mapid;	
	private int typeid;	
	private String  phone;
	private String  tel;
	private String  area;
	private String  summary;
	/**
	 * Shown through Html.fromHtml in the list, so markup in it is rendered rather than printed.
	 */
	private String  introduction;
	private String Info;
	/**
	 * A String count: the list shows it as text, so a null value appears as "null" before the
	 * label.
	 */
	private String commend;
	
	/**
	 * Five fixed image slots, each read and written only through its own getter and setter.
	 */
	private String  PointImg1;
	private String  PointImg2;
	private String  PointImg3;	
	private String  PointImg4;
	private String  PointImg5;
	
	private String  picurl;
	private String  offerinfo;
	private String  qrcode;
	private String  store;
	/**
	 * Coordinates are strings: Double.parseDouble turns "116.4" into 116.4 but throws
	 * NumberFormatException on blank text and NullPointerException on null.
	 */
	private String longitude;
	private String latidude;
	private String offerinfoID;
	/**
	 * The list adapter uses only its last path segment, so two URLs ending in the same file name
	 * share one local image.
	 */
	private String Logopicurl;
	private String IsEnable;
	private String  OpenUrl;
	private String  poingJTImg;
	private String openTime;
	private String CityId;
	private String  OrderBy;
	private String IsTJ;
	/**
	 * Used as the row title in the list; a null name shows as "null".
	 */
	private String  PointName;
	private String PointNameEN;
	private String  Remark;
	private String OtherString1;
	private String OtherString2;
	private String OtherString3;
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
	 * Returns the stored string unchanged, null included, despite the is-prefix.
	 */
	public String isIsEnable() {
		return IsEnable;
	}
	public void setIsEnable(String isEnable) {
		IsEnable = isEnable;
	}
	
	
	public String getPointImg1() {
		return PointImg1;
	}
	public void setPointImg1(String pointImg1) {
		PointImg1 = pointImg1;
	}
	public String getPointImg2() {
		return PointImg2;
	}
	public void setPointImg2(String pointImg2) {
		PointImg2 = pointImg2;
	}
	public String getPointImg3() {
		return PointImg3;
	}
	public void setPointImg3(String pointImg3) {
		PointImg3 = pointImg3;
	}
	public String getPointImg4() {
		return PointImg4;
	}
	public void setPointImg4(String pointImg4) {
		PointImg4 = pointImg4;
	}
	public String getPointImg5() {
		return PointImg5;
	}
	public void setPointImg5(String pointImg5) {
		PointImg5 = pointImg5;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getMapid() {
		return mapid;
	}
	public void setMapid(String mapid) {
		this.mapid = mapid;
	}
	public int getTypeid() {
		return typeid;
	}
	/**
	 * Takes a plain int, so unlike CopyOfPoiDetail.setTypeid there is no unboxing and null cannot
	 * be passed.
	 */
	public void setTypeid(int typeid) {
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
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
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
	 * store is a String here but an Integer in CopyOfPoiDetail, so copying between the two needs
	 * parsing.
	 */
	public String getStore() {
		return store;
	}
	public void setStore(String store) {
		this.store = store;
	}
	public String getCommend() {
		return commend;
	}
	public void setCommend(String commend) {
		this.commend = commend;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatidude() {
		return latidude;
	}
	public void setLatidude(String latidude) {
		this.latidude = latidude;
	}
	public String getOfferinfoID() {
		return offerinfoID;
	}
	public void setOfferinfoID(String offerinfoID) {
		this.offerinfoID = offerinfoID;
	}
	/**
	 * May be null or empty: the POI lists then show their default logo.
	 */
	public String getLogopicurl() {
		return Logopicurl;
	}
	public void setLogopicurl(String logopicurl) {
		Logopicurl = logopicurl;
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
