/*
 * Returns key strings by passing a fixed literal and a Context to StringDecoder's shared instance.
 * There are two distinct literals; all five getFallbackKey methods delegate to getPrimaryKey, so
 * each returns the same value it does.
 */
package com.norsato.android.keys;

import android.content.Context;

import com.norsato.android.util.StringDecoder;

public class ApiKeys {
	public static String getPrimaryKey(Context context) {
		String p_key = "3o0Sa6cpCPJ19JWTWMW9Zf2ab0oQbQPd2N5nShzySdpP9H2ekYBGv9AsVMiD8+iD";
		return StringDecoder.getInstance().decode(context, p_key);
	}

	/**
	 * Uses a different literal from getPrimaryKey; decode runs on every call, with no caching in
	 * this class.
	 */
	public static String getSecondaryKey(Context context) {
		String d_key = "3o0Sa6cpCPJ19JWTWMW9ZatJx47iCaUmTbhKC4XsVZnsRrfjRkxe5fBI0bdBDRJU";
		return StringDecoder.getInstance().decode(context, d_key);
	}
	
	public static String getFallbackKey1(Context context) {
		return getPrimaryKey(context);
	}

	public static String getFallbackKey2(Context context) {
		return getPrimaryKey(context);
	}
	
	public static String getFallbackKey3(Context context) {
		return getPrimaryKey(context);
	}
	
	public static String getFallbackKey4(Context context) {
		return getPrimaryKey(context);
	}
	
	public static String getFallbackKey5(Context context) {
		return getPrimaryKey(context);
	}
}
