/*
 * Turns JSON response text into lists of map, point-of-interest, category and version beans, using
 * org.json to reach the wrapping objects and Gson to bind the array contents. Each parser starts
 * from an empty list. When the expected keys are missing or the text isn't valid JSON, it prints
 * the stack trace and returns that list instead of throwing. Responses come in three shapes:
 * resultcode.resultContent, MAP.MAPPOINT or MAP.MAP, and a top-level resultContent array.
 */
package com.alsatra.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.alsatra.bean.Map;
import com.alsatra.bean.PoiDetail;
import com.alsatra.bean.PoiType;
import com.alsatra.bean.Version;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * 解析地图列表
	 */
	public static List<Map> parserMap(String result){
		// Expects {"resultcode":{"resultContent":[...]}}; the array is turned back into a string
		// so Gson can bind it as List<Map> in one call.
		List<Map> mapEntityList = new ArrayList<Map>();
		Gson gson = new Gson();
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			JSONObject resultcodeObj = obj.getJSONObject("resultcode");
			System.out.println(resultcodeObj.getJSONArray("resultContent").toString());
			mapEntityList = gson.fromJson(resultcodeObj.getJSONArray("resultContent").toString(),
			        new TypeToken<List<Map>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapEntityList;
	}
	
	/**
	 * Reads {"MAP":{"MAPPOINT":[...]}} and binds the whole array in a single Gson call.
	 */
	public static List<PoiDetail> parserPoiDetail(String result){
		List<PoiDetail> mapEntityList = new ArrayList<PoiDetail>();
		Gson gson = new Gson();
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject mapObj = obj.getJSONObject("MAP");
			mapEntityList = gson.fromJson(mapObj.getJSONArray("MAPPOINT").toString(),
			        new TypeToken<List<PoiDetail>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapEntityList;
	}
	
	/**
	 * Takes the same input shape as parserPoiDetail, but binds each array element on its own and
	 * appends it, keeping the array's order.
	 */
	public static List<PoiDetail> parserPoiDetail2(String result){
		List<PoiDetail> mapEntityList = new ArrayList<PoiDetail>();
		Gson gson = new Gson();
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject mapObj = obj.getJSONObject("MAP");
			JSONArray jsonArray=mapObj.getJSONArray("MAPPOINT");
			for (int i = 0; i <jsonArray.length(); i++) {
				PoiDetail tempPoiDetail=gson.fromJson(jsonArray.get(i).toString(),
				        new TypeToken<PoiDetail>() {}.getType());
				mapEntityList.add(tempPoiDetail);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapEntityList;
	}
	
	public static List<PoiDetail> parserPoiDetailInputStream(String in){
		List<PoiDetail> mapEntityList = new ArrayList<PoiDetail>();
		Gson gson = new Gson(); 
		
		
		try {
			// Streams the text instead of building a tree; getBytes and InputStreamReader both use
			// the platform default charset.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(in.getBytes())));
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name=jsonReader.nextName();
				if (name.equals("MAP")) {
					System.out.println("=======map======");
					// Entering MAP without leaving it makes this same loop read MAP's own keys
					// next, so MAPPOINT is found whether it sits inside MAP or at the top level.
					jsonReader.beginObject();
				}else if(name.equals("MAPPOINT")){
					System.out.println("=======MAPPOINT======");
					jsonReader.beginArray();
					while(jsonReader.hasNext()){
						// Each call consumes one whole array element from the shared reader,
						// leaving it at the next element.
						PoiDetail poiDetail=gson.fromJson(jsonReader, PoiDetail.class);
						mapEntityList.add(poiDetail);
					}
					jsonReader.endArray();
				}else{
					// The value of any other key, object or array, is skipped whole.
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			jsonReader.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapEntityList;
	}
	
	/**
	 * Reads the array under MAP.MAP and copies only CityId and pid into new beans. A JSONException
	 * in the loop keeps what was already added: if the third element lacks pid, the result holds
	 * the first two.
	 */
	public static List<PoiDetail> parserPoiDetailJson(String result){
		List<PoiDetail> mapEntityList = new ArrayList<PoiDetail>();
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject mapObj = obj.getJSONObject("MAP");
			JSONArray jsonArray=mapObj.getJSONArray("MAP");
			if (jsonArray == null||jsonArray.length()==0) {
				return mapEntityList;
			}
			for (int i = 0; i <jsonArray.length(); i++) {
				PoiDetail tempPoiDetail=new PoiDetail();
				tempPoiDetail.setCityId(jsonArray.getJSONObject(i).getString("CityId"));
				tempPoiDetail.setPid(jsonArray.getJSONObject(i).getInt("pid"));
				mapEntityList.add(tempPoiDetail);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapEntityList;
	}
	
	
	
	
	
	/**
	 * Unlike parserMap, this expects resultContent directly on the top-level object.
	 */
	public static List<PoiType> parserPoiType(String result){
		List<PoiType> mapEntityList = new ArrayList<PoiType>();
		Gson gson = new Gson();
		
		try {
			JSONObject obj = new JSONObject(result);
			System.out.println(obj.getJSONArray("resultContent").toString());
			mapEntityList = gson.fromJson(obj.getJSONArray("resultContent").toString(),
			        new TypeToken<List<PoiType>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapEntityList;
	}
	
	/**
	 * Uses the same top-level resultContent shape as parserPoiType, bound as Version beans.
	 */
	public static List<Version> parserVersion(String result){
		List<Version> mapEntityList = new ArrayList<Version>();
		Gson gson = new Gson();
		
		try {
			JSONObject obj = new JSONObject(result);
			System.out.println(obj.getJSONArray("resultContent").toString());
			mapEntityList = gson.fromJson(obj.getJSONArray("resultContent").toString(),
			        new TypeToken<List<Version>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mapEntityList;
	}
}
