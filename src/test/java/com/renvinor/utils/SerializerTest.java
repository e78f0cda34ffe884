/*
 * Serializes a map of lists to bytes and reads it back, expecting an equal but distinct object.
 */
package com.renvinor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SerializerTest {

	@Test
	public void roundTrip() {
		HashMap<String, ArrayList<Double>> routes = new HashMap<String, ArrayList<Double>>();
		routes.put("walk", new ArrayList<Double>(Arrays.asList(24.75, 59.43)));
		// The empty list checks that an empty value survives the round trip as well.
		routes.put("empty", new ArrayList<Double>());
		Object back = Serializer.deserializeObject(Serializer.serializeObject(routes));
		assertEquals(routes, back);
		assertNotSame(routes, back);
	}
}
