/*
 * Parses and builds the JSON content of an IM message: an event code, a title, a two-dimensional
 * int array args and an optional params object wrapped in IMParams. parse() reads these from JSON
 * and build() writes them back, omitting event when 0 and args or params when null, so a round
 * trip keeps each value.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMContent extends Extend
{
	private static final long serialVersionUID = -637920359031819634L;

	public static final int GROUP_2000 = 2000;
	public static final int GROUP_X2000= -2000;
	public static final int GROUP_2001 = 2001;
	public static final int GROUP_2002 = 2002;
	public static final int GROUP_2003 = 2003;
	public static final int GROUP_2005 = 2005;
	public static final int GROUP_2006 = 2006;
	public static final int GROUP_2007 = 2007;
	public static final int GROUP_2008 = 2008;
	public static final int GROUP_2009 = 2009;
	public static final int GROUP_2010 = 2010;
	public static final int GROUP_2011 = 2011;
	public static final int GROUP_2012 = 2012;
	public static final int GROUP_2014 = 2014;
	public static final int GROUP_2015 = 2015;
	public static final int GROUP_2016 = 2016;
	public static final int GROUP_2017 = 2017;
	public static final int GROUP_2018 = 2018;
	public static final int GROUP_2019 = 2019;
	public static final int GROUP_2020 = 2020;
	public static final int GROUP_2022 = 2022;
	public static final int GROUP_2021 = 2021;
	public static final int GROUP_2028 = 2028;
	public static final int GROUP_2029 = 2029;
	public static final int GROUP_2030 = 2030;
	public static final int GROUP_2031 = 2031;
	public static final int GROUP_20391 = 20391;
	public static final int GROUP_20392 = 20392;
	public static final int GROUP_20401 = 20401;
	public static final int GROUP_20402 = 20402;
	public static final int GROUP_20411 = 20411;
	public static final int GROUP_20412 = 20412;
	public static final int GROUP_2042  = 2042 ;
	public static final int GROUP_2051 = 2051;
	public static final int GROUP_2052 = 2052;
	public static final int GROUP_80000 = 80000;

	public static final int NOTIFY_3000 = 3000;
	public static final int NOTIFY_3001 = 3001;
	public static final int NOTIFY_3002 = 3002;
	public static final int NOTIFY_3007 = 3007;
	public static final int NOTIFY_3008 = 3008;
	public static final int NOTIFY_3009 = 3009;
	public static final int NOTIFY_3010 = 3010;
	public static final int NOTIFY_3011 = 3011;
	public static final int NOTIFY_3012 = 3012;
	public static final int NOTIFY_3013 = 3013;
	public static final int NOTIFY_3014 = 3014;
	public static final int NOTIFY_3016 = 3016;

	/**
	 * Jagged: each row keeps its own length from the JSON.
	 */
	private int[][] args;
	private String title;
	private int event;
	private IMParams params;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int[][] getArgs() {
		return args;
	}

	public void setArgs(int[][] args) {
		this.args = args;
	}

	public IMParams getIMParams() {
		return params;
	}

	public void setIMParams(IMParams params) {
		this.params = params;
	}

	public String getParams() {
		// Returns the params as text, or null when none were set or parsed.
		return params != null ? params.getExtend() : null;
	}

	public void setParams(String params) {
		// Null text is ignored, keeping any existing params; any other text replaces them.
		if (params != null) {
			this.params = new IMParams(params);
		}
	}

	@Override
	protected void parse(JSONObject json) {
		// Missing keys give 0 and an empty string.
		event = json.optInt("event");
		title = json.optString("title");
		JSONArray array = json.optJSONArray("args");
		JSONObject obj = json.optJSONObject("params");
		// A missing or non-array args, like a missing params object, leaves that field unchanged.
		if (array != null) {
			final int len = array.length();
			args = new int[len][];
			for (int i = 0; i < len; i++) {
				// optJSONArray returns null for an entry that is not an array, and row.length()
				// then throws a NullPointerException, so every args entry must itself be an array.
				JSONArray row = array.optJSONArray(i);
				final int rLen = row.length();
				args[i] = new int[rLen];
				for (int j = 0; j < rLen; j++) {
					args[i][j] = row.optInt(j);
				}
			}
		}
		if (obj != null) {
			params = new IMParams(obj);
		}
	}

	@Override
	protected void build(JSONObject json) {
		try {
			// A null title is omitted, while an empty one is written.
			json.putOpt("title", title);
			// An event of 0 is treated as unset and omitted, and parses back to 0 either way.
			if (event != 0) {
				json.putOpt("event", event);
			}
			if (args != null) {
				// Example: args {{1,2},{3}} is written as [[1,2],[3]] and parsed back into rows of
				// length 2 and 1.
				JSONArray array = new JSONArray();
				for (int[] sub : args) {
					JSONArray subArray = new JSONArray();
					for (int val : sub) {
						subArray.put(val);
					}
					array.put(subArray);
				}
				json.putOpt("args", array);
			}
			if (params != null) {
				// Nested as an object, matching the optJSONObject read in parse.
				json.putOpt("params", params.buildObj());
			}
		} catch (JSONException e) {
			// A JSONException stops the remaining puts; fields already added stay in json.
			e.printStackTrace();
		}
	}
}
