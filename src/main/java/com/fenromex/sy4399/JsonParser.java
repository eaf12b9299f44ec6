package com.fenromex.sy4399;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * The recogniser's iat JSON {"ws":[{"cw":[{"w":"..."}]}...]} to its words in order, the first
	 * candidate of each ws entry.
	 */
	public static String parseIatResult(String json) {
		StringBuilder words = new StringBuilder();
		try {
			JSONArray ws = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < ws.length(); i++) {
				JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
				words.append(cw.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return words.toString();
	}
}
