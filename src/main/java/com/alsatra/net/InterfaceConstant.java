/*
 * Collects the service endpoints the app calls and a fixed list of point-of-interest categories
 * built once when the class loads. Some endpoints are full URLs and others are relative action
 * paths carrying only a method query. The login and key URLs end in an open parameter, so callers
 * append the values to them.
 */
package com.alsatra.net;

import com.alsatra.bean.PoiType;

import java.util.ArrayList;
import java.util.List;

public class InterfaceConstant {
	public static List<PoiType> typeList=new ArrayList<PoiType>();
	static{
		typeList.add(new PoiType(0, "全部"));
		typeList.add(new PoiType(10003, "购物"));
		typeList.add(new PoiType(10002, "景点"));
		typeList.add(new PoiType(10004, "美食"));
		typeList.add(new PoiType(10001, "娱乐"));
		typeList.add(new PoiType(10008, "酒店"));
	}
	
	/**
	 * Callers build USER_LOGIN_ID + user id + USER_LOGIN_PASSWORD + password, because each string
	 * ends where the next value goes.
	 */
	public static final String USER_LOGIN_ID = "http://www.infoportal.example/api.php?type=account_info&userid=";
	public static final String USER_LOGIN_PASSWORD = "&password=";
	public static final String USER_KEY = "http://www.infoportal.example/api.php?type=key_get&userid=";

	public static final String getAllPoi = "mapQueryAction.do?method=getAllPoi";
	public static final String getPOI = "http://rp.tourmap.example/MAP/mapQueryAction.aspx?method=getAllPoi";
	public static final String getAllMaps = "mapQueryAction.do?method=getAllMaps";
	public static final String getversion = "mapQueryAction.do?method=getversion";
	public static final String queryAllUsers = "mapQueryAction.do?method=queryAllUsers";

	public static final String fadeback = "http://rp.tourmap.example/map/mapSuggest.Aspx?userid=21&email=user@mail.example&stype=9402&content=&devid=xx";
	public static final String update = "http://rp.tourmap.example/map/mapAppUpdate.aspx";
	public static final String HOST = "http://map.tourmap.example/";

}
