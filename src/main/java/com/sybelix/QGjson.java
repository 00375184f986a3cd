package com.sybelix;

import java.lang.reflect.Type;

import com.google.gson.Gson;

/**
 * JSON to and from objects through Gson; T is the type toObj gives back.
 */
public class QGjson<T> {
	private static final Gson gson = new Gson();

	public String toStr(Object o) {
		return gson.toJson(o);
	}

	public T toObj(String json, Type t) {
		return gson.fromJson(json, t);
	}

	public static String toJsonStr(Object o) {
		return gson.toJson(o);
	}
}
