/*
 * Feeds both POI parsers a small server answer and checks that each point keeps its pid and city
 * id.
 */
package com.alsatra.net;

import static org.junit.Assert.assertEquals;

import com.alsatra.bean.PoiDetail;

import org.junit.Test;

import java.util.List;

/** The POI parsers that read the server's MAP answer by key. */
public class JsonParserTest {

	@Test
	public void streamAndKeyParsersKeepEachPointsIds() {
		List<PoiDetail> points = JsonParser.parserPoiDetailInputStream(
				"{\"MAP\":{\"MAPPOINT\":[{\"pid\":1001,\"CityId\":\"101\"},{\"pid\":1002,\"CityId\":\"102\"}]}}");
		assertEquals(2, points.size());
		assertEquals(1002, points.get(1).getPid());
		// The JSON parser gets its points under MAP.MAP rather than MAPPOINT, and a pid written as
		// a string must still read back as the number 1001.
		points = JsonParser.parserPoiDetailJson("{\"MAP\":{\"MAP\":[{\"pid\":\"1001\",\"CityId\":\"101\"}]}}");
		assertEquals("101 1001", points.get(0).getCityId() + " " + points.get(0).getPid());
	}
}
