package com.renvinor.services.geocode;

import org.json.JSONArray;

/**
 * Receives results of a search query.
 */
public interface SearchQueryResults {
	
	void searchResults(JSONArray searchResults);
}
