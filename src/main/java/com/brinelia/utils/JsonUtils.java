/*
 * Converts between JSON and objects through one shared Gson instance.
 */
package com.brinelia.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Gson conversion between JSON and beans.
 */
public class JsonUtils {
	private static Gson gson = new Gson();

	/**
	 * Reads UTF-8 JSON bytes into the given type. Returns null when the bytes do not parse.
	 */
	public static <T> T json2bean(byte[] data, Type type) {
		// Any failure, including null data or JSON of the wrong shape, gives null, so callers
		// check the result instead of catching.
		try {
			return gson.fromJson(new String(data, StandardCharsets.UTF_8), type);
		} catch (Exception e) {
			return null;
		}
	}

	public static String bean2json(Object o) {
		return gson.toJson(o);
	}
}
